/*
 * Builds a screen that reads every file in the app's OrderImage directory in internal storage and
 * shows each one as a row with a thumbnail about 128 pixels across and the file name, keeping
 * picturesFiles in the same order as those rows. onCreateView must run first, because it sets
 * activity, the row container and the empty list that showOrderPictures fills. Tapping a row opens
 * the file full screen, and a long press offers to delete it and then redraws the list. The upload
 * button passes picturesFiles to the activity's signIn, showing a dialog first when Wi-Fi is not
 * connected.
 */
package com.quaralia.halipratik.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.FullScreenImageActivity;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.interfaces.IOrderCarpetPicturesRefresh;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the picture files stored under <files dir>/<app_name>/OrderImage, one row per file, and
 * hands that list to the activity's signIn for transfer. The activity can call back through
 * carpetPicturesRefresh to re-read the directory.
 */
public class OrdersCarpetsPicturesUpdateFragmentI extends Fragment implements IOrderCarpetPicturesRefresh {


    private FloatingActionButton updatePicturesBtn;

    public OrdersCarpetsPicturesUpdateFragmentI() {

    }
    private MenuActivity activity;
    private View vw;
    private LinearLayout orderCarpetPictures;

    /**
     * Holds the files now on screen, where entry i belongs to row i; every showOrderPictures call
     * clears and refills this same list object, and that object is what gets passed to signIn.
     */
    private List<File> picturesFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // getActivity is cast without a check, so this fragment works only inside MenuActivity;
        // the stored reference is later used for dialogs, signIn and the storage path.
        activity = (MenuActivity) getActivity();
        activity.getSupportActionBar().setTitle(Common.resources.getString(R.string.order_pictures_update));
        activity.hideMenus();
        // The information item only shows a message with a single button that closes it; returning
        // false leaves the menu click unconsumed.
        activity.showInformationItem(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(Common.resources.getString(R.string.order_detail_question_title));
                builder.setMessage(Common.resources.getString(R.string.update_carpets_pictures_question_msg));
                builder.setPositiveButton(Common.resources.getString(R.string.order_detail_question_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
                return false;
            }
        });
        activity.showDriveLogoutItem();
        vw = inflater.inflate(R.layout.orders_carpets_pictures_update_fragment, container, false);
        orderCarpetPictures = vw.findViewById(R.id.orderCarpetPictures);

        updatePicturesBtn = vw.findViewById(R.id.updatePicturesBtn);
        updatePicturesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no rows listed, the button does nothing, so signIn never receives an empty
                // list from here.
                if (picturesFiles != null && picturesFiles.size()>0) {
                    // Only the Wi-Fi network's state decides the path: when it is connected,
                    // signIn runs at once, and otherwise the warning dialog below decides.
                    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (networkInfo.isConnected()) {
                        activity.signIn(picturesFiles,OrdersCarpetsPicturesUpdateFragmentI.this);
                    } else {
                        // In this dialog the positive button only closes it and the negative
                        // button is the one that calls signIn; setCancelable(false) forces a
                        // choice between the two.
                        new AlertDialog.Builder(activity)
                                .setTitle("Uyarı")
                                .setMessage("Wifi bağlantınız olmadığından transfer işlemi mobil hattınız üzerinden gerçekleşecektir. Mobil hattınızdan yapacağınız transfer kotanıza yansır. Emin misiniz ?")
                                .setPositiveButton("Hayır", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Evet", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.signIn(picturesFiles,OrdersCarpetsPicturesUpdateFragmentI.this);
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                }
            }
        });
        // The list is created before the first scan so that showOrderPictures can add to it; later
        // scans only clear it, so the object stays the same.
        picturesFiles=new ArrayList<>();

        showOrderPictures();
        return vw;
    }

    private void showOrderPictures() {
        // Removes the old rows so that a refresh or a delete rebuilds the view instead of adding
        // duplicate rows.
        if(orderCarpetPictures != null && orderCarpetPictures.getChildCount() >0){
            orderCarpetPictures.removeAllViews();
        }
        // the list mirrors the rows shown below, so it is rebuilt together with them
        if (picturesFiles != null) {
            picturesFiles.clear();
        }

        // For example, with a files directory F and app name N, pictures are read from
        // F/N/OrderImage/.
        String path = activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + activity.getResources().getString(R.string.app_name);
        String picturePath = path + File.separator + "OrderImage" + File.separator;

        File directory = new File(picturePath);
        // listFiles returns null when the path is missing, is not a directory or cannot be read;
        // if the directory does not exist, nothing is drawn and no toast appears.
        final File[] files = directory.listFiles();
        if(directory.isDirectory()){
            if(files!= null && files.length != 0) {

                // One LayoutParams object is shared by all rows: each row is the full width and
                // 128 pixels high, which matches the thumbnail target size.
                LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 128);
                textLayout.setMargins(10, 10, 10, 10);

                // Rows follow the order that listFiles returns, and File does not sort that order.
                for(int i = 0; i < files.length; i++) {

                    final File pictureFile = files[i];
                    TextView pic = new TextView(activity);

                    // createBitmap decodes the image downsampled, so a large photo is never loaded
                    // at full resolution just to fill a small thumbnail.
                    BitmapDrawable bitmap = new BitmapDrawable(getResources(),
                            createBitmap(pictureFile, 128));
                    System.gc();
                    pic.setCompoundDrawablesWithIntrinsicBounds(bitmap, null,
                            null, null);

                    pic.setText(pictureFile.getName());
                    pic.setPadding(5, 5, 5, 5);

                    pic.setLayoutParams(textLayout);
                    pic.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    pic.setBackgroundResource(R.drawable.lines_selector_background);

                    // Captures the row's position when the row is built; the delete handler uses
                    // it to remove the matching entry from picturesFiles.
                    final int index = i;
                    final String fileName= pictureFile.getName();

                    pic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, FullScreenImageActivity.class);
                            // FullScreenImageActivity gets the file's absolute path in the
                            // "image_path" extra.
                            intent.putExtra("image_path", pictureFile.getAbsolutePath());
                            activity.startActivity(intent);
                        }
                    });
                    pic.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            new AlertDialog.Builder(activity)
                                    .setTitle("Resim Sil")
                                    .setMessage(fileName + " dosyasısını silmek istiyor musunuz?")
                                    .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The file is deleted from disk first, then removed
                                            // from the list, and the whole view is rebuilt from a
                                            // fresh directory scan, so the rows match the files
                                            // that are left. When the index is not below the list
                                            // size, neither the list nor the rows are touched.
                                            if(pictureFile != null && pictureFile.exists()){
                                                pictureFile.delete();
                                                if(index < picturesFiles.size()) {
                                                    picturesFiles.remove(index);
                                                    showOrderPictures();
                                                }
                                            }

                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create()
                                    .show();
                            // Returning true consumes the long press, so releasing the finger does
                            // not also run the click listener.
                            return true;
                        }
                    });
                    orderCarpetPictures.addView(pic);
                    picturesFiles.add(pictureFile);
                }
            }
            else{
                // Runs only when the directory exists but holds no files, and shows a short toast
                // instead of rows.
                Toast.makeText(activity,"Tüm resimleriniz transfer edilmiştir.",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Decodes in two passes. In the first, inJustDecodeBounds fills only the width and height into
     * the options and returns null. calculateInSampleSize then picks a power-of-two divisor, and
     * the file is decoded again through a stream at that reduced size. For example, a 4000x3000
     * photo with targetSize 128 gets inSampleSize 16, which gives about 250x188. On IOException
     * the bitmap keeps the null from the first pass, so the scaling branch is skipped and null is
     * returned.
     */
    private Bitmap createBitmap(File image,  int targetSize) {
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(),
                bmpFactoryOptions);
        bmpFactoryOptions.inSampleSize = calculateInSampleSize(
                bmpFactoryOptions, targetSize);

        bmpFactoryOptions.inJustDecodeBounds = false;
        try (FileInputStream stream = new FileInputStream(image)) {
            bitmap = BitmapFactory.decodeStream(stream,
                    null, bmpFactoryOptions);
        } catch (IOException e) {
            if (bitmap != null)
                bitmap = Bitmap.createScaledBitmap(bitmap, targetSize,
                        targetSize, false);
        }
        return bitmap;
    }
    /**
     * Expects outHeight and outWidth to be filled by a bounds-only decode. Because the halves are
     * tested, the result never shrinks either side below targetDimen. For example, a 300x200 image
     * with target 128 has halves 150 and 100; since 100 is less than 128, the loop never runs and
     * 1 is returned. When a side is already at most targetDimen, or the bounds are -1 after a
     * failed decode, 1 is returned as well.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int targetDimen) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > targetDimen || width > targetDimen) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2
            // and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= targetDimen
                    && (halfWidth / inSampleSize) >= targetDimen) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void carpetPicturesRefresh() {
        showOrderPictures();
    }
}
