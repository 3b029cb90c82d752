/*
 * Drives GPS tracking end to end under Robolectric. setUp signs in, grants the location
 * permissions, enables both providers and feeds one fixed GPS fix, so every LocationService run
 * records the same latitude. The first test turns on the GPS screen's switch and starts Services
 * by hand from the intent it queued. runLocationService then creates the queued LocationService
 * and waits until the session's gps_last_location history changes, before the history and the
 * backend's gps rows are checked. The second test seeds a full ten-entry history and advances the
 * main looper five minutes to see a second report.
 */
package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.activities.SplashActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.common.Setting;
import com.quaralia.halipratik.service.LocationService;
import com.quaralia.halipratik.service.Services;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J40 GPS tracking: the GPS screen's switch runs Services, whose LocationService reports fixes to GpsTracker.aspx. */
@RunWith(RobolectricTestRunner.class)
public class GpsLocationMotionFragmentTest {
    private Application app;
    private SessionManager session;
    private LocationManager locationManager;
    /**
     * Set only once a test builds Services; tearDown destroys it so the next test does not inherit
     * a running service.
     */
    private ServiceController<Services> services;

    @Before
    public void setUp() throws Exception {
        // The backend is set up and reset before sign-in, so each test starts from the same
        // backend data.
        TestSupport.backend();
        backend.Backend.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        session = new SessionManager(app);
        // All three location permissions are granted up front, so no permission prompt interrupts
        // the switch or the service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A single fix at 39.93, 32.86 stamped with the current time; every history entry checked
        // later must contain the 39.93 latitude from it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.93);
        fix.setLongitude(32.86);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
    }

    @After
    public void tearDown() {
        if (services != null) services.destroy();
    }

    /** Runs the LocationService that Services started last, and waits for its history entry. */
    private void runLocationService(int entries) {
        // The history JSON is snapshotted here so the await below can detect that the service
        // wrote a new entry; a write that left the text unchanged would make the await time out.
        String before = session.GetValue("gps_last_location");
        // Services may queue other starts first, so the queue is drained until the LocationService
        // intent; if none is queued, started ends as null.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(LocationService.class.getName()))
            started = shadowOf(app).getNextStartedService();
        // Only create() is called, so the fix must be fetched and stored from creation alone.
        Robolectric.buildService(LocationService.class, started).create();
        TestSupport.await(() -> !session.GetValue("gps_last_location").equals(before));
        // entries is the expected history length after this run, and the newest entry sits last;
        // with entries 1 the check reads index 0.
        assertEquals(entries, history().size());
        assertTrue(history().get(entries - 1).contains("Enlem: 39.93"));
    }

    private List<String> history() {
        String json = session.GetValue("gps_last_location");
        // An empty stored value means no history yet and gives an empty list without parsing;
        // otherwise the JSON string array becomes an unmodifiable list.
        return json.isEmpty() ? new ArrayList<>() : List.of(Common.gson.fromJson(json, String[].class));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> gpsRows() {
        // The backend keeps the reported fixes under the gps key; the cast is unchecked because
        // data() holds values of mixed types.
        return (List<Object>) backend.Backend.data().get("gps");
    }

    @Test
    public void switchOnStartsTrackingThatReportsFixesAndGpsState() {
        // The app is launched through the splash screen, and the menu is built from the intent the
        // splash started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(menu).clickMenuItem(R.id.mGPSMotion);
        TestSupport.idle();
        TextView status = menu.findViewById(R.id.statusLB);
        // Before the switch is pressed, the screen shows the stopped-service text.
        assertEquals("Servis çalışmıyor", status.getText().toString());

        menu.findViewById(R.id.gpsLocationSwitch).performClick();
        // One click both updates the in-memory setting and persists gpsLocationEnable as the
        // string true.
        assertTrue(Common.setting.gpsLocation);
        assertEquals("true", session.GetValue("gpsLocationEnable"));
        assertEquals("Servis çalışıyor", status.getText().toString());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Services.class.getName(), started.getComponent().getClassName());
        // The row count is taken before the service starts, so the new row is read at index
        // before, whatever rows already exist.
        int before = gpsRows().size();
        // startCommand(0, 1) passes no flags and start id 1.
        services = Robolectric.buildService(Services.class, started).create().startCommand(0, 1);
        assertTrue(Services.isStarting());
        TestSupport.idle();
        runLocationService(1);
        // The new row carries the signed-in terminal 101 and the simulated latitude, compared
        // within 1e-9.
        Map<?, ?> row = (Map<?, ?>) gpsRows().get(before);
        assertEquals("101", row.get("terminal"));
        assertEquals(39.93, ((Number) row.get("lat")).doubleValue(), 1e-9);

        // Refresh rebuilds the list with one child per history entry, here one.
        menu.findViewById(R.id.refreshBtn).performClick();
        LinearLayout list = menu.findViewById(R.id.gpsLastLocationList);
        assertEquals(1, list.getChildCount());
        assertFalse(((TextView) menu.findViewById(R.id.serviceTimeLB)).getText().toString().isEmpty());

        // the service tells the screen when the GPS provider goes off
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The provider change only reaches the service and the screen after the looper is idled.
        TestSupport.idle();
        assertEquals("Kapalı", ((TextView) menu.findViewById(R.id.gpsStatus)).getText().toString());
        assertEquals("Servis çalışmıyor", status.getText().toString());
    }

    @Test
    public void historyKeepsTheLastTenAndTheServiceReportsEveryFiveMinutes() {
        List<String> old = new ArrayList<>();
        // Ten old entries, timed 08:00:00 to 08:09:00, fill the history to its limit.
        for (int i = 0; i < 10; i++) old.add("Saat: 08:0" + i + ":00#eski " + i);
        session.SetValue("gps_last_location", Common.gson.toJson(old));
        // The stored setting and Common.setting are both updated so the two copies agree that
        // tracking is on.
        Setting setting = Common.gson.fromJson(session.GetValue("setting"), Setting.class);
        setting.gpsLocation = true;
        session.SetValue("setting", Common.gson.toJson(setting));
        Common.setting = setting;

        // Built without an intent and without startCommand; only create runs.
        services = Robolectric.buildService(Services.class).create();
        TestSupport.idle();
        // With ten entries already stored, the new fix pushes out the oldest one: the length stays
        // 10 and 08:00 is dropped, leaving 08:01 first.
        runLocationService(10);
        assertEquals("Saat: 08:01:00#eski 1", history().get(0));

        // Advancing the main looper five minutes brings the next report; a second trim drops
        // 08:01, so 08:02 becomes first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        runLocationService(10);
        assertEquals("Saat: 08:02:00#eski 2", history().get(0));
    }
}
