/*
 * Checks in the background whether the Play Store lists a newer version of this app and, once back
 * on the UI thread, asks the user to update. doInBackground downloads the store page for the
 * package and pulls a version string out of it with two regex passes through getAppVersion.
 * onPostExecute compares that string with the installed versionName through versionControl. If the
 * store version is newer it shows a dialog whose download button opens the store; otherwise it
 * shows a toast, but only if checkMessage is set.
 */
package com.quaralia.halipratik.versioncheck;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class VersionCheck extends AsyncTask<Void, String, String> {
    private URL url;
    private FragmentActivity activity;
    /**
     * When true, an up-to-date result is reported by a toast; when false that case stays silent.
     */
    private boolean checkMessage;

    public VersionCheck(FragmentActivity ctx, boolean checkMessage) {
        this.activity = ctx;
        this.checkMessage = checkMessage;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String newVersion = "";

        try {
            // hl=en requests the English page, and the English marker text in the patterns depends
            // on it.
            String storeUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName() + "&hl=en";
            url = new URL(storeUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.connect();
            InputStream inputStream = url.openStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            String findStr = "";
            try {
                // Only lines containing the htlgb marker are kept, joined without separators, so
                // the patterns search that joined text.
                while ((line = br.readLine()) != null) {
                    if (line.contains("htlgb")) {
                        findStr += line;
                    }
                }
            } finally {
                br.close();
                inputStream.close();
            }
            // The inner call takes group 1 of the Current Version block from the joined lines; the
            // outer call takes the text between htlgb"> and the next </s in that result. If the
            // inner search finds nothing it returns null, matching against null throws, and the
            // catch leaves newVersion as the empty string.
            newVersion = getAppVersion("htlgb\">([^<]*)</s", getAppVersion("<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>", findStr));
        } catch (Exception e) {
            if (e.getLocalizedMessage() != null)
                Log.i(this.getClass().getSimpleName(), e.getLocalizedMessage());
        }
        return newVersion;
    }

    /**
     * Returns true when no update is needed. It returns false only when both strings have a dot
     * and the part after the last dot is a larger integer in newVer. For example, 1.0.5 against
     * 1.0.3 gives 5 > 3 and false, while 2.0.1 against 1.0.3 gives 1 < 3 and true. Equal strings,
     * a null, an empty string or a non-numeric last part all give true.
     */
    private boolean versionControl(String newVer, String currentVer) {
        if (newVer != null && currentVer != null && !newVer.equals(currentVer)) {
            int newLastVerPos = newVer.lastIndexOf(".");
            int currentLastVerPos = currentVer.lastIndexOf(".");
            if (newLastVerPos != -1 && currentLastVerPos != -1) {
                try {
                    int _newVer = Integer.parseInt(newVer.substring(newLastVerPos + 1));
                    int _currentVer = Integer.parseInt(currentVer.substring(currentLastVerPos + 1));
                    if (_newVer > _currentVer)
                        return false;
                } catch (NumberFormatException nfe) {
                }
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(final String newVersion) {
        String currentVer;
        boolean status;
        try {
            currentVer = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            status = versionControl(newVersion, currentVer);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // With no installed versionName, the comparison gets null and reports up to date.
            status = versionControl(newVersion, null);
            currentVer = null;
        }

        if (status == true) {
            if (activity != null && checkMessage == true) {
                Toast.makeText(activity, "Güncel version kullanıyorsunuz", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (newVersion != null && newVersion.contains(".")) {
                // setCancelable(false) means the dialog closes only through one of its two
                // buttons.
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle("Dikkat!!")
                        .setMessage("Uygulamanın yeni versiyonu mevcuttur. Lütfen yeni uygulamayı kurunuz.")
                        .setPositiveButton("İNDİR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // The market: scheme opens the installed store app; if no app
                                // handles it, startActivity throws and the catch falls back to a
                                // web page.
                                try {

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                                    activity.startActivity(intent);

                                } catch (Exception e) {
                                    if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                                        String[] vers = newVersion.split("\\.");
                                        if (vers != null && vers.length == 4) {
                                            String apkFile = vers[3] + ".apk";
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("https://apkstore.example/ver/" + apkFile));
                                            activity.startActivity(intent);
                                        }
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                                        activity.startActivity(intent);
                                    }
                                }
                            }
                        })
                        .setNegativeButton("ŞİMDİ DEĞİL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false);

                AlertDialog alertDialog = alert.create();
                try {
                    // Showing a dialog on a finishing activity can throw, so the dialog is skipped
                    // in that case and any exception from show is only logged.
                    if (!activity.isFinishing())
                        alertDialog.show();
                } catch (Exception e) {
                    Log.e("hata", "Exc");
                }
            }
        }
    }

    /**
     * Compiles pattern and returns group 1 of the first match in string, or null when nothing
     * matches or the pattern is invalid.
     */
    private String getAppVersion(String pattern, String string) {
        try {
            Pattern patternVersion = Pattern.compile(pattern);
            if (patternVersion == null)
                return null;
            Matcher matcherVersion = patternVersion.matcher(string);
            if (matcherVersion.find())
                return matcherVersion.group(1);
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }
}
