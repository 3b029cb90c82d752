package com.quaralia.halipratik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.Screens;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.CreateCustomerActivity;
import com.quaralia.halipratik.activities.CreateOrderActivity;
import com.quaralia.halipratik.activities.MainActivity;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.activities.SplashActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.models.Customer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * J32 caller ID: MenuActivity starts Services (PhoneService, PhoneReceiver) once the overlay
 * permission is granted in the settings it opens; a PHONE_STATE broadcast opens PhoneOverlay with
 * CallerID.aspx's answer. Robolectric only records service starts, so each is created here as the
 * system would.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneOverlayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<? extends Service>> running = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MenuActivity menu = Screens.menu();
        // without the overlay permission the menu opens its settings; the services start once it is granted there
        ShadowActivity.IntentForResult settings = shadowOf(menu).getNextStartedActivityForResult();
        while (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(settings.intent.getAction()))
            settings = shadowOf(menu).getNextStartedActivityForResult();   // past the battery-exemption request
        assertNull(shadowOf(app).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(menu).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        start(Services.class);
        start(PhoneService.class);
    }

    @After
    public void tearDown() {
        for (int i = running.size() - 1; i >= 0; i--) running.get(i).destroy();
    }

    /** Creates and starts the service whose start was recorded last, after checking its class. */
    private <T extends Service> T start(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        running.add(controller);
        return controller.get();
    }

    private void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        TestSupport.idle();
    }

    /** The caller-ID window once CallerID.aspx has answered (the phone line shows the answer's number). */
    private View window(String expectedName) {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        TestSupport.await(() -> !wm.getViews().isEmpty() && ((TextView) last(wm).findViewById(R.id.customer)).getText().toString().equals(expectedName));
        return last(wm);
    }

    private static View last(ShadowWindowManagerImpl wm) {
        return wm.getViews().get(wm.getViews().size() - 1);
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private Notification callNotification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private boolean keyguardEnabled() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard.newKeyguardLock("test"))).isEnabled();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastCall() {
        List<Object> calls = (List<Object>) backend.Backend.data().get("callerHistory");
        return (Map<String, Object>) calls.get(calls.size() - 1);
    }

    @Test
    public void ringingKnownCallerShowsTheCustomerAndOpensANewOrder() {
        Notification status = callNotification(999);
        assertEquals(SplashActivity.class.getName(), shadowOf(status.contentIntent).getSavedIntent().getComponent().getClassName());

        int id = PhoneService.CALL_NOTIFICATION_ID;
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "05321234567");
        start(PhoneOverlay.class);
        View window = window("Ayşe Yılmaz");
        assertEquals("Atatürk Bulvarı No:45 D:3, Kızılay Mah., Çankaya/Ankara", text(window, R.id.addressView));
        assertTrue(text(window, R.id.orderDetail).startsWith("Sipariş 5004 (Veresiye)"));
        assertTrue(text(window, R.id.orderDetail).endsWith("Borç: 265.00 TL"));
        assertEquals(View.VISIBLE, window.findViewById(R.id.openMapBtn).getVisibility());
        assertEquals("05321234567/0", lastCall().get("tel") + "/" + lastCall().get("out"));
        Notification call = callNotification(id);
        assertEquals("İsim:Ayşe Yılmaz", call.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
        assertEquals("Yeni siparis", call.actions[1].title.toString());

        window.findViewById(R.id.newOrderBtn).performClick();
        assertTrue("the closed window locks the device again", keyguardEnabled());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("open_new_order", open.getStringExtra("phone_service"));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, open).setup().get();
        assertNull("the call notification is cleared", callNotification(id));
        Customer customer = Common.gson.fromJson(Screens.started(menu, CreateOrderActivity.class).getStringExtra("customer"), Customer.class);
        assertEquals("201", customer.customerid);
    }

    @Test
    public void unknownCallerOffersANewCustomerAndSwitchesDecide() {
        int id = PhoneService.CALL_NOTIFICATION_ID;
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "05447776655");
        start(PhoneOverlay.class);
        View window = window("Kayıt yok");
        assertEquals(app.getString(R.string.new_create_customer), text(window, R.id.newOrderBtn));
        assertEquals(View.GONE, window.findViewById(R.id.customer).getVisibility());
        assertEquals("Numara:05447776655", callNotification(id).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
        window.findViewById(R.id.newOrderBtn).performClick();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("05447776655", Screens.started(menu, CreateCustomerActivity.class).getStringExtra("phone"));

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "05439876543");
        assertNull("outgoing calls are off by default", shadowOf(app).getNextStartedService());
        Common.setting.goingCall = true;
        Common.setting.incomingCall = false;
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "05439876543");
        assertNull("incoming switched off", shadowOf(app).getNextStartedService());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "05439876543");       // that call ends, then the user dials
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "05439876543");
        start(PhoneOverlay.class);
        window("Mehmet Öztürk");
        assertEquals("05439876543/1", lastCall().get("tel") + "/" + lastCall().get("out"));
        assertEquals("no call notification for outgoing calls", id + 1, PhoneService.CALL_NOTIFICATION_ID);
    }

    /** Both switches on: a tap before CallerID.aspx answers, answering the call, then a ring with no saved user. */
    @Test
    public void earlyTapAnsweredCallAndMissingUser() {
        Common.setting.goingCall = true;
        backend.Backend.fail("/supplier/design/android/callerid.aspx", 500);    // no answer: the window stays loading
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "05447776655");
        start(PhoneOverlay.class);
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        last(wm).findViewById(R.id.newOrderBtn).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("open_new_customer 05447776655", open.getStringExtra("phone_service") + " " + open.getStringExtra("phone_service_number"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "05447776655");
        assertNull("an answered call is no outgoing call", shadowOf(app).getNextStartedService());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "05447776655");

        new SessionManager(app).SetValue("user", "");
        Common.user = null;
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "05447776655");
        start(PhoneOverlay.class);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
