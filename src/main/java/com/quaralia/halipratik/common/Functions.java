/*
 * Static helpers that Android screens and services call to act on phone numbers, location, battery
 * settings, error toasts, forced logout and a once-a-day timer. The phone helpers share one
 * pattern: a null or empty number shows a not-found toast and stops, and a comma-separated string
 * opens a dialog that lists each part so the user can pick one. Any other number is acted on
 * directly. Some helpers read shared state from Common: callWithNetsippNormal and
 * callWithNetsippPlus read user.IsPrefix, showErrorMessage reads host, and errorGoLogin and
 * settingNullControl use setting and gson. settingNullControl loads Common.setting lazily from
 * SessionManager, and errorGoLogin calls it before it changes that object.
 */
package com.quaralia.halipratik.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MainActivity;
import com.quaralia.halipratik.service.Services;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Functions {
    /**
     * Read on each call to localDateTime. The field is public and not final, so reassigning it
     * changes that method's output everywhere.
     */
    public static String currentDateTimePattern = "yyyy-MM-dd HH:mm:ss";

    public static String localDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(currentDateTimePattern, Locale.getDefault());
        // The result uses this fixed zone whatever the device's own zone is. The locale only
        // affects how digits are written.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Istanbul"));
        return dateFormat.format(new Date());
    }

    /**
     * Rejects the whole inserted chunk if any char in it is a UTF-16 surrogate, meaning part of a
     * character outside the Basic Multilingual Plane, which covers most emoji. Returning "" drops
     * the insertion, and returning null accepts it unchanged. For example, pasting two letters
     * plus one such character inserts nothing.
     */
    public static InputFilter EMOJI_FILTER = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int index = start; index < end; index++) {
                int type = Character.getType(source.charAt(index));
                if (type == Character.SURROGATE) {
                    return "";
                }
            }
            return null;
        }
    };

    public static void requestBatteryOptimizationExemption(Context context) {
        // On API levels below 23 the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            String packageName = context.getPackageName();
            // The system prompt opens only when this package is not yet exempt. The package: URI
            // points the request at this app.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                context.startActivity(intent);
            }
        }
    }

    public static void openLoc(boolean business, final Context ctx) {
        //Ayarlar uygulamasindan konum ayarlarini gosterir
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // Both flags start false, so a provider check that throws counts as disabled.
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {}
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {}
        // The dialog appears only when both the GPS and the network providers are off. The
        // business flag picks the message text, and the dialog cannot be cancelled, so the user
        // must tap the activate button.
        if (!gps_enabled && !network_enabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder
                    .setMessage(business ? ctx.getResources().getString(R.string.give_loc_perm) : ctx.getResources().getString(R.string.give_loc_perm_personal))
                    .setPositiveButton(ctx.getResources().getString(R.string.activate), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            // Opens the system location settings screen. The dialog offers no
                            // other button.
                            ctx.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }).setCancelable(false).show();
        }
    }

    public static void copyPhoneNumber(final Context context, String phone){
        if (phone == null || phone.equals("")){
            Toast.makeText(context, context.getResources().getString(R.string.not_found_phone_number), Toast.LENGTH_SHORT).show();
            return;
        }
        if (phone.contains(",")){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setTitle(context.getResources().getString(R.string.copy_msg));
            // Splitting on commas gives one list item per number, with no trimming. For example,
            // "5551,5552" lists "5551" and "5552", but "5551, 5552" keeps the leading space on the
            // second item.
            final String pNumbers[] = phone.split(",");
            builder.setItems(pNumbers, (dialog, which) -> {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is the fixed string "text". Only the chosen number is copied.
                ClipData clip = ClipData.newPlainText("text", pNumbers[which]);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Numara kopyalandı.", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            });
            builder.setNegativeButton(context.getString(R.string.phone_no), (dialog, which) -> dialog.dismiss());
            AlertDialog alert = builder.create();
            alert.show();
        }else {
            // A number with no comma is copied at once, without a dialog.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", phone);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Numara kopyalandı.",Toast.LENGTH_SHORT).show();
        }
    }

    public static void callPhone(final Context context, String phone){
        if (phone == null || phone.equals("")){
            Toast.makeText(context, context.getResources().getString(R.string.not_found_phone_number), Toast.LENGTH_SHORT).show();
            return;
        }
        if (phone.contains(",")){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setTitle(context.getResources().getString(R.string.phone_msg));
            // Each comma-separated part becomes a dialog item, exactly as in copyPhoneNumber.
            final String pNumbers[] = phone.split(",");
            builder.setItems(pNumbers, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent=new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + pNumbers[which]));
                    // FLAG_ACTIVITY_NEW_TASK lets the call start from a context that is not an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Permission is checked when the user taps an item. If it is missing, the
                    // handler returns before dismissing, so the list stays open.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(context.getString(R.string.phone_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }else {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phone));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // As in the list path, nothing is dialled when the permission is missing.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            context.startActivity(callIntent);
        }
    }

    /**
     * Checks by package name: getPackageInfo throws NameNotFoundException for a package that is
     * not installed, which maps to false.
     */
    private static boolean isAppInstalled(final Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Targets the business package when it is installed and falls back to the standard package
     * otherwise.
     */
    public static void sendMessageWithWP(final Context context, String phone, String message){
        String uri = "com.whatsapp";
        if (isAppInstalled(context, "com.whatsapp.w4b"))
            uri = "com.whatsapp.w4b";
        final Intent intent = new Intent(Intent.ACTION_VIEW);

        // An effectively final copy of uri, so the dialog lambda can capture it.
        final String selectedUri = uri;

        String toNumber = "";
        if (phone == null || phone.equals("")){
            Toast.makeText(context, context.getResources().getString(R.string.not_found_phone_number), Toast.LENGTH_SHORT).show();
            return;
        }
        if (phone.contains(",")){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setTitle(context.getResources().getString(R.string.wp_phone_message));
            final String pNumbers[] = phone.split(",");
            builder.setItems(pNumbers, (dialog, which) -> {
                String url;
                try {
                    // The URL is built as the fixed "+9" followed by the chosen number, with the
                    // message encoded as UTF-8 form data. For example, "a b" becomes "a+b".
                    url = "https://api.whatsapp.com/send?phone=" + "+9" + pNumbers[which] +"&text=" +  URLEncoder.encode(message, "UTF-8");
                    intent.setPackage(selectedUri);
                    intent.setData(Uri.parse(url));
                    // The activity starts only when some app resolves the intent. If none
                    // resolves, nothing is shown.
                    if(intent.resolveActivity(context.getPackageManager()) != null){
                        context.startActivity(intent);
                    }
                }catch (ActivityNotFoundException e){
                    // The toast names whichever package this call targeted.
                    if (selectedUri.equals("com.whatsapp"))
                        Toast.makeText(context, "WhatsApp yüklü değil", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(context, "WhatsApp Business yüklü değil", Toast.LENGTH_LONG).show();
                }catch (UnsupportedEncodingException e){
                    Toast.makeText(context, "Desteklenmeyen Metin Tipi!", Toast.LENGTH_LONG).show();
                }
                // Dismisses the dialog after any outcome, including the caught exceptions.
                dialog.dismiss();
            });
            builder.setNegativeButton(context.getString(R.string.phone_no), (dialog, which) -> dialog.dismiss());
            AlertDialog alert = builder.create();
            alert.show();
        }else {
            toNumber = phone;
            String url;
            try {
                // Builds the same URL as the list path, from the number as given.
                url = "https://api.whatsapp.com/send?phone=" + "+9" + toNumber +"&text=" +  URLEncoder.encode(message, "UTF-8");
                intent.setPackage(uri);
                intent.setData(Uri.parse(url));
                if(intent.resolveActivity(context.getPackageManager()) != null){
                    context.startActivity(intent);
                }
            }catch (ActivityNotFoundException e){
                if (uri.equals("com.whatsapp"))
                    Toast.makeText(context, "WhatsApp yüklü değil", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(context, "WhatsApp Business yüklü değil", Toast.LENGTH_LONG).show();
            }catch (UnsupportedEncodingException e){
                Toast.makeText(context, "Desteklenmeyen Metin Tipi!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks that the package named by uri is installed and shows one of two not-found toasts if
     * it is not. Otherwise the substring "plus" in uri chooses the launch style. For example, a
     * uri containing "plus" goes to callWithNetsippPlus, and any other uri goes to
     * callWithNetsippNormal.
     */
    public static void callWithNetsipp(final Context context, String phone, String uri){
        boolean installed = whatsappInstalledOrNot(context, uri);
        final boolean plus = uri.contains("plus");

        if (!installed){
            if (plus)
                Toast.makeText(context, context.getResources().getString(R.string.not_found_netsipp_plus), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, context.getResources().getString(R.string.not_found_netsipp), Toast.LENGTH_SHORT).show();
        }else {
            if (plus)
                callWithNetsippPlus(context, phone, uri);
            else
                callWithNetsippNormal(context, phone, uri);
        }

    }

    public static void callWithNetsippNormal(final Context context, String phone, String uri){
        String prefix = "";
        // Common.user must be set before this call. The prefix is IsPrefix unless it is null or
        // "0". For example, IsPrefix "9" and phone "5551" send "95551", while IsPrefix "0" sends
        // "5551".
        if (Common.user.IsPrefix != null && !Common.user.IsPrefix.equals("0"))
            prefix = Common.user.IsPrefix;
        Log.e("logo", "selected prefix: " + prefix);

        if (phone == null || phone.equals("")){
            Toast.makeText(context, context.getResources().getString(R.string.not_found_phone_number), Toast.LENGTH_SHORT).show();
            return;
        }
        if (phone.contains(",")){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setTitle(context.getResources().getString(R.string.phone_msg));
            final String pNumbers[] = phone.split(",");
            // An effectively final copy, so the lambda can capture the prefix.
            String finalPrefix = prefix;
            builder.setItems(pNumbers, (dialog, which) -> {
                // Starts the package's launcher activity and passes the prefixed number and an
                // empty name as extras, instead of using a URI.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(uri);
                launchIntent.putExtra("contactNumber", finalPrefix + pNumbers[which]);
                launchIntent.putExtra("contactNameAndSurname", "");
                context.startActivity(launchIntent);
            });
            builder.setNegativeButton(context.getString(R.string.phone_no), (dialog, which) -> dialog.dismiss());
            AlertDialog alert = builder.create();
            alert.show();
        }else {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(uri);
            launchIntent.putExtra("contactNumber", prefix + phone);
            launchIntent.putExtra("contactNameAndSurname", "");
            context.startActivity(launchIntent);
        }
    }

    public static void callWithNetsippPlus(final Context context, String phone, String uri){
        // Logs the raw prefix before the "0" and null filtering below.
        Log.e("logo", "Current prefix: " + Common.user.IsPrefix);
        String prefix = "";
        if (Common.user.IsPrefix != null && !Common.user.IsPrefix.equals("0"))
            prefix = Common.user.IsPrefix;
        Log.e("logo", "selected prefix: " + prefix);

        if (phone == null || phone.equals("")){
            Toast.makeText(context, context.getResources().getString(R.string.not_found_phone_number), Toast.LENGTH_SHORT).show();
            return;
        }
        if (phone.contains(",")){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setTitle(context.getResources().getString(R.string.phone_msg));
            final String pNumbers[] = phone.split(",");
            String finalPrefix = prefix;
            builder.setItems(pNumbers, (dialog, which) -> {
                // The number travels in a custom-scheme URI. For example, an empty prefix and
                // "5551" give "netsipp:5551?dialAction=voiceCall".
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("netsipp:" + finalPrefix + pNumbers[which] + "?dialAction=voiceCall"));
                context.startActivity(sendIntent);
                dialog.dismiss();
            });
            builder.setNegativeButton(context.getString(R.string.phone_no), (dialog, which) -> dialog.dismiss());
            AlertDialog alert = builder.create();
            alert.show();
        }else {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("netsipp:"  + prefix + phone + "?dialAction=voiceCall"));
            context.startActivity(sendIntent);
        }
    }

    public static void sendMessageWhatSapp(final Context context, String phone, boolean normal){
        String uri;
        // The normal flag picks the standard package. Otherwise the business package is used, and
        // the not-installed toast below follows the same choice.
        if (normal)
            uri = "com.whatsapp";
        else
            uri = "com.whatsapp.w4b";
        String noInstalledMessage;
        if (normal)
            noInstalledMessage = "WhatsApp yüklü değil";
        else
            noInstalledMessage = "WhatsApp Business yüklü değil";

        if (phone == null || phone.equals("")){
            Toast.makeText(context, context.getResources().getString(R.string.not_found_phone_number), Toast.LENGTH_SHORT).show();
            return;
        }
        if (phone.contains(",")){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.whatsapp_msg_2));
            final String pNumbers[] = phone.split(",");
            builder.setItems(pNumbers, (dialog, which) -> {
                // Installation is checked when the user taps an item. If the package is missing, a
                // toast shows and the store page for that package opens instead.
                if(whatsappInstalledOrNot(context, uri)) {
                    String s = pNumbers[which];
                    // The check uses contains, not a prefix test. So "5551" becomes "+95551",
                    // while "+905551" and any number with "+9" anywhere in it stay unchanged.
                    if(!s.contains("+9")){
                        s = "+9" + s;
                    }
                    // The text parameter is always empty, and the number is inserted into the URL
                    // without encoding.
                    Uri uri1 = Uri.parse(String.format("https://api.whatsapp.com/send?phone=%s&text=%s", s, ""));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(uri);
                    context.startActivity(intent);
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, noInstalledMessage, Toast.LENGTH_SHORT).show();
                    Uri uri12 = Uri.parse("market://details?id=" + uri);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri12);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton(context.getResources().getString(R.string.whatsapp_no), (dialog, which) -> dialog.dismiss());
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        }else {
            // A number with no comma follows the same install check and store fallback as one list
            // item.
            if(whatsappInstalledOrNot(context, uri)) {
                String s = phone;
                if (!s.contains("+9"))
                    s = "+9" + s;
                Uri uri1 = Uri.parse(String.format("https://api.whatsapp.com/send?phone=%s&text=%s", s, ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(uri);
                context.startActivity(intent);
            }else {
                Toast.makeText(context, noInstalledMessage, Toast.LENGTH_SHORT).show();
                Uri uri13 = Uri.parse("market://details?id=" + uri);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri13);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    public static String getContactName(final String phoneNumber, Context context)
    {
        // PhoneLookup matches the encoded number against stored numbers. Only the display name
        // column is requested.
        Uri uri=Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));

        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

        String contactName="";
        Cursor cursor=context.getContentResolver().query(uri,projection,null,null,null);

        // Returns the first match's display name. With no match or a null cursor it returns "",
        // and the cursor is closed when one exists.
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                contactName=cursor.getString(0);
            }
            cursor.close();
        }

        return contactName;
    }

    /**
     * Finds Data rows whose display name equals contactName and whose MIME type is built from the
     * whatsapp argument. For example, "com.example" gives
     * "vnd.android.cursor.item/vnd.com.example.voip.call". Rows are sorted by display name, the
     * _ID of the first row is returned, and 0 is returned when there is none.
     */
    public static int getContactIdForWhatsAppCall(String contactName, Context context, String whatsapp) {
        int id = 0;

        ContentResolver cr = context.getContentResolver();

        String selection = ContactsContract.Data.DISPLAY_NAME
                + "=? and "
                + ContactsContract.Data.MIMETYPE + "=?";

        @SuppressLint("Recycle") Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                new String[] { ContactsContract.Data._ID },
                selection,
                new String[] {
                        contactName,
                        "vnd.android.cursor.item/vnd." + whatsapp + ".voip.call"
                },
                ContactsContract.Data.DISPLAY_NAME);
        if(cursor.getCount() > 0) {
            cursor.moveToNext();
            id = cursor.getInt(cursor
                    .getColumnIndex(ContactsContract.Data._ID));
            Log.e("logo", " name  " + contactName + "      id    " + id);
        } else {
            Log.e("logo", " cursor.getCount() <= 0");
            id = 0;
        }
        return id;
    }

    private static boolean whatsappInstalledOrNot(Context context, String uri){
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * A null message or context shows nothing. The checks run in order, so a message that contains
     * both the host and "timeout" shows the service error, not the timeout text.
     */
    public static void showErrorMessage(Context context, String msg){
        if (msg != null && context != null){
            if (msg.contains(Common.host)){
                Toast.makeText(context, context.getResources().getString(R.string.service_error_message), Toast.LENGTH_SHORT).show();
            }else if (msg.contains("timeout"))
                Toast.makeText(context, context.getResources().getString(R.string.timeout_message), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The stored user and id are cleared, and the settings are saved with autoLogin off, so the
     * next start stops at the login screen. A FragmentActivity context is finished; any other,
     * such as a service, opens the login screen in a new task.
     */
    public synchronized static void errorGoLogin(Context context){
        SessionManager sessionManager = new SessionManager(context);
        Toast.makeText(context.getApplicationContext(), "Eksik verileriniz bulunduğundan giriş sayfasına yönlendirildiniz.", Toast.LENGTH_LONG).show();
        // Makes sure Common.setting exists, loading it from storage if needed, before the
        // autoLogin write on the next line.
        settingNullControl(context);
        Common.setting.autoLogin = false;

        // The setting is saved as JSON through Gson, and the user entries are blanked so that no
        // session data is left.
        sessionManager.SetValue("setting", Common.gson.toJson(Common.setting));
        sessionManager.SetValue("userId", "");
        sessionManager.SetValue("user_data", "");
        sessionManager.SetValue("user", "");
        // Stops the app's background service before leaving, so it does not keep running without a
        // logged-in user.
        context.stopService(new Intent(context, Services.class));
        if (context instanceof FragmentActivity) {
            context.startActivity(new Intent(context, MainActivity.class));
            ((FragmentActivity)context).finish();
        } else {
            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Returns true and stores the current time under "checkVersionTime" when no check was recorded
     * or at least one calendar day has passed. Otherwise it returns false and stores nothing. For
     * example, a check at 10:00 one day makes calls return true again from 10:00 the next day.
     */
    public static boolean checkVersionTimeControl(Context context, long timeInMillis){
        SessionManager sessionManager = new SessionManager(context);
        // Zero means no earlier check, so the first call always passes and starts the timer.
        if (timeInMillis == 0){
            sessionManager.SetValue("checkVersionTime", Calendar.getInstance().getTimeInMillis());
            return true;
        }

        Calendar calendar = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(timeInMillis);
        // Adds one calendar day to the last check time, then compares that against now.
        calendar1.add(Calendar.DAY_OF_MONTH, 1);
        if (calendar1.getTimeInMillis() <= calendar.getTimeInMillis()){
            sessionManager.SetValue("checkVersionTime", calendar.getTimeInMillis());
            return true;
        }else {
            return false;
        }

    }

    /**
     * Does nothing when Common.setting is already set. A null context gives default settings.
     */
    public static void settingNullControl(Context context){
        if (Common.setting != null)
            return;
        if (Common.setting == null){
            if (context == null)
                Common.setting = new Setting();
            else {
                SessionManager manager = new SessionManager(context);
                String jsonData = manager.GetValue("setting");
                // An empty stored value gives default settings. Otherwise Gson parses the stored
                // JSON.
                if (jsonData.equals(""))
                    Common.setting = new Setting();
                else
                    Common.setting = Common.gson.fromJson(jsonData, Setting.class);
            }
        }
    }

}
