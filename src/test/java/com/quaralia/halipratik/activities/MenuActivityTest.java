/*
 * Tests the main menu opened from SplashActivity with a saved login: the services started for call
 * tracking, the drawer header, each home tile's fragment, the offline cover, and the exit prompt.
 * It also covers logout, which clears the push registration and saved login, and the comment
 * screen, including after restore and on a server error. The public static helpers openMenu,
 * shown, drawer and terminal are reused elsewhere; shown and drawer idle the main looper so
 * fragment transactions are committed before anything is read.
 */
package com.quaralia.halipratik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.Screens;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.common.Setting;
import com.quaralia.halipratik.fragment.AboutUsFragment;
import com.quaralia.halipratik.fragment.MainFragment;
import com.quaralia.halipratik.service.ApiUtils;
import com.quaralia.halipratik.service.PhoneService;
import com.quaralia.halipratik.service.RetrofitClient;
import com.quaralia.halipratik.service.Services;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** J4 main menu, J5 log out, J10 comment: from the launcher through MenuActivity against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    /**
     * Set anew in setUp for each test; session reads and writes the stored values that logout must
     * clear.
     */
    private Application app;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
        app = RuntimeEnvironment.getApplication();
        session = new SessionManager(app);
        // Saves a login so the splash screen goes straight on to MenuActivity.
        TestSupport.signIn(app);
    }

    /** The launcher with the saved login opens MenuActivity; that activity, created. */
    public static MenuActivity openMenu() {
        // Screens.next creates the activity the splash screen started, so the result is a live
        // menu.
        MenuActivity menu = Screens.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MenuActivity.class);
        TestSupport.idle();
        shadowOf(menu).clearNextStartedActivities(); // the system prompts it asks for (overlay, battery)
        return menu;
    }

    /**
     * Idles first so pending fragment transactions are committed before reading the container.
     */
    public static Fragment shown(MenuActivity menu) {
        TestSupport.idle();
        return menu.getSupportFragmentManager().findFragmentById(R.id.fragment_contain);
    }

    /**
     * performIdentifierAction runs the drawer item's handler as a tap would.
     */
    public static void drawer(MenuActivity menu, int item) {
        NavigationView nav = menu.findViewById(R.id.navigationView);
        nav.getMenu().performIdentifierAction(item, 0);
        TestSupport.idle();
    }

    @Test
    public void menuShowsHeaderTilesOptionsAndAsksBeforeExit() {
        // With overlay drawing allowed, the menu starts Services, and Services in turn starts
        // PhoneService.
        ShadowSettings.setCanDrawOverlays(true);
        MenuActivity menu = openMenu();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("call tracking is on: the menu starts the services", Services.class.getName(), started.getComponent().getClassName());
        ServiceController<Services> services = Robolectric.buildService(Services.class, started).create().startCommand(0, 1);
        assertTrue(Services.isStarting());
        assertEquals(PhoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        services.destroy();
        View header = ((NavigationView) menu.findViewById(R.id.navigationView)).getHeaderView(0);
        assertEquals("Pırıl Halı Yıkama", ((TextView) header.findViewById(R.id.companyName)).getText().toString());
        assertEquals("101", ((TextView) header.findViewById(R.id.terminalNo)).getText().toString());
        assertTrue(shown(menu) instanceof MainFragment);

        // The options item shows AboutUsFragment; the drawer's main entry goes back to
        // MainFragment.
        Menu options = shadowOf(menu).getOptionsMenu();
        menu.onOptionsItemSelected(options.findItem(R.id.mAboutUs));
        assertTrue(shown(menu) instanceof AboutUsFragment);
        drawer(menu, R.id.mMain);
        assertTrue(shown(menu) instanceof MainFragment);
        // Parallel arrays: tile i must show the fragment whose simple name is screens[i], and back
        // must return to MainFragment each time.
        int[] tiles = {R.id.allOrder, R.id.ratedProcess, R.id.customers, R.id.callHistory, R.id.dailyReport,
                R.id.deliveryCheck, R.id.orderSorting, R.id.updateOrderPictures};
        String[] screens = {"AllOrdersFragment", "RatedProcessFragment", "CustomerSearchFragment", "CallHistoryFragment",
                "DailyReportFragment", "CheckForDeliveryFragment", "OrderSortFragment", "OrdersCarpetsPicturesUpdateFragmentI"};
        for (int i = 0; i < tiles.length; i++) {
            shown(menu).getView().findViewById(tiles[i]).performClick();
            assertEquals(screens[i], shown(menu).getClass().getSimpleName());
            menu.onBackPressed();
            assertTrue(shown(menu) instanceof MainFragment);
        }

        // Both Wi-Fi and mobile are marked disconnected before the broadcast, so the menu sees no
        // network, shows connectDisable and hides the drawer; bringing back Wi-Fi alone hides the
        // cover again.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.connectDisable).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.drawer_layout).getVisibility());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle();
        assertEquals(View.GONE, menu.findViewById(R.id.connectDisable).getVisibility());

        // Back on the home screen asks with exit_msg first; after the positive answer the dialog
        // is closed and the menu has not finished.
        menu.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(menu.getString(R.string.exit_msg), ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(exit.isShowing());
        assertFalse(menu.isFinishing());
    }

    /** Recreated from its saved state (as after a rotation), the menu shows one home screen, not a second over it. */
    @Test
    public void recreatedMenuKeepsOneHomeScreen() {
        MenuActivity menu = Screens.recreate(openMenu());
        assertEquals(1, menu.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainFragment).count());
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> terminal(String posid) {
        for (Object row : (List<Object>) backend.Backend.data().get("terminals"))
            if (posid.equals(((Map<String, Object>) row).get("posid"))) return (Map<String, Object>) row;
        throw new AssertionError("no terminal " + posid);
    }

    @Test
    public void logoutUnregistersPushAndClearsTheLogin() {
        // The same token is stored on terminal 101 and in the session, so logout has a
        // registration to clear.
        String token = shadows.ShadowFirebaseMessaging.token();
        terminal("101").put("playerid", token);
        session.SetValue("playerId", token);
        MenuActivity menu = openMenu();

        drawer(menu, R.id.mLogout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.logout_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button confirms this dialog; the awaits wait for the terminal's playerid to
        // become empty and for the confirmation toast.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.await(() -> "".equals(terminal("101").get("playerid")));
        TestSupport.await(() -> "Bu cihazın bildirim kaydı silindi.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Logout empties the saved user and turns autoLogin off in the saved settings.
        assertEquals("", session.GetValue("user"));
        assertFalse(Common.gson.fromJson(session.GetValue("setting"), Setting.class).autoLogin);
        assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
        // Clearing the in-memory settings makes a new splash screen read the stored ones, which
        // now send it to MainActivity instead of the menu.
        Common.setting = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** push.aspx answers the logout with an error status: no message to show, the logout goes on. */
    @Test
    public void logoutGoesOnWhenPushAnswersAnError() {
        // A token is saved so logout calls push.aspx, which is set to answer 500.
        session.SetValue("playerId", shadows.ShadowFirebaseMessaging.token());
        backend.Backend.fail("/supplier/design/android/push.aspx", 500);
        MenuActivity menu = openMenu();
        drawer(menu, R.id.mLogout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) RetrofitClient.getClient(ApiUtils.BASE_URL).callFactory()).dispatcher();
        // Waits for every request to end before checking that no toast appeared and that
        // MainActivity was still started.
        TestSupport.await(() -> calls.runningCallsCount() == 0);
        TestSupport.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commentIsSentOnlyWithTextAndPhone() {
        MenuActivity menu = openMenu();
        drawer(menu, R.id.mComments);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        EditText comment = activity.findViewById(R.id.commentEdit), phone = activity.findViewById(R.id.phoneNumberEdit);
        View send = activity.findViewById(R.id.sendBtn);
        List<?> comments = (List<?>) backend.Backend.data().get("comments");

        // Neither field is filled on the first send, and only the comment on the second; neither
        // reaches the backend.
        send.performClick();
        comment.setText("Fiş yazıcısı bazen kağıt atlıyor");
        // "Fiş yazıcısı bazen kağıt atlıyor" is 3+1+8+1+5+1+5+1+7 = 32 characters.
        assertEquals("32/200", ((TextView) activity.findViewById(R.id.commentInputCountView)).getText().toString());
        send.performClick();
        TestSupport.idle();
        // The button stays enabled, so the refused sends do not lock it.
        assertTrue("an empty field is not sent", send.isEnabled());
        assertTrue(comments.isEmpty());

        phone.setText("05321112233");
        send.performClick();
        TestSupport.await(activity::isFinishing);
        assertEquals("Görüşünüz için teşekkür ederiz.", ShadowToast.getTextOfLatestToast());
        Map<?, ?> sent = (Map<?, ?>) comments.get(0);
        // The comment and the phone reach the server as one value joined by a semicolon, sent with
        // user id 501.
        assertEquals("Fiş yazıcısı bazen kağıt atlıyor;05321112233", sent.get("comment"));
        assertEquals("501", sent.get("userid"));
    }

    /** The comment screen restored with no user in memory still sends; an error status lets the user send again. */
    @Test
    public void commentAfterRestoreAndServerError() {
        MenuActivity menu = openMenu();
        drawer(menu, R.id.mComments);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // A null user stands for a screen restored after the process was killed; the send must
        // still work without it.
        Common.user = null;                                               // the process was restored on this screen
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.commentEdit)).setText("Fiş yazıcısı bazen kağıt atlıyor");
        ((EditText) activity.findViewById(R.id.phoneNumberEdit)).setText("05321112233");
        backend.Backend.fail("/supplier/design/android/comment.aspx", 500);
        View send = activity.findViewById(R.id.sendBtn);
        send.performClick();
        // The button comes back enabled after the 500 answer, with the service_error_message toast
        // shown and the screen left open.
        TestSupport.await(send::isEnabled);
        assertEquals(activity.getString(R.string.service_error_message), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
