/*
 * Covers launch, login and terminal choice: SplashActivity, MainActivity and MenuActivity run
 * under Robolectric against the stub backend. Each test resets the backend and clears the static
 * Common.setting and Common.user, then works through SessionManager values and the backend's users
 * and terminals data. The opened helper reads which activity a screen started. The login helper
 * fills the three fields and clicks the button, and loggedIn waits for the terminal layout. The
 * last two tests choose a terminal: one waits for the push token to reach the backend and goes
 * through the printer dialog, the other removes the terminal first and expects a return to login.
 */
package com.quaralia.halipratik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;


import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.common.Setting;
import com.quaralia.halipratik.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** J1 launch, J2 log in, J3 choose terminal: from the launcher through MainActivity against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
        // Common.setting and Common.user are static, so they are nulled here to keep values from
        // an earlier test in the same run out of this one.
        Common.setting = null;
        Common.user = null;
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** The class name of the activity that the given one started last, or null. */
    private static String opened(Activity activity) {
        // Reading the next started intent also consumes it; a screen that started nothing gives
        // null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launchWithoutSavedLoginOpensLogin() {
        assertEquals(MainActivity.class.getName(), opened(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    @Test
    public void launchWithSavedLoginOpensMenuAndRestoresUser() {
        Setting setting = new Setting();
        setting.autoLogin = true;
        session.SetValue("setting", Common.gson.toJson(setting));
        User user = new User();
        user.userid = "501";
        user.postId = "";
        session.SetValue("user", Common.gson.toJson(user));
        // A saved user with autoLogin but an empty postId still lands on the login screen.
        assertEquals("a user without terminal logs in again", MainActivity.class.getName(), opened(Robolectric.buildActivity(SplashActivity.class).setup().get()));

        user.postId = "7";
        session.SetValue("user", Common.gson.toJson(user));
        // Common.setting is nulled again before the second launch, as in setUp, so this launch
        // does not see what the first one left there.
        Common.setting = null;
        assertEquals(MenuActivity.class.getName(), opened(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        // The user is restored from the saved JSON, so the static user now carries postId "7".
        assertEquals("7", Common.user.postId);
    }

    private MainActivity login(String company, String user, String password) {
        // Each call builds a new MainActivity; the empty-field tests read only the latest toast
        // after each one.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.companyCode)).setText(company);
        ((EditText) activity.findViewById(R.id.userName)).setText(user);
        ((EditText) activity.findViewById(R.id.passwd)).setText(password);
        activity.findViewById(R.id.loginBtn).performClick();
        return activity;
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        Context context = RuntimeEnvironment.getApplication();
        // Each empty field gives its own toast, tried in order: company code, user name, password.
        login("", "ahmet", "1234");
        assertEquals(context.getString(R.string.company_code_empty), ShadowToast.getTextOfLatestToast());
        login("1001", "", "1234");
        assertEquals(context.getString(R.string.username_empty), ShadowToast.getTextOfLatestToast());
        login("1001", "ahmet", "");
        assertEquals(context.getString(R.string.passwd_empty), ShadowToast.getTextOfLatestToast());

        MainActivity activity = login("1001", "ahmet", "wrong");
        // The wrong-password reply comes back asynchronously, so the test waits for the toast and
        // then checks that the login layout is still showing.
        TestSupport.await(() -> "Kullanıcı adı veya şifre hatalı.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginLayout).getVisibility());
    }

    private MainActivity loggedIn() {
        MainActivity activity = login("1001", "ahmet", "1234");
        // The terminal layout becomes visible only after a successful login, so waiting for it
        // marks the end of login.
        TestSupport.await(() -> activity.findViewById(R.id.terminalLayout).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void loginListsTheUsersTerminals() {
        MainActivity activity = loggedIn();
        Spinner terminals = activity.findViewById(R.id.terminalsSpin);
        // The spinner lists exactly the terminals the backend gives user 501, with the first entry
        // shown as the id's string form.
        assertEquals(userTerminals("501").size(), terminals.getCount());
        assertEquals(String.valueOf(userTerminals("501").get(0)), terminals.getItemAtPosition(0));
        assertEquals("501", Common.user.userid);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> userTerminals(String userid) {
        for (Object row : (List<Object>) backend.Backend.data().get("users")) {
            Map<String, Object> user = (Map<String, Object>) row;
            // Ids are compared through String.valueOf because the backend data may hold them as
            // numbers.
            if (userid.equals(String.valueOf(user.get("userid")))) return (List<Object>) user.get("terminals");
        }
        throw new AssertionError("no user " + userid);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> terminal(String posid) {
        for (Object row : (List<Object>) backend.Backend.data().get("terminals")) {
            Map<String, Object> terminal = (Map<String, Object>) row;
            if (posid.equals(String.valueOf(terminal.get("posid")))) return terminal;
        }
        // Returns null when no terminal matches, which is the case refusedPushSendsBackToLogin
        // creates by removing it.
        return null;
    }

    @Test
    public void choosingATerminalRegistersPushAndAsksForThePrinterOnce() {
        MainActivity activity = loggedIn();
        String posid = String.valueOf(userTerminals("501").get(0));
        activity.findViewById(R.id.terminalsSelect).performClick();
        // String.valueOf of a missing playerid is "null", which is not empty, so the extra
        // non-null check is needed for the wait to end only once a token is stored.
        TestSupport.await(() -> !String.valueOf(terminal(posid).get("playerid")).isEmpty() && terminal(posid).get("playerid") != null);
        assertEquals(shadows.ShadowFirebaseMessaging.token(), terminal(posid).get("playerid"));
        // The chosen terminal's id is saved as postId in the user JSON kept by SessionManager.
        assertEquals(posid, Common.gson.fromJson(session.GetValue("user"), User.class).postId);

        Dialog printerChoice = ShadowDialog.getLatestDialog();
        assertNotNull(printerChoice);
        printerChoice.findViewById(R.id.closeDialog).performClick();
        // Closing the dialog before choosing a printer only shows a toast; after TSC is chosen,
        // closing stores "TSC" and starts SplashActivity.
        assertEquals("Bir Seçenek Seçiniz!", ShadowToast.getTextOfLatestToast());
        printerChoice.findViewById(R.id.cardTSC).performClick();
        printerChoice.findViewById(R.id.closeDialog).performClick();
        assertEquals("TSC", Common.setting.aracEtiketType);
        assertEquals(SplashActivity.class.getName(), opened(activity));

        Common.setting = null;
        // With the terminal now saved, the next launch goes straight to the menu.
        assertEquals(MenuActivity.class.getName(), opened(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    @Test
    public void refusedPushSendsBackToLogin() {
        session.SetValue("ilk_giris", 1);
        MainActivity activity = loggedIn();
        String posid = String.valueOf(userTerminals("501").get(0));
        ((List<?>) backend.Backend.data().get("terminals")).remove(terminal(posid));
        activity.findViewById(R.id.terminalsSelect).performClick();
        // The saved user becomes empty asynchronously, so the test waits for that before checking
        // which screen was started.
        TestSupport.await(() -> session.GetValue("user").isEmpty());
        assertEquals(MainActivity.class.getName(), opened(activity));
    }
}
