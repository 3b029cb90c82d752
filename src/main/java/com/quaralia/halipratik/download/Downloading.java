/*
 * Downloads one file from a URL on a background thread and saves the same bytes to two places: a
 * subfolder of the app's files directory named after the app_name string, and the files directory
 * itself. Construction sets up an optional non-cancelable progress dialog and starts the task at
 * once, so callers only construct it. Progress text built in doInBackground reaches the dialog
 * through publishProgress and onProgressUpdate. On success onPostExecute passes the saved path to
 * an optional IDownloadLogo listener, then shows a completion message and closes the dialog after
 * a short delay.
 */
package com.quaralia.halipratik.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.interfaces.IDownloadLogo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloading extends AsyncTask<Void,String,Boolean> {
    private URL url;
    private ProgressDialog dialog;
    private String urlAdress;
    private Context context;
    private String folder;
    private String fileName;
    private SessionManager sessionManager;
    /**
     * When false no dialog is created, so every dialog call below is skipped by its null check.
     */
    private boolean loadingDialog;
    /**
     * Optional listener; it stays null with the four-argument constructor, and a successful
     * download then only saves the files.
     */
    private IDownloadLogo downloadLogo = null;

    public Downloading(Context context, String url, String fileName, boolean loadingDialog) {
        urlAdress = url;
        this.context = context;
        this.fileName = fileName;
        // The path ends with a separator because the file path is later built by plain
        // concatenation with fileName.
        folder = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + context.getResources().getString(R.string.app_name) + File.separator;
        sessionManager = new SessionManager(context);
        this.loadingDialog = loadingDialog;
        if (loadingDialog){
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setTitle("İndirme penceresi");
        }
        // The task starts itself here; an AsyncTask instance can run only once, so callers must
        // not call execute again, and construction belongs on the main thread.
        execute();
    }
    public Downloading(Context context, String url, String fileName, boolean loadingDialog,IDownloadLogo downloadLogo) {
        urlAdress = url;
        this.context = context;
        folder = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + context.getResources().getString(R.string.app_name) + File.separator;
        this.fileName = fileName;
        sessionManager = new SessionManager(context);
        this.loadingDialog = loadingDialog;
        if (loadingDialog){
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setTitle("İndirme penceresi");
        }
        this.downloadLogo = downloadLogo;
        execute();
    }

    @Override
    protected void onPreExecute() {
        if (dialog != null) {
            dialog.setMessage("İndirme başlatılıyor...");
            dialog.show();
        }
    }
    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            File file = new File(folder);
            // If the folder still cannot be created, opening the FileOutputStream below throws and
            // the catch returns false.
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(folder + fileName);
            // Second copy at the top of the files directory, written from the same bytes in the
            // same loop.
            File cacheFile = new File(context.getFilesDir(),fileName);

            url = new URL(urlAdress);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            InputStream inputStream = url.openStream();

            BufferedOutputStream oStream = new BufferedOutputStream(new FileOutputStream(file));
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(cacheFile));

            byte[] buffer = new byte[1];

            int readCount;
            int totalLoad = 0;
            // Content length from the response headers; it is the denominator of the percentage.
            int totalDownloadSize = connection.getContentLength();
            // Reads and writes one byte per pass and publishes a progress string each time; for
            // example, 512 of 2048 bytes gives " 512 Byte ( 25.00 % )" after the label.
            while ((readCount = inputStream.read(buffer)) != -1) {
                totalLoad += readCount;
                publishProgress("İndirilen boyut:" + formatSize(totalLoad) + String.format(" ( %.2f ", (totalLoad * 100.0) / totalDownloadSize) + "% )");
                oStream.write(buffer, 0, 1);
                bufferedOutputStream.write(buffer, 0, 1);
            }

            inputStream.close();
            oStream.close();
            bufferedOutputStream.close();

            // Only a file named exactly logo.jpg records its name under the logo session key.
            if (fileName.equals("logo.jpg"))
                sessionManager.SetValue("logo", "logo.jpg");
            return true;
        } catch (Exception e) {
            if (dialog != null)
                dialog.dismiss();
            Log.i("Downloading",String.valueOf(e.getLocalizedMessage()));
            return false;
        }
    }
    @Override
    protected void onProgressUpdate(String... values) {
        if (dialog != null && loadingDialog)
            dialog.setMessage(values[0]);
    }
    @Override
    protected void onPostExecute(Boolean value) {
        // The listener gets the full path in the app_name subfolder plus the bare file name, and
        // only on success.
        if (value && downloadLogo != null){
            downloadLogo.setLogo(folder + fileName,fileName);
        }
        // Runs whatever the result: it sets the completion message and closes the dialog about 1.2
        // seconds later from a separate thread.
        if (dialog != null && loadingDialog) {
            dialog.setMessage("İndirme işlemi tamamlandı.");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int i = 1;
                    // The loop ends after one full 1200 ms sleep; an interrupted sleep leaves i at
                    // 1 and sleeps again.
                    while (i < 2) {
                        try {
                            Thread.sleep(1200);
                            i++;
                        } catch (Exception ignore) {
                        }
                    }
                    dialog.dismiss();
                }
            }).start();
        }
    }
    /**
     * Picks the largest unit that is at least 1: 3145728 bytes gives " 3.00 MB", 1536 gives " 1.50
     * KB" and 500 gives " 500 Byte". The decimal separator follows the default locale.
     */
    private String formatSize(double bytes) {
        double kbTransfer;
        double mbTransfer;

        kbTransfer = bytes / 1024;

        mbTransfer = kbTransfer / 1024;

        if (mbTransfer >= 1)
            return String.format(" %.2f MB", mbTransfer);
        else if (kbTransfer >= 1)
            return String.format(" %.2f KB", kbTransfer);
        else
            return String.format(" %d Byte", (int) bytes);
    }
}
