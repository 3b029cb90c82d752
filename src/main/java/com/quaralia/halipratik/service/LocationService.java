/*
 * A started service that, when the stored Setting enables gpsLocation and a location permission is
 * granted, reads the last known GPS fix. It posts that fix through Common.restService.gpsTracker
 * for the current user's postId and then stops itself. Each reply or failure becomes a
 * time-stamped line appended to a history of at most ten entries, kept as JSON under
 * gps_last_location in SessionManager. A successful post also shows a notification. With no user
 * in memory or in the session, or no postId, it hands over to Functions.errorGoLogin.
 */
package com.quaralia.halipratik.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.common.Setting;
import com.quaralia.halipratik.models.GpsResponse;
import com.quaralia.halipratik.models.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationService extends Service {
    private NotificationManager notificationManager;
    /**
     * A 24-hour pattern, for example 14:05:09, used both for the notification line and for the
     * history timestamps.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

    private SessionManager sessionManager;
    private Setting setting;

    private Notification notification;

    /**
     * Stays null when permission is missing, which makes readLastKnownLocation do nothing.
     */
    private LocationManager locationManager;

    private Resources resources;


    @Override
    public void onCreate() {
        super.onCreate();
        this.resources = getResources();
        this.sessionManager = new SessionManager(this);

        Log.i("LocationService", "Started Location Service");

        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // An empty stored value gives a default Setting; otherwise the stored JSON is parsed with
        // Gson.
        String setting = this.sessionManager.GetValue("setting");
        if (setting.equals("")){
            this.setting = new Setting();
        } else {
            this.setting = Common.gson.fromJson(setting, Setting.class);
        }

        if (this.setting.gpsLocation){
            location();
        }
    }

    private void location() {
        // Either fine or coarse permission is enough to continue; with neither, the method returns
        // before any location work.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager = Services.getLocationManager();
        // Reads a cached fix only and requests no updates, so a device with no stored GPS fix
        // sends nothing.
        readLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    @SuppressLint("MissingPermission")
    private void readLastKnownLocation(String provider){
        if (locationManager != null){
            Location mLastKnownLocation = locationManager.getLastKnownLocation(provider);
            if (mLastKnownLocation != null){
                locationUpdate(mLastKnownLocation);
            }
            // Called right after the request is queued, without waiting for the reply; the
            // callback in locationUpdate handles the reply.
            stopSelf();
        }
    }

    /**
     * The channel id string and the notification id both come from 50006, so each new notification
     * replaces the previous one. The millisecond time is shown in HH:mm:ss form.
     */
    private void addNotification(long millsecond) {
        this.notification = new NotificationCompat.Builder(this, Integer.toString(50006))
                .setSmallIcon(R.drawable.main_logo)
                .setContentTitle("Konum Bulundu.")
                .setContentText(this.resources.getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.InboxStyle()
                            .addLine("Saat: " + simpleDateFormat.format(millsecond))
                )
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();

        notification.priority = Notification.PRIORITY_HIGH;

        // oreo notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O onward, the channel's minimum importance with no sound, lights or
            // vibration governs the notification. Creating a channel with an id that already
            // exists is allowed.
            NotificationChannel notificationChannel = new NotificationChannel(Integer.toString(50006), "location_found", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setDescription("");
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);

            this.notificationManager.createNotificationChannel(notificationChannel);
        }

        this.notificationManager.notify(50006, this.notification);
    }

    private void locationUpdate(Location location){
        if (location != null){
            // The history is a JSON array of strings. An empty value, or the literal null that
            // Gson writes for a null value, starts a fresh list.
            String last_locations = sessionManager.GetValue("gps_last_location");
            List<String> locationList;

            if (last_locations == null || last_locations.equals("") || last_locations.equals("null")){
                locationList = new ArrayList<>();
            } else {
                String[] lastLocations = Common.gson.fromJson(last_locations, String[].class);
                locationList = new ArrayList<>(Arrays.asList(lastLocations));
                // Drops the oldest entry before one is added, so the list never passes ten: 10
                // stored entries become 9, then 10 after the new line. Nothing is saved unless the
                // callback adds a line.
                if (locationList.size() >= 10){
                    locationList.remove(0);
                }
            }

            // Restores the user from the session when it is not in memory; with no stored user,
            // the service sends the user to login and stops.
            if (Common.user == null){
                String user = this.sessionManager.GetValue("user");
                if (user.equals("")){
                    Functions.errorGoLogin(LocationService.this);
                    stopSelf();
                    return;
                } else {
                    Common.user = Common.gson.fromJson(user, User.class);
                }
            }

            // postId is sent as terminalno, so a user without one reports no location.
            if (Common.user != null && Common.user.postId != null){
                // The request runs asynchronously; the callbacks below capture locationList and
                // location and save the updated history.
                Common.restService.gpsTracker(Common.user.postId,Double.toString(location.getLatitude()),Double.toString(location.getLongitude())).enqueue(new Callback<GpsResponse>() {
                    @Override
                    public void onResponse(Call<GpsResponse> call, Response<GpsResponse> response) {
                        // A result of 0 marks success: a line with the time and coordinates is
                        // appended, the notification is shown and the history is saved.
                        if (response.body() != null && response.body().result == 0){
                            Calendar calendar = Calendar.getInstance();

                            String time = simpleDateFormat.format(calendar.getTime());

                            String yourLocation = "Enlem: " + location.getLatitude() + "\nBoylam: " + location.getLongitude();
                            locationList.add("Saat: " + time + "#" + yourLocation);

                            String locationJson = Common.gson.toJson(locationList);

                            addNotification(calendar.getTimeInMillis());

                            sessionManager.SetValue("gps_last_location", locationJson);
                        } else {
                            // Any other result is recorded only when the body carries a message;
                            // otherwise no line is added and nothing is saved.
                            if (response.body() != null && response.body().message != null){
                                Calendar calendar = Calendar.getInstance();

                                String time = "Saat: " + simpleDateFormat.format(calendar.getTime());
                                locationList.add(time + "#" + response.body().message);

                                String locationJson = Common.gson.toJson(locationList);
                                sessionManager.SetValue("gps_last_location", locationJson);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GpsResponse> call, Throwable t) {
                        Calendar calendar = Calendar.getInstance();

                        String time = "Saat: " + simpleDateFormat.format(calendar.getTime());
                        // Checked first, so a missing connection is recorded with a fixed text
                        // instead of the exception message.
                        if (!internetStatus()){
                            locationList.add(time + "#İnternet bağlantınız yok");

                            String locationJson = Common.gson.toJson(locationList);
                            sessionManager.SetValue("gps_last_location", locationJson);
                            return;
                        }

                        if (t.getMessage() != null) {
                            // Error messages naming the API host are replaced with the generic
                            // service error string; a null message records nothing.
                            if (t.getMessage().contains("www.service-host.example")) {
                                locationList.add(time + "#" + getResources().getString(R.string.service_error_message));
                            } else {
                                locationList.add(time + "#" + t.getMessage());
                            }

                            String locationJson = Common.gson.toJson(locationList);
                            sessionManager.SetValue("gps_last_location", locationJson);
                        }
                    }
                });
            } else {
                Functions.errorGoLogin(LocationService.this);
            }
        }
    }

    private boolean internetStatus(){
        final ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfoWifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo netInfoMobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A network type the device lacks is reported as null
        return (netInfoWifi != null && netInfoWifi.isConnected()) || (netInfoMobile != null && netInfoMobile.isConnected());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }
}
