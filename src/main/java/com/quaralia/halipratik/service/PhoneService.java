/*
 * Runs a started, unbound service that keeps an ongoing notification on screen, and posts a
 * notification for each call whose number, and customer if one is known, another part of the
 * program passes in. onCreate stores the running instance in a static field and posts the ongoing
 * notification, as a foreground service from API 26 on. Callers reach the service through
 * getInstance and then call addNotification. Call notifications cycle through ids 500 to 504, and
 * each id is also the request code of that notification's pending intents, so each of the five
 * slots keeps its own actions.
 */
package com.quaralia.halipratik.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.activities.SplashActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.models.Customer;

public class PhoneService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * is not running.
     */
    private static PhoneService instance;
    /**
     * Id of the next call notification, also used for its channel on API 26+ and as the request
     * code of its two pending intents; addNotification keeps it between 500 and 504.
     */
    public static int CALL_NOTIFICATION_ID = 500;
    private static NotificationManager notificationManager;
    private static Notification notification;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate again and reposts the ongoing notification.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        instance = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(notification.flags);
            stopForeground(true);
        }
        // cancelAll removes the ongoing notification and any call notifications still shown.
        if (notificationManager != null)
            notificationManager.cancelAll();
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears notifications left from an earlier run before the new ongoing one is posted.
        notificationManager.cancelAll();
        String NOTIFICATION_CHANNEL_ID = "phone_service";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.main_logo)
                .setContentTitle("Servis: CallerID Çalışıyor")
                .setContentText(getResources().getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        notification = builder.build();
        notification.priority = NotificationCompat.PRIORITY_HIGH;
        Intent nextIntent = new Intent(this, SplashActivity.class);
        // FLAG_IMMUTABLE exists only from API 23, so older versions pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            notification.contentIntent = PendingIntent.getActivities(this, 999, new Intent[]{nextIntent}, PendingIntent.FLAG_IMMUTABLE);
        else
            notification.contentIntent = PendingIntent.getActivities(this, 999, new Intent[]{nextIntent}, 0);
        // From API 26 a notification needs an existing channel, so the silent channel is created
        // before startForeground; older versions only post the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "app_phone_service", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("");
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
            startForeground(999, notification);
        } else
            notificationManager.notify(999, notification);
    }

    public static PhoneService getInstance() {
        return instance;
    }

    /**
     * Posts one call notification. With a customer it shows the customer's name and offers a new
     * order; without one it shows the number and offers to save a customer. Both offer a call
     * action. Ids run 500 to 504, and a value of 505 is reset to 500 here, so the sixth call
     * replaces the first notification if it is still shown.
     */
    public void addNotification(String phone, Customer customer) {
        if (CALL_NOTIFICATION_ID >= 505)
            CALL_NOTIFICATION_ID = 500;
        // Built before the increment, so its extra and request code match this notification's id.
        PendingIntent pendingIntent = getLaunchIntent(this, customer, phone);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Integer.toString(CALL_NOTIFICATION_ID))
                .setSmallIcon(R.drawable.main_logo)
                .setContentTitle("Arayan")
                .setContentText(getResources().getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.InboxStyle()
                        .addLine((customer == null ? "Numara:" + phone : "İsim:" + customer.musadi)))
                .addAction(android.R.drawable.ic_delete, "Ara", getCallIntent(phone))
                .addAction(android.R.drawable.ic_menu_view, (customer != null ? "Yeni siparis" : "Musteri kaydet"), pendingIntent)
                .setAutoCancel(true);
        Notification notification = builder.build();
        notification.priority = NotificationCompat.PRIORITY_HIGH;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each slot gets its own channel named after its id; IMPORTANCE_MIN with no sound,
            // lights or vibration keeps the alert quiet.
            String NOTIFICATION_CHANNEL_ID = Integer.toString(CALL_NOTIFICATION_ID);
            String channelName = "phone_caller";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setDescription("");
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(CALL_NOTIFICATION_ID, notification);
        CALL_NOTIFICATION_ID++;

    }

    /**
     * Builds the action that dials phone directly; ACTION_CALL needs the call permission when the
     * action runs.
     */
    private PendingIntent getCallIntent(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setFlags overwrites rather than adds, so this call replaces the flag set on the line
        // above.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes a reused slot id put the new number into the existing pending
        // intent instead of keeping the old one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return PendingIntent.getActivities(this, CALL_NOTIFICATION_ID, new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            return PendingIntent.getActivities(this, CALL_NOTIFICATION_ID, new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the action that opens MenuActivity in a fresh task. The phone_service extra is
     * open_new_order, with the customer serialized to JSON by Common.gson, or open_new_customer,
     * with the raw number.
     */
    private PendingIntent getLaunchIntent(Context context, Customer customer, String phone) {
        Intent intent = new Intent(context, MenuActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("call_notification_id", CALL_NOTIFICATION_ID);
        if (customer != null) {
            intent.putExtra("phone_service", "open_new_order");
            intent.putExtra("phone_service_data", Common.gson.toJson(customer));
        } else {
            intent.putExtra("phone_service", "open_new_customer");
            intent.putExtra("phone_service_number", phone);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return PendingIntent.getActivities(context, CALL_NOTIFICATION_ID, new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            return PendingIntent.getActivities(context, CALL_NOTIFICATION_ID, new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
