/*
 * Walks the change-terminal screen from the drawer: load terminals, pick one, register push for
 * it, then return to MainFragment. Holding the backend store's monitor delays the backend's
 * answers, so the test can see LoadingFragment running during each call and then wait for it to
 * stop. The end state is checked in four places: the backend terminal's playerid, the toast, the
 * drawer header and the stored user's postId.
 */
package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import static com.quaralia.halipratik.activities.MenuActivityTest.drawer;
import static com.quaralia.halipratik.activities.MenuActivityTest.openMenu;
import static com.quaralia.halipratik.activities.MenuActivityTest.terminal;
import static com.quaralia.halipratik.activities.MenuActivityTest.shown;

/** J8 change terminal (with the loading overlay around its backend calls). */
@RunWith(RobolectricTestRunner.class)
public class ChangeTerminalFragmentTest {
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
        Application app = RuntimeEnvironment.getApplication();
        session = new SessionManager(app);
        TestSupport.signIn(app);
        // startLoading is a static flag, so it is reset here to keep another test's loading state
        // from leaking in.
        ReflectionHelpers.setStaticField(LoadingFragment.class, "startLoading", false);
    }

    @Test
    public void changeTerminalRegistersPushAndShowsItInTheHeader() {
        MenuActivity menu = openMenu();
        ChangeTerminalFragment fragment;
        synchronized (backend.Backend.data()) { // the backend answers once the store is free again
            drawer(menu, R.id.mTerminalChange);
            fragment = (ChangeTerminalFragment) shown(menu);
            assertTrue("loading shows while the terminals load", LoadingFragment.isStartLoading());
        }
        Spinner terminals = fragment.getView().findViewById(R.id.terminalsSpin);
        TestSupport.await(() -> !LoadingFragment.isStartLoading());
        // The spinner holds both terminals, and index 1 is 102.
        assertEquals(2, terminals.getCount());
        assertEquals("102", terminals.getItemAtPosition(1));
        // Loading terminals also stores the logo paths in the session.
        assertTrue(session.GetValue("logo_paths").contains("/Supplier/Logos/piril_kampanya.png"));

        terminals.setSelection(1);
        TestSupport.idle();
        // Held again so the loading state can be seen while the push registration is still
        // waiting.
        synchronized (backend.Backend.data()) {
            fragment.getView().findViewById(R.id.terminalsSelect).performClick();
            TestSupport.idle();
            assertTrue("loading shows while push registers", LoadingFragment.isStartLoading());
        }
        // Registration is done once the backend's terminal 102 holds the token that
        // ShadowFirebaseMessaging hands out as its playerid.
        TestSupport.await(() -> shadows.ShadowFirebaseMessaging.token().equals(terminal("102").get("playerid")));
        TestSupport.await(() -> !LoadingFragment.isStartLoading() && shown(menu) instanceof MainFragment);
        assertEquals("Bildirimler bu cihaza yönlendirildi (terminal 102).", ShadowToast.getTextOfLatestToast());
        View header = ((NavigationView) menu.findViewById(R.id.navigationView)).getHeaderView(0);
        assertEquals("102", ((TextView) header.findViewById(R.id.terminalNo)).getText().toString());
        // The stored user now carries postId 102, so the new terminal lasts past the in-memory
        // session.
        assertEquals("102", Common.gson.fromJson(session.GetValue("user"), User.class).postId);
    }
}
