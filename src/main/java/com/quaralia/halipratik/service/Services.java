package com.quaralia.halipratik.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.SplashActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.interfaces.IGpsMotions;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Foreground service that stays up while call tracking or GPS tracking is on. For calls it
 * registers PhoneReceiver and starts PhoneService; for GPS it keeps location updates running and
 * starts LocationService every GPS_PERIOD to upload the last fix.
 */
public class Services extends Service implements LocationListener {
    private static final int NOTIFICATION_ID = 998;
    private static final String NOTIFICATION_CHANNEL_ID = "app_services";
    /**
     * Time between two LocationService uploads.
     */
    private static final long GPS_PERIOD = 5 * 60 * 1000;

    private static boolean starting = false;
    private static IGpsMotions gpsMotions = null;
    private static LocationManager locationManager = null;

    private PhoneReceiver phoneReceiver = null;
    private Handler handler = null;
    private final Runnable locationTask = new Runnable() {
        @Override
        public void run() {
            startService(new Intent(Services.this, LocationService.class));
            handler.postDelayed(this, GPS_PERIOD);
        }
    };

    public static boolean isStarting() {
        return starting;
    }

    /**
     * The GPS screen registers itself here to hear about provider changes; null unregisters.
     */
    public static void setGpsMotions(IGpsMotions motions) {
        gpsMotions = motions;
    }

    /**
     * Null while GPS tracking is not running.
     */
    public static LocationManager getLocationManager() {
        return locationManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        starting = true;
        showNotification();

        Functions.settingNullControl(this);

        if (Common.setting.incomingCall || Common.setting.goingCall) {
            phoneReceiver = new PhoneReceiver();
            IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(phoneReceiver, filter, Context.RECEIVER_EXPORTED);
            else
                registerReceiver(phoneReceiver, filter);
            startService(new Intent(this, PhoneService.class));
        }

        if (Common.setting.gpsLocation)
            startGps();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    private void showNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent nextIntent = new Intent(this, SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, nextIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.main_logo)
                .setContentTitle("Servis Çalışıyor")
                .setContentText(getResources().getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingIntent)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "app_services", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Needs a location permission; without one GPS tracking stays off. The start time is shown on
     * the GPS screen ("gps_service_time").
     */
    @SuppressLint("MissingPermission")
    private void startGps() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_PERIOD, 0, this, Looper.getMainLooper());

        new SessionManager(this).SetValue("gps_service_time",
                new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(Calendar.getInstance().getTime()));

        handler = new Handler(Looper.getMainLooper());
        handler.post(locationTask);
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        if (gpsMotions != null)
            gpsMotions.foundLocation(location);
    }

    /**
     * 0 = GPS turned on, 1 = turned off (GpsLocationMotionFragment.setStatus).
     */
    @Override
    public void onProviderEnabled(@NonNull String provider) {
        if (gpsMotions != null)
            gpsMotions.setStatus(0);
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        if (gpsMotions != null)
            gpsMotions.setStatus(1);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onDestroy() {
        starting = false;
        if (handler != null)
            handler.removeCallbacks(locationTask);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
            stopService(new Intent(this, PhoneService.class));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            stopForeground(STOP_FOREGROUND_REMOVE);
        else
            stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
