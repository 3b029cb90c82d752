/*
 * Shows one order's status, totals and dates, and lets the user mark the order delivered, record a
 * payment, message the customer, or photograph the order and share the picture. The order arrives
 * as JSON in the "order" extra, together with the customer's name and a comma-separated number
 * list. Server calls go through Common.restService and end with a modal dialog that, on result 0,
 * sets CustomerOldOrderFragment.refreshAllData and goes back. A photo travels from takeCameraImage
 * through onActivityResult, insertPathsAsync and getPathsAsync to saveCarpetImageOnDevice, which
 * writes a rotated copy and opens popupTakePicture for sharing. That popup also checks the
 * customer's numbers against the device contacts, which readContacts reloads on every resume.
 */
package com.quaralia.halipratik.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.adapter.UserNumbersAdapter;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.data.ImagePath;
import com.quaralia.halipratik.data.ImagePathDatabase;
import com.quaralia.halipratik.fragment.CustomerOldOrderFragment;
import com.quaralia.halipratik.fragment.OrderDetailListDialogFragment;
import com.quaralia.halipratik.interfaces.CameraSendImage;
import com.quaralia.halipratik.interfaces.MultiLoginIF;
import com.quaralia.halipratik.models.CheckDeliveryResponse;
import com.quaralia.halipratik.models.FavContact;
import com.quaralia.halipratik.models.GetOrder;
import com.quaralia.halipratik.models.UserNumbers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckDeliveryActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, CameraSendImage {

    /**
     * Assigned to this only at the end of onCreate, so it is null while onCreate runs; the click
     * listeners and network callbacks that use it run later.
     */
    private CheckDeliveryActivity activity = null;
    /**
     * Parsed from the "order" extra; every label, button rule and request below reads from it.
     */
    private GetOrder order = null;
    /**
     * Raw value of the "customerNumber" extra, possibly several numbers joined by commas; sent as
     * is to the messaging helper and split in popupTakePicture.
     */
    private String customerNumber = null;

    // UI
    private TextView nameSurnameView = null;
    private TextView statusView = null;
    private TextView pricePieceView = null;
    private TextView receiverDateView = null;
    private TextView deliveryDateView = null;

    private Button checkDeliveryBtn = null;
    private Button orderDetailBtn = null;
    private Button takePhotoBtn = null;
    private Button wpMessageBtn = null;

    // Ödeme
    private LinearLayout llPayment;
    private Spinner spinPaymentType;
    private EditText etTotalEdit;
    /**
     * Zero-based spinner position set by onItemSelected; getPayment sends it plus one.
     */
    private int paymentSelected = 0;
    private Button btnGetPayment;
    /**
     * Labels from R.array.payment_type in spinner order, so an index here is the position stored
     * in paymentSelected.
     */
    private String[] paymentType;

    private Resources resources = null;
    private MenuItem cameraItem = null;

    /**
     * Filled only through sendImage, one path per call, and created on the first call.
     */
    private List<String> carpetImageList = null;
    private CameraSendImage cameraSendImage = null;
    /**
     * Absolute path of the temp file handed to the camera; onActivityResult stores it in the
     * database only when it is non-null.
     */
    private String currentImageFilePath = null;
    /**
     * Becomes true once saveCarpetImageOnDevice runs; while it is false, onDestroy deletes every
     * file listed in imagePath.
     */
    private boolean orderSave = false;

    /**
     * Obtained in onCreate; the two AsyncTasks and saveCarpetImageOnDevice use its DAO to add,
     * list and remove photo paths.
     */
    ImagePathDatabase pathDB;
    /**
     * Last list read by getPathsAsync; null until the first photo is processed.
     */
    private List<ImagePath> imagePath;
    private String nameSurname;
    /**
     * Current photo popup; popupTakePicture cancels a still-showing one before replacing it, and
     * onResume checks it to decide whether to refresh the contact banner.
     */
    private Dialog dialog;
    /**
     * Banner inside the popup whose colour and text checkContact sets.
     */
    private LinearLayout llContactCheck;
    private TextView txtContactCheck;
    private RecyclerView rvNumbers;
    private UserNumbersAdapter userNumbersAdapter;
    /**
     * Numbers shown in the popup, rebuilt by popupTakePicture; checkContact reads their selection
     * flags.
     */
    private List<UserNumbers> userNumbersList;
    /**
     * Device contacts with normalized numbers, rebuilt by readContacts on each resume.
     */
    private List<FavContact> contactList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_delivery);

        resources = getResources();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(resources.getString(R.string.check_for_delivery));

        // Without extras or a usable order JSON the screen leaves at once, and the return skips
        // the rest of setup, which would otherwise read a null order.
        Bundle b = getIntent().getExtras();
        if (b == null) {
            onBackPressed();
            return;
        }

        String orderJson = b.getString("order");
        // Besides a missing or empty extra, the literal text null is also treated as no order.
        if (orderJson == null || orderJson.equals("") || orderJson.equals("null")) {
            onBackPressed();
            return;
        }

        order = Common.gson.fromJson(orderJson, GetOrder.class);
        nameSurname = b.getString("nameSurname");
        customerNumber = b.getString("customerNumber");

        nameSurnameView = findViewById(R.id.nameSurnameView);
        nameSurnameView.setText(nameSurname);

        statusView = findViewById(R.id.statusView);
        statusView.setText(resources.getString(R.string.status) + " " + order.status);

        pricePieceView = findViewById(R.id.pricePieceView);
        pricePieceView.setText(resources.getString(R.string.total) + " " + order.total + " | " + resources.getString(R.string.piece) + " " + order.carpetCount);

        receiverDateView = findViewById(R.id.receiverDateView);
        receiverDateView.setText(resources.getString(R.string.receiver_date) + " " + order.DateReceive);

        deliveryDateView = findViewById(R.id.deliveryDateView);
        deliveryDateView.setText(resources.getString(R.string.delivery_date) + " " + order.DateDeliver);

        checkDeliveryBtn = findViewById(R.id.checkDeliveryBtn);
        orderDetailBtn = findViewById(R.id.orderDetailBtn);
        takePhotoBtn = findViewById(R.id.takePhotoBtn);
        wpMessageBtn = findViewById(R.id.wpMessageBtn);

        // ÖDEME
        llPayment = findViewById(R.id.llPayment);
        etTotalEdit = findViewById(R.id.etTotalEdit);
        spinPaymentType = findViewById(R.id.spinPaymentType);
        btnGetPayment = findViewById(R.id.btnGetPayment);

        // The adapter is built from the same array, so spinner positions line up with paymentType.
        paymentType = getResources().getStringArray(R.array.payment_type);
        spinPaymentType.setOnItemSelectedListener(this);

        ArrayAdapter paymentTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, paymentType);
        paymentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinPaymentType.setAdapter(paymentTypeAdapter);

        // The detail list is offered only when the order has at least one carpet; otherwise the
        // button keeps its layout visibility.
        if (order != null && order.carpetCount > 0) {
            orderDetailBtn.setVisibility(View.VISIBLE);
            orderDetailBtn.setOnClickListener(view -> {
                new OrderDetailListDialogFragment(activity, order.orderid).show(getSupportFragmentManager(), "");
            });
        }

        // Delivery can be marked only for the three status literals below; any other status keeps
        // the button hidden.
        checkDeliveryBtn.setVisibility(View.GONE);
        if (order != null && (order.status.equals("\u0130\u015flemde") || order.status.equals("Veresiye") || order.status.equals("Teslimat"))) {
            checkDeliveryBtn.setVisibility(View.VISIBLE);
        }

        // Ödeme güncelleme
        if (order != null && order.status.equals("Veresiye")) {
            llPayment.setVisibility(View.VISIBLE);
        } else {
            llPayment.setVisibility(View.GONE);
        }

        btnGetPayment.setOnClickListener(view -> {
            getPayment();
        });

        checkDeliveryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only users whose TeslimataCek setting equals 1 may call checkDelivery; anyone
                // else gets a toast and no request is made.
                if (Common.setting.TeslimataCek == 1) {
                    // Disabled before the request so repeated taps do not send it twice; only
                    // onFailure turns it back on, and a reply of any kind leaves it disabled.
                    if (checkDeliveryBtn != null) {
                        checkDeliveryBtn.setEnabled(false);
                    }

                    Common.startLoading(activity.getSupportFragmentManager());
                    // An empty user id sends the user to login instead of calling the server.
                    if (!Common.user.userid.equals("")) {
                        Call<CheckDeliveryResponse> call = Common.restService.checkDelivery(Common.user.userid, order.orderid);
                        call.enqueue(new Callback<CheckDeliveryResponse>() {
                            @Override
                            public void onResponse(Call<CheckDeliveryResponse> call, Response<CheckDeliveryResponse> response) {
                                // Result 0 in the body counts as success; a missing body or any
                                // other result keeps the failure title, and the server's message
                                // is shown whenever a body exists.
                                String title = "\u0130\u015flem ba\u015far\u0131s\u0131z";
                                if (response.body() != null && response.body().result == 0) {
                                    title = "\u0130\u015flem ba\u015far\u0131l\u0131!";
                                }

                                AlertDialog.Builder alert = new AlertDialog.Builder(activity).setTitle(title).setMessage(response.body() != null ? response.body().message : null).setCancelable(false).setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // Only on success does closing the dialog flag the
                                        // old-orders list for reload and leave this screen; after
                                        // a failure the user stays here with the button still
                                        // disabled.
                                        if (response.body() != null && response.body().result == 0) {
                                            CustomerOldOrderFragment.refreshAllData = true;
                                            activity.onBackPressed();
                                        }
                                    }
                                });

                                // The alert is built but not shown once the activity is finishing;
                                // the loading indicator is stopped either way.
                                if (activity != null && !activity.isFinishing()) {
                                    AlertDialog alertDialog = alert.create();
                                    if (alertDialog != null) {
                                        alertDialog.show();
                                    }
                                }

                                Common.stopLoading();
                            }

                            @Override
                            public void onFailure(Call<CheckDeliveryResponse> call, Throwable t) {
                                Common.stopLoading();
                                if (checkDeliveryBtn != null) {
                                    checkDeliveryBtn.setEnabled(true);
                                }

                                // A throwable without a message only ends loading, with no error
                                // shown.
                                if (t.getMessage() != null) {
                                    Functions.showErrorMessage(activity, t.getMessage());
                                }
                            }
                        });
                    } else {
                        Functions.errorGoLogin(activity);
                    }
                } else {
                    Toast.makeText(activity, "Eri\u015fim izniniz bulunmamaktad\u0131r.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        takePhotoBtn.setOnClickListener(view -> {
            takeCameraImage();
        });

        wpMessageBtn.setOnClickListener(view -> {
            sendWPMessageDialog();
        });

        // Set last, after all listeners exist; they read activity only when invoked.
        activity = this;
        pathDB = ImagePathDatabase.getInstance(this);
        // Registers this activity as its own CameraSendImage receiver, so sendImage calls land in
        // carpetImageList.
        setCameraSendImage(activity);
    }

    /**
     * Offers two message templates from Common.user and sends the chosen one to customerNumber
     * through Functions.sendMessageWithWP. Each String.replace swaps every occurrence of a
     * placeholder, and the two spellings of the price and delivery-date placeholders get the same
     * value. A null replacement such as a missing name or date makes replace throw.
     */
    private void sendWPMessageDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.wp_send_message_dialog_message))
                .setNegativeButton(getResources().getString(R.string.wp_message_1), (dialogInterface, i) -> {
                    // This template also fills the m2 placeholder; the other one fills the two
                    // claim-date placeholders with DateReceive instead.
                    String message = Common.user.msgAlindi;

                    message = message.replace(getString(R.string.placeholder_customer_name), nameSurname);
                    message = message.replace(getString(R.string.placeholder_customer_no), order.orderNo);
                    message = message.replace(getString(R.string.placeholder_order_no), order.orderNo);
                    message = message.replace(getString(R.string.placeholder_carpet_count), String.valueOf(order.carpetCount));
                    message = message.replace(getString(R.string.placeholder_price), String.valueOf(order.total));
                    message = message.replace(getString(R.string.placeholder_price_2), String.valueOf(order.total));
                    message = message.replace(getString(R.string.placeholder_delivery_date), order.DateDeliver);
                    message = message.replace(getString(R.string.placeholder_delivery_date_2), order.DateDeliver);
                    message = message.replace(getString(R.string.placeholder_m2), order.m2);

                    Functions.sendMessageWithWP(this, customerNumber, message);
                })
                .setPositiveButton(getResources().getString(R.string.wp_message_2), (dialogInterface, i) -> {
                    String message = Common.user.msgTeslimat;

                    message = message.replace(getString(R.string.placeholder_customer_name), nameSurname);
                    message = message.replace(getString(R.string.placeholder_customer_no), order.orderNo);
                    message = message.replace(getString(R.string.placeholder_order_no), order.orderNo);
                    message = message.replace(getString(R.string.placeholder_carpet_count), String.valueOf(order.carpetCount));
                    message = message.replace(getString(R.string.placeholder_price), String.valueOf(order.total));
                    message = message.replace(getString(R.string.placeholder_price_2), String.valueOf(order.total));
                    message = message.replace(getString(R.string.placeholder_delivery_date), order.DateDeliver);
                    message = message.replace(getString(R.string.placeholder_delivery_date_2), order.DateDeliver);
                    message = message.replace(getString(R.string.placeholder_claim_date), order.DateReceive);
                    message = message.replace(getString(R.string.placeholder_claim_date_2), order.DateReceive);

                    Functions.sendMessageWithWP(this, customerNumber, message);
                })
                .show();
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Sends the typed amount and the chosen payment type for this order, with the same result-0
     * dialog handling as the delivery call. An empty field shows a toast and sends nothing.
     */
    private void getPayment() {
        String totalEdit = etTotalEdit.getText().toString();
        if (totalEdit.isEmpty()) {
            Toast.makeText(activity, getResources().getString(R.string.amount_message), Toast.LENGTH_SHORT).show();
        } else {
            Common.startLoading(activity.getSupportFragmentManager());

            // A decimal comma becomes a point, so "12,5" is sent as "12.5"; the text is not
            // otherwise checked.
            if (totalEdit.contains(",")) {
                totalEdit = totalEdit.replace(",", ".");
            }

            // Spinner positions are zero-based while the type sent is one-based: position 0 goes
            // out as 1, position 2 as 3.
            Call<CheckDeliveryResponse> call = Common.restService.deliveryDetailComplete(order.orderid, totalEdit, (paymentSelected+1), "v2");
            call.enqueue(new Callback<CheckDeliveryResponse>() {
                @Override
                public void onResponse(Call<CheckDeliveryResponse> call, Response<CheckDeliveryResponse> response) {

                    String title = "\u0130\u015flem ba\u015far\u0131s\u0131z";
                    if (response.body() != null && response.body().result == 0) {
                        title = "\u0130\u015flem ba\u015far\u0131l\u0131!";
                    }

                    AlertDialog.Builder alert = new AlertDialog.Builder(activity)
                            .setMessage(title)
                            .setCancelable(false)
                            .setPositiveButton("Tamam", (dialog, id) -> {
                                dialog.cancel();
                                if (response.body() != null && response.body().result == 0) {
                                    CustomerOldOrderFragment.refreshAllData = true;
                                    activity.onBackPressed();
                                }
                            });

                    if (activity != null && !activity.isFinishing()) {
                        AlertDialog alertDialog = alert.create();
                        if (alertDialog != null) {
                            alertDialog.show();
                        }
                    }

                    Common.stopLoading();
                }

                @Override
                public void onFailure(Call<CheckDeliveryResponse> call, Throwable t) {
                    // Failure only stops loading and reports the message, leaving the form as it
                    // was.
                    Common.stopLoading();

                    if (t.getMessage() != null) {
                        String err = t.getMessage();
                        Functions.showErrorMessage(activity, err);
                        Log.e("hata", "Error: "+err);
                    }
                }
            });
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        paymentSelected = position;
        Log.e("hata", "Se\u00e7ilen: "+paymentSelected);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like back; every item still falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fotoğraf çekilecek.
     */
    public void takeCameraImage() {
        // Creates an empty photo*.jpg in the app's external pictures directory and asks a camera
        // app to write into it through a FileProvider content URI, under request code 59000. The
        // path is remembered before launch so onActivityResult can find the file. If no camera app
        // resolves the intent nothing is launched, and any exception is only logged.
        File path = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file;
        try {
            file = File.createTempFile("photo", ".jpg", path);
            currentImageFilePath = file.getAbsolutePath();

            Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (pictureIntent.resolveActivity(getPackageManager()) != null) {
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws and the catch below logs it.
                Uri photoUri = FileProvider.getUriForFile(this, "com.quaralia.halipratik.fileprovider", file);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                pictureIntent.putExtra("return-data", false);

                startActivityForResult(pictureIntent, 59000);
            }
        } catch (Exception e) {
            Log.e("OrderDetailActivity", e.getLocalizedMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful capture with request code 59000 and a remembered path starts the save
        // chain.
        if (resultCode == RESULT_OK) {

            if (requestCode == 59000) {
                if (currentImageFilePath != null) {
                    Common.startLoading(getSupportFragmentManager());
                    // This is stopped again in popupTakePicture, in getPathsAsync when no paths
                    // are left, or when saving a photo fails.
                    new insertPathsAsync().execute();
                }
            }
        }
    }

    /**
     * Contacts are re-read on every resume, so a number saved through the contact editor opened
     * from the popup shows as known on return; the banner is refreshed only while the popup is
     * open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        readContacts();
        if (dialog != null && dialog.isShowing() && txtContactCheck != null && llContactCheck != null) {
            Log.e("hata", "Buraya girdi 00000000000");
            checkContact();
        }
    }

    /**
     * Sets the banner for each selected number: green with the contact's name when the number
     * matches a contact, red otherwise. With several numbers selected, the last one processed
     * decides what is shown. Needs userNumbersList and the banner views that popupTakePicture
     * creates.
     */
    private void checkContact() {
        for (UserNumbers item : userNumbersList) {
            if (item.isSelected()) {
                if (isNumberInTheContactList(item.getNumber())) {
                    llContactCheck.setBackgroundResource(R.drawable.button_green_new);
                    txtContactCheck.setText(getResources().getString(R.string.bu_numara_kayitli));
                    // The first contact whose number equals the entry's number supplies the name;
                    // without one, the generic registered text set above stays.
                    for (FavContact favContact : contactList) {
                        if (favContact.getNumber().equals(item.getNumber())) {
                            txtContactCheck.setText(String.format(getResources().getString(R.string.numara_var_bilgi), favContact.getName()));
                            break;
                        }
                    }
                } else {
                    llContactCheck.setBackgroundResource(R.drawable.button_red_r5);
                    txtContactCheck.setText(getResources().getString(R.string.numara_yok_bilgi));
                }
            }
        }
    }

    /**
     * Opens a non-cancelable popup showing the rotated photo, with buttons that share it to one of
     * two messaging packages and a banner for the customer's numbers; closing it deletes the given
     * file. It runs once per saved image, so a popup still on screen is cancelled first, which
     * fires that popup's dismiss listener and deletes the earlier file.
     */
    private void popupTakePicture(Bitmap newBitmap, File file) {
        if (dialog != null && dialog.isShowing()) {
            Common.stopLoading();
            dialog.cancel();
        }

        dialog = new Dialog(this, R.style.PopupStyle);
        dialog.setContentView(R.layout.popup_take_picture);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        ImageView currentPhoto = dialog.findViewById(R.id.currentPhoto);
        ImageView wpNormal = dialog.findViewById(R.id.wpNormal);
        ImageView wpBusiness = dialog.findViewById(R.id.wpBusiness);
        Button closeDialog = dialog.findViewById(R.id.closeDialog);

        llContactCheck = dialog.findViewById(R.id.llContactCheck);
        txtContactCheck = dialog.findViewById(R.id.txtContactCheck);
        rvNumbers = dialog.findViewById(R.id.rvNumbers);

        userNumbersList = new ArrayList<>();
        // Splits customerNumber on commas and selects the first entry: "0532 111, 0533 222" gives
        // 532111 selected and 533222 not, since cleanNumber also removes the space after the
        // comma. A later entry textually equal to the first is selected too.
        if (customerNumber != null && !customerNumber.isEmpty()) {
            if (customerNumber.contains(",")) {

                String[] numbersArr = customerNumber.split(",");
                for (String item : numbersArr) {
                    if (numbersArr[0].equals(item)) {
                        userNumbersList.add(new UserNumbers(cleanNumber(item), true));
                    } else {
                        userNumbersList.add(new UserNumbers(cleanNumber(item), false));
                    }
                }

            } else {
                userNumbersList.add(new UserNumbers(cleanNumber(customerNumber), true));
            }
        }

        // selectUser on multiLoginIF reruns checkContact, so tapping another number recolours the
        // banner.
        userNumbersAdapter = new UserNumbersAdapter(this, userNumbersList, multiLoginIF);
        rvNumbers.setHasFixedSize(true);
        rvNumbers.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        rvNumbers.setAdapter(userNumbersAdapter);

        checkContact();

        // Opens the system contact editor prefilled with each selected number that is not saved
        // yet, with a leading 0 added; isNumberInTheContactList strips that 0 again before
        // comparing.
        llContactCheck.setOnClickListener(v -> {
            for (UserNumbers item : userNumbersList) {
                if (item.isSelected()) {
                    if (!isNumberInTheContactList(("0"+item.getNumber()))) {
                        Intent contactIntent = new Intent(Intent.ACTION_INSERT);
                        contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                        contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, ("0"+item.getNumber()));

                        startActivity(contactIntent);
                    }
                }
            }
        });

        currentPhoto.setImageBitmap(newBitmap);

        wpNormal.setOnClickListener(v -> {
            shareImage(newBitmap, "com.whatsapp");
        });

        wpBusiness.setOnClickListener(view -> {
            shareImage(newBitmap, "com.whatsapp.w4b");
        });

        closeDialog.setOnClickListener(v -> {
            dialog.cancel();
        });

        // The file passed in is the original camera file, deleted whenever the popup goes away;
        // the rotated copy written by saveCarpetImageOnDevice stays.
        dialog.setOnDismissListener(dialog -> {
            file.delete();
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The popup is not shown once the activity is finishing, but loading is still stopped
        // below.
        if (!isFinishing()) {
            dialog.show();
        }
        // Posted to the UI thread so the loading indicator started in onActivityResult is cleared
        // after the popup is set up.
        runOnUiThread(Common::stopLoading);
    }

    /**
     * Saves the bitmap as a new JPEG row in shared media storage, at quality 50 and named with the
     * current millisecond time. It then offers the image through an ACTION_SEND chooser limited to
     * the given package, granting read access to the URI. If no activity handles the intent, a
     * toast picked by the package name is shown instead.
     */
    public void shareImage(Bitmap finalBitmap, String whatsappName) {
        Uri images;
        // From Android 10 the primary external volume is named explicitly; older versions use the
        // legacy external content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "image." + System.currentTimeMillis() + ".jpg");
        Uri imageUri = contentResolver.insert(images, contentValues);


        // try-with-resources closes the descriptor even when writing fails; a write error is only
        // logged, and the share still goes out with that URI.
        try (ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(imageUri, "w", null)) {
            FileDescriptor fd = pfd.getFileDescriptor();
            FileOutputStream fos = new FileOutputStream(fd);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            bos.flush();
            bos.close();
        } catch (IOException ex) {
            Log.e("hata", "Error saving bitmap", ex);
        }


        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setPackage(whatsappName);

        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");

        Intent chooser = Intent.createChooser(shareIntent, "");
        try {
            startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            if (whatsappName.equals("com.whatsapp")) {
                Toast.makeText(this, "WhatsApp y\u00fckl\u00fc de\u011fil", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "WhatsApp Business y\u00fckl\u00fc de\u011fil", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stores the receiver passed in; onCreate passes this activity.
     */
    public void setCameraSendImage(CameraSendImage cameraSendImage) {
        this.cameraSendImage = cameraSendImage;
    }

    @Override
    public void sendImage(String path) {
        if (carpetImageList == null) {
            carpetImageList = new ArrayList<>();
        }

        carpetImageList.add(path);
    }

    @Override
    protected void onDestroy() {
        // Photos are deleted only if the save step never ran; once it has, orderSave keeps them.
        if (!orderSave) {
            removePictures();
        }
        super.onDestroy();
    }

    /**
     * Deletes each file listed in imagePath that still exists; a null or empty list does nothing.
     */
    private void removePictures() {
        if (imagePath == null) {
            return;
        }

        if (imagePath.size() == 0) {
            return;
        }

        for (ImagePath path : imagePath) {
            File mediaFile;
            mediaFile = new File(path.path);

            if (mediaFile.exists()) {
                mediaFile.delete();
            }
        }
    }

    /**
     * Reloads imagePath in the background and, when the list is not empty, continues into
     * saveCarpetImageOnDevice.
     */
    public void getPath() {
        new getPathsAsync().execute();
    }

    /**
     * The adapter reports selection changes through this; removal has no effect here.
     */
    private MultiLoginIF multiLoginIF = new MultiLoginIF() {
        @Override
        public void removeUser(int position) {
        }

        @Override
        public void selectUser(int position) {
            checkContact();
        }
    };

    /**
     * For every stored path whose file exists, it decodes the image, rotates it 90 degrees and
     * writes it as a JPEG at quality 30 to files/<app_name>/OrderImage/. Order 42 with
     * photo123.jpg becomes 42_photo123.jpg. It then opens the popup and removes the path from the
     * database. It runs from onPostExecute, so on the UI thread. An exception stops loading for
     * that image and the loop goes on; an empty list only stops loading.
     */
    public void saveCarpetImageOnDevice() {
        orderSave = true;
        if (imagePath != null && imagePath.size() > 0) {
            String path = activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + activity.getResources().getString(R.string.app_name) + File.separator + "OrderImage" + File.separator;
            File directory = new File(path);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            int size = imagePath.size();
            for (int i = 0; i < size; i++) {
                FileOutputStream outStream;

                try {
                    Log.e("hata", "image: " + imagePath.get(i).path);
                    File file = new File(imagePath.get(i).path);
                    if (file.exists()) {
                        Bitmap imageFile = BitmapFactory.decodeFile(imagePath.get(i).path);
                        outStream = new FileOutputStream(new File(path, order.orderid + "_" + file.getName()));

                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(imageFile, 0, 0, imageFile.getWidth(), imageFile.getHeight(), matrix, true);
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 30, outStream);
                        Log.e("hata", "goooooo popuppp");
                        // Each iteration opens a new popup that cancels the previous one, so with
                        // several pending paths only the last image stays on screen.
                        popupTakePicture(rotatedBitmap, file);

                        // Removing the row keeps the next photo run from processing this image
                        // again.
                        pathDB.imagePathDao().deleteCurPath(imagePath.get(i));
                    }
                } catch (Exception ex) {
                    Log.e("hata", "errrorrrrr : " + ex.getMessage());
                    Common.stopLoading();
                }
            }
        } else {
            Common.stopLoading();
        }
    }

    /**
     * Writes currentImageFilePath to the database off the UI thread, then chains to getPath so the
     * listing runs only after the insert has finished.
     */
    public class insertPathsAsync extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... nVoid) {
            ImagePath path = new ImagePath(currentImageFilePath);
            pathDB.imagePathDao().insertPath(path);
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            getPath();
        }
    }

    /**
     * Reads all stored paths into imagePath in the background; onPostExecute on the UI thread
     * either saves them or, when there are none, clears the loading indicator.
     */
    public class getPathsAsync extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            imagePath = pathDB.imagePathDao().getImagePath();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (imagePath.size() > 0) {
                saveCarpetImageOnDevice();
            } else {
                Common.stopLoading();
            }
        }
    }

    /**
     * Rebuilds contactList from all phone rows ordered by display name. A row is kept only when
     * HAS_PHONE_NUMBER is positive and only if it is the first row for its display name, so a
     * contact with several numbers is matched on one of them only. A null resolver or cursor
     * leaves the list empty.
     */
    public void readContacts() {
        contactList = new ArrayList<>();

        ContentResolver cr = this.getContentResolver();
        if (cr == null) {
            return;
        }

        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.STARRED};
        String order = ContactsContract.Contacts.DISPLAY_NAME + " ASC";
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, order);

        Set<String> checkList = new HashSet<String>();
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0 && checkList.add(name)) {
                    int id = cur.getInt(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String displayName = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    // Same normalization as cleanNumber, so stored numbers and customer numbers
                    // compare directly.
                    String numberClean = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace("+", "").replace(" ", "").replace("-", "");
                    if (numberClean.startsWith("90")) {
                        numberClean = numberClean.replaceFirst("90", "");
                    }
                    if (numberClean.startsWith("0")) {
                        numberClean = numberClean.replaceFirst("0", "");
                    }
                    boolean isFav = false;
                    if (cur.getInt(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED)) == 1) {
                        isFav = true;
                    }

                    String img = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

                    // Contacts with a photo URI use the constructor that also takes the image.
                    if (img != null) {
                        contactList.add(new FavContact(id, isFav, img, displayName, numberClean));
                    } else {
                        contactList.add(new FavContact(id, isFav, displayName, numberClean));
                    }
                }
            }

            cur.close();
        }

    }

    /**
     * Strips plus signs, spaces and dashes, then one leading 90, then one leading 0: "+90 532-111
     * 22 33" becomes "5321112233", and "0532 111" becomes "532111".
     */
    private String cleanNumber(String number) {
        number = number.replace("+", "").replace(" ", "").replace("-", "");
        if (number.startsWith("90")) {
            number = number.replaceFirst("90", "");
        }
        if (number.startsWith("0")) {
            number = number.replaceFirst("0", "");
        }

        return number;
    }

    /**
     * Cleans the number and returns true on the first contact with an equal number; a null or
     * empty number, or an empty contactList, returns false without searching.
     */
    private boolean isNumberInTheContactList(String number) {
        if (contactList != null && !contactList.isEmpty() && number != null && !number.isEmpty()) {
            number = cleanNumber(number);
            Log.e("hata", "Numara: "+number);
            for (FavContact item : contactList) {
                if (item.getNumber().equals(number)) {
                    Log.e("hata", "Numara bulundu");
                    return true;
                }
            }
            Log.e("hata", "Numara bulunamad\u0131");
        }
        return false;
    }

}
