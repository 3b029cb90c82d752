/*
 * Lets the user turn the app's GPS location setting on or off and shows its state next to the
 * device's GPS provider state and a list of stored last locations. Clicking the switch ends in
 * applySwitchState, which saves the setting to Common.setting and SessionManager, restarts the
 * activity's service when the value changed, and refreshes the labels through statusControl. On
 * Android Q and above, missing permissions are requested first with request code 77, and
 * onRequestPermissionsResult then calls applySwitchState. The fragment registers itself with
 * Services.setGpsMotions so setStatus can update the labels, and it unregisters in onDestroyView.
 */
package com.quaralia.halipratik.fragment;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.interfaces.IGpsMotions;
import com.quaralia.halipratik.service.Services;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * *************************************
 * <p>
 * MCU-1
 * MCU-2
 * <p>
 * <p>
 * MCU-1. Bu fragment, kullanıcının GPS özelliğini yönettiği ekrana
 * karşılık gelmektedir.
 * GPS ayarının açık veya kapalı olup olmadığına karar verilir.
 * <p>
 * MCU-2. Bu fragment konumun tespit edildiği bir ekrana karşılık gelmektedir.
 * <p>
 * *****************************************
 */

public class GpsLocationMotionFragment extends Fragment implements IGpsMotions {

    private View rootView;
    private MenuActivity activity;
    private SessionManager sessionManager;

    private TextView gpsLB;
    private TextView gpsStatus;
    private TextView appSettingLB;
    private TextView statusLB;
    private TextView serviceTimeLB;
    private LinearLayout gpsLastLocationList;
    private FloatingActionButton refreshBtn;
    private SwitchCompat gpsLocationSwitch;

    private boolean firstGpsControl;
    private boolean changeGpsControl;

    /**
     * Holds fine, coarse and background location. The checks that use this array run only on
     * Android Q (API 29) and above, the level where background location became a separate
     * permission.
     */
    public static final String[] GPS_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast means this fragment can only be hosted by MenuActivity. Its action bar and
        // hideMenus are set up before any view is bound.
        activity = (MenuActivity) getActivity();
        activity.getSupportActionBar().setTitle(Common.resources.getString(R.string.gps_motion));
        activity.getSupportActionBar().setSubtitle("");
        activity.hideMenus();

        sessionManager = new SessionManager(activity);

        rootView = inflater.inflate(R.layout.gps_location_motion_fragment, container, false);
        gpsLB = rootView.findViewById(R.id.gpsLB);
        gpsStatus = rootView.findViewById(R.id.gpsStatus);
        appSettingLB = rootView.findViewById(R.id.appSettingLB);
        statusLB = rootView.findViewById(R.id.statusLB);
        serviceTimeLB = rootView.findViewById(R.id.serviceTimeLB);

        //MCU-1
        gpsLocationSwitch = rootView.findViewById(R.id.gpsLocationSwitch);
        // The switch starts from the in-memory setting, not from the session value, so
        // Common.setting must already be loaded when this view is created.
        gpsLocationSwitch.setChecked(Common.setting.gpsLocation);

        // Both flags start from the stored setting. firstGpsControl holds the value the service
        // last ran with, so applySwitchState restarts the service only when the switch really
        // changes it.
        firstGpsControl = gpsLocationSwitch.isChecked();
        changeGpsControl = gpsLocationSwitch.isChecked();
        // The switch has already toggled by the time onClick runs. When permissions are missing,
        // the new state is stored only later, when onRequestPermissionsResult calls
        // applySwitchState.
        gpsLocationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!EasyPermissions.hasPermissions(activity, GPS_PERMISSIONS)) {
                        //There is not permissions, it is going to get permissions
                        requestPermissions(GPS_PERMISSIONS, 77);
                    } else {
                        applySwitchState();
                    }
                } else {
                    applySwitchState();
                }
            }
        });

        serviceTimeLB.setText(sessionManager.GetValue("gps_service_time"));
        gpsLastLocationList = rootView.findViewById(R.id.gpsLastLocationList);

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // showMessage is true only on this first check, so Functions.openLoc runs when the view is
        // created but not on resume or after a switch change.
        statusControl(statusOfGPS, true);

        // GPS'in ölçümleri için hazır hale getiriliyor.
        Services.setGpsMotions(this);

        //Last Location List
        update();

        refreshBtn = rootView.findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment registers again before reloading, so status callbacks reach it even
                // if the registration was cleared while the view stayed up.
                Services.setGpsMotions(GpsLocationMotionFragment.this);
                update();
            }
        });

        // The request uses the same code 77 as the switch, so its result also runs
        // applySwitchState and saves whatever the switch shows at that moment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!EasyPermissions.hasPermissions(activity, GPS_PERMISSIONS)) {
                //There is not permissions, it is going to get permissions
                requestPermissions(GPS_PERMISSIONS, 77);
            }
        }

        return rootView;
    }

    /**
     * Example: the setting is off and the user turns the switch on. changeGpsControl becomes true
     * and differs from firstGpsControl (false), so the service restarts and firstGpsControl
     * becomes true. A second tap back to off restarts it again. Tapping twice before a result
     * arrives leaves the value unchanged, so nothing restarts.
     */
    private void applySwitchState() {
        if (gpsLocationSwitch != null)
            changeGpsControl = gpsLocationSwitch.isChecked();
        else
            changeGpsControl = false;

        Common.setting.gpsLocation = changeGpsControl;
        sessionManager.SetValue("gpsLocationEnable", Boolean.toString(changeGpsControl));

        // The whole setting object is stored again as JSON under "setting", in addition to the
        // separate "gpsLocationEnable" string, so both stored forms match the in-memory value.
        String settingJSON = Common.gson.toJson(Common.setting);
        sessionManager.SetValue("setting", settingJSON);

        if (firstGpsControl != changeGpsControl) {
            if (activity != null) {
                activity.restartService();

                // firstGpsControl moves forward only when a restart was actually issued, so a
                // restart skipped for lack of an activity stays pending for the next change.
                firstGpsControl = changeGpsControl;
            }
        }

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        statusControl(statusOfGPS, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // applySwitchState runs whatever grantResults holds, so the switch state is stored even
        // when the permissions were denied.
        if (requestCode == 77) {
            applySwitchState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reading the provider again here updates the labels after the user comes back, for
        // example from the system location settings. No message is shown.
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        statusControl(statusOfGPS, false);
    }

    /**
     * status is the GPS provider state. The app setting line reads Common.setting.gpsLocation
     * instead, and the service counts as running only when both are on. setChecked does not fire
     * the switch's OnClickListener, so syncing the switch here cannot loop back into
     * applySwitchState.
     */
    private void statusControl(boolean status, boolean showMessage) {
        // Nothing is updated until onCreateView has bound these labels, so a status callback that
        // arrives earlier changes nothing.
        if (gpsStatus != null && statusLB != null) {
            if (Common.setting.gpsLocation) {
                appSettingLB.setText("Açık");
                gpsLocationSwitch.setChecked(true);
                appSettingLB.setTextColor(Common.resources.getColor(R.color.colorGreen));
            } else {
                gpsLocationSwitch.setChecked(false);
                appSettingLB.setText("Kapalı");
                appSettingLB.setTextColor(Common.resources.getColor(R.color.colorRed));
            }

            if (status) {
                gpsStatus.setText("Açık");
                gpsStatus.setTextColor(Common.resources.getColor(R.color.colorGreen));
            } else {
                gpsStatus.setTextColor(Common.resources.getColor(R.color.colorRed));
                gpsStatus.setText("Kapalı");
            }

            if (status && Common.setting.gpsLocation) {
                statusLB.setText("Servis çalışıyor");
                statusLB.setTextColor(Common.resources.getColor(R.color.colorGreen));
            } else {
                statusLB.setText("Servis çalışmıyor");
                statusLB.setTextColor(Common.resources.getColor(R.color.colorRed));
            }

            if (showMessage)
                Functions.openLoc(false, activity);

            serviceTimeLB.setText(sessionManager.GetValue("gps_service_time"));
        }
    }

    /**
     * Reads "gps_last_location" as a JSON array of strings and rebuilds the list from it. A
     * missing value, an empty string or the literal text "null" shows the not-found toast and
     * leaves the list empty.
     */
    private void update() {
        serviceTimeLB.setText(sessionManager.GetValue("gps_service_time"));

        // Liste varsa sil
        if (gpsLastLocationList != null && gpsLastLocationList.getChildCount() > 0)
            gpsLastLocationList.removeAllViews();

        //Ekrana gps konumlarını listele
        String lastLocationGson = sessionManager.GetValue("gps_last_location");

        //MCU-2
        if (lastLocationGson != null && !lastLocationGson.equals("") && !lastLocationGson.equals("null")) {
            List<String> list = Arrays.asList(Common.gson.fromJson(lastLocationGson, String[].class));
            if (list != null && !list.isEmpty()) {
                Toast.makeText(activity, "Konum listesi getirildi.", Toast.LENGTH_SHORT).show();
            }

            // The loop runs backwards, so the last stored entry is shown first. For example,
            // ["a","b","c"] is listed as c, b, a.
            for (int i = list.size() - 1; i >= 0; i--)
                gpsLastLocationList.addView(new GpsLocationsListItem(activity, list.get(i)));

        } else {
            Toast.makeText(activity, Common.resources.getString(R.string.gps_last_location_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void foundLocation(Location location) {

    }

    /**
     * Code 0 shows the GPS provider as on and code 1 as off, and both ask statusControl to show
     * its message. Any other code is ignored.
     */
    @Override
    public void setStatus(int status) {
        switch (status) {
            case 0:
                statusControl(true, true);
                break;
            case 1:
                statusControl(false, true);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Registration is cleared before the view goes away, so Services is no longer pointing at
        // this fragment once its labels are gone.
        Services.setGpsMotions(null);
        super.onDestroyView();
    }
}
