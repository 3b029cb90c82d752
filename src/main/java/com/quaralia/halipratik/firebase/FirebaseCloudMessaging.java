/*
 * Handles Firebase Cloud Messaging callbacks for the app. A new registration token only raises a
 * refresh_token flag in SessionManager. Each incoming data message can post a notification when
 * its title and message fields are non-blank. It can also force a logout when its isLogout field
 * is "1": stored user data is cleared, settings are saved with auto-login off, the Services
 * service is stopped and the process ends. viewNotif builds the notification, which opens
 * SplashActivity when tapped, and vibrates the device.
 */
package com.quaralia.halipratik.firebase;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.SplashActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.service.Services;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class FirebaseCloudMessaging extends FirebaseMessagingService {

    private SessionManager sessionManager;
    /**
     * Overwritten from each message's data map; viewNotif works from its own parameters rather
     * than these fields.
     */
    private String title, content, isLogout;

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        Log.e("hatab", "Token: " + s);
        sessionManager = new SessionManager(this);
        // Only a flag is stored; the token itself goes to the log, not to the session.
        sessionManager.SetValue("refresh_token", true);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        sessionManager = new SessionManager(this);


        title = remoteMessage.getData().get("title");
        content = remoteMessage.getData().get("message");
        isLogout = remoteMessage.getData().get("isLogout");

        // trim rejects whitespace-only values, so a message with a blank title or body shows no
        // notification but can still trigger the logout below.
        if (title != null && content != null && !title.trim().isEmpty() && !content.trim().isEmpty())
            viewNotif(title, content);

        if (isLogout != null && isLogout.equals("1")) {
            // Called before Common.setting is changed; the modified settings are then serialized
            // back with Gson under the setting key.
            Functions.settingNullControl(getApplicationContext());
            Common.setting.autoLogin = false;
            sessionManager.SetValue("setting", Common.gson.toJson(Common.setting));
            sessionManager.SetValue("userId", "");
            sessionManager.SetValue("user_data", "");
            sessionManager.SetValue("user", "");
            Intent intent = new Intent(getApplicationContext(), Services.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            stopService(intent);
            // Ends the app's own process right after the session is cleared, so the next launch
            // starts with auto-login off and no user data.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    public void viewNotif(String title, String content) {
        Intent activityIntent = new Intent(getApplicationContext(), SplashActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent activityPendingIntent;
        // FLAG_IMMUTABLE exists only from API 23, and newer Android versions require a mutability
        // flag. Request code 1 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activityPendingIntent = PendingIntent.getActivity(this, 1, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            activityPendingIntent = PendingIntent.getActivity(this, 1, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        @SuppressLint("LongLogTag") final NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only on first use and reused afterwards, so its name and high
            // importance are fixed from the first notification on.
            NotificationChannel notificationChannel = nm.getNotificationChannel("FCM Bildirim");
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                notificationChannel = new NotificationChannel("FCM Bildirim", "FCM Bildirimler", importance);
                notificationChannel.setDescription("Ana Bildirim Kanalı");
                nm.createNotificationChannel(notificationChannel);
            }

            notificationBuilder = new NotificationCompat.Builder(this, "FCM Bildirim");
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(content);
            notificationBuilder.setVibrate(new long[]{500, 100, 500});
            notificationBuilder.setSmallIcon(R.drawable.main_logo);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(activityPendingIntent);
        } else {

            // Before Android 8 there are no channels, so priority HIGH is set on the builder
            // instead.
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(content);
            notificationBuilder.setVibrate(new long[]{500, 100, 500});
            notificationBuilder.setSmallIcon(R.drawable.main_logo);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(activityPendingIntent);

            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        // Vibrate and notify share one try, so an exception from the vibrator also skips posting
        // the notification; errors are only logged.
        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(500L);
            }

            // IDs are random in 0 to 99, so a new notification replaces an earlier one only when
            // their IDs match.
            nm.notify(new Random().nextInt(100), notificationBuilder.build());
        } catch (Exception err2) {
            Log.e("hatab", err2.toString());
        }
    }
}
