/*
 * Shows the logo image files stored under filesDir/<app_name>/ in a grid, with a header that
 * counts them. The download button resets the counter, deletes the stored files, clears the grid
 * and starts one Downloading per path read from the "logo_paths" session value, passing this
 * fragment as the IDownloadLogo callback. setLogo, that callback, decodes one file, adds its tile
 * and raises the shared logoCounter shown in the header.
 */
package com.quaralia.halipratik.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.download.Downloading;
import com.quaralia.halipratik.interfaces.IDownloadLogo;
import com.quaralia.halipratik.models.Path;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * *******************************
 * <p>
 * MCU-1
 * MCU-2
 * MCU-3
 * <p>
 * <p>
 * MCU-1. Bu fragmentta fragment cihazda halihazırda ne kadar logo yüklü onu
 * kullanıcıya bildirmektedir
 * <p>
 * MCU-2. Bu fragmentta sunucuda yüklü logolar indiriliyor.
 * <p>
 * MCU-3. Bu fragmentta sunucudaki logoların yolları oturumdan okunur.
 * <p>
 * *********************************
 */

public class LogoControlFragment extends Fragment implements IDownloadLogo {

    private View rootView;
    private MenuActivity activity;
    private SessionManager sessionManager;

    /**
     * The counter is static, so every instance shares it. It is reset to 0 by the download button
     * and raised once by each setLogo call that succeeds.
     */
    private static int logoCounter = 0;

    private TextView logoHead;
    private GridLayout logoList;
    private FloatingActionButton downloadBtn;
    /**
     * This stays null when "logo_paths" is missing, empty or the text "null". In that case
     * downloadLogos clears the grid and starts no downloads.
     */
    private List<Path> logoPaths;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.logo_control_fragment, container, false);

        activity = (MenuActivity) getActivity();
        activity.getSupportActionBar().setTitle(Common.resources.getString(R.string.logo_control));
        activity.getSupportActionBar().setSubtitle("");
        activity.hideMenus();

        // MCU-3
        sessionManager = new SessionManager(activity);
        // The session value is a JSON array of Path objects. Each Path's path is later appended to
        // the server host to form its download address.
        String logo_paths = sessionManager.GetValue("logo_paths");
        if (logo_paths != null && !logo_paths.equals("") && !logo_paths.equals("null")) {
            logoPaths = Arrays.asList(Common.gson.fromJson(logo_paths, Path[].class));
        }

        logoList = rootView.findViewById(R.id.logoList);
        logoHead = rootView.findViewById(R.id.logoHead);

        downloadBtn = rootView.findViewById(R.id.downloadBtn);
        // The counter is reset before downloadLogos, so the header starts at 0 and counts up with
        // each setLogo call.
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MCU-2
                logoCounter = 0;
                downloadLogos();
            }
        });

        // MCU-1
        updateLogo();

        return rootView;
    }

    private void updateLogo() {
        // The same folder is built in removeFullFile, from the internal files directory and the
        // app_name string, so listing and deleting always work on one place.
        String path = activity.getApplicationContext().getFilesDir().getAbsolutePath() +
                File.separator + activity.getResources().getString(R.string.app_name) + File.separator;
        File filePath = new File(path);

        if (filePath.isDirectory()) {
            File files[] = filePath.listFiles();

            // listFiles returns null on an I/O error. In that case, as when the folder does not
            // exist, the header and grid are left as they are.
            if (files != null) {
                LinearLayout.LayoutParams layoutParamsIcon = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsIcon.setMargins(10, 20, 10, 20);

                // MCU-1
                logoHead.setText("Sampleapp klasöründe " + files.length + " " + Common.resources.getString(R.string.logo_lb));

                if (logoList != null && logoList.getChildCount() > 0)
                    logoList.removeAllViews();

                for (int i = 0; i < files.length; i++) {
                    File file = files[i];

                    // try-with-resources closes each stream. An IOException for one file is
                    // printed and the loop moves on to the next file.
                    try (FileInputStream inputStream = new FileInputStream(file)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                        TextView txtIcon = new TextView(activity);
                        BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                        txtIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                        txtIcon.setPadding(5, 5, 5, 5);
                        txtIcon.setText(file.getName());
                        txtIcon.setTypeface(Typeface.DEFAULT_BOLD);
                        txtIcon.setLayoutParams(layoutParamsIcon);
                        logoList.addView(txtIcon);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Files are deleted before the grid is cleared and downloads start, so the folder and the grid
     * both begin empty and fill again as downloads finish.
     */
    private void downloadLogos() {
        removeFullFile();

        // MCU-1
        logoHead.setText("Sampleapp klasöründe " + logoCounter + " " + Common.resources.getString(R.string.logo_lb));
        Toast.makeText(activity, "Logolar indiriliyor...", Toast.LENGTH_SHORT).show();

        if (logoList != null && logoList.getChildCount() > 0)
            logoList.removeAllViews();

        if (logoPaths == null)
            return;

        int sizeOfLogoPaths = logoPaths.size();
        for (int i = 0; i < sizeOfLogoPaths; i++) {
            // The file name is the last segment after '/'. For example, the path "/img/a.png"
            // gives the name "a.png".
            String url = "https://www.app-host.example" + logoPaths.get(i).path;

            String[] filename = url.split("/");
            new Downloading(activity, url, filename[filename.length - 1], false, this);
        }
    }

    /**
     * Only regular files are deleted. Subfolders and the folder itself stay, and the result of
     * each delete is ignored.
     */
    private void removeFullFile() {
        String path = activity.getApplicationContext().getFilesDir().getAbsolutePath() +
                File.separator + activity.getResources().getString(R.string.app_name) + File.separator;
        File filePath = new File(path);

        if (filePath.isDirectory()) {
            File files[] = filePath.listFiles();

            if (files != null) {
                for (File file : files) {
                    if (file != null) {
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setLogo(String path, String name) {
        try {
            LinearLayout.LayoutParams layoutParamsIcon = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsIcon.setMargins(10, 20, 10, 20);

            FileInputStream inputStream = new FileInputStream(path);

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            TextView txtIcon = new TextView(activity);
            BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
            txtIcon.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            txtIcon.setPadding(5, 5, 5, 5);
            txtIcon.setText(name);
            txtIcon.setTypeface(Typeface.DEFAULT_BOLD);
            txtIcon.setLayoutParams(layoutParamsIcon);
            logoList.addView(txtIcon);

            // MCU-1
            logoHead.setText("Sampleapp klasöründe " + ++logoCounter + " " + Common.resources.getString(R.string.logo_lb));
        } catch (Exception e) {

        }
    }
}
