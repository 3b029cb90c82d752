/*
 * Exercises the multi-account sheet opened from the navigation drawer header. sheet clicks a
 * header button and returns the view of the MultiLoginBottomSheetFragment that appears.
 * chooseTerminal waits for the terminal step, picks the terminal and rebuilds MenuActivity from
 * the intent that the finishing menu started. accounts reads the stored multi_login list as
 * company/user, with a star on the selected entry. The test logs into a second account, switches
 * back, removes the second account and checks that the remaining list survives a fresh menu.
 */
package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.helpers.TinyDB;
import com.quaralia.halipratik.models.User;
import com.quaralia.halipratik.models.UserMultiLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.quaralia.halipratik.activities.MenuActivityTest.openMenu;
import static com.quaralia.halipratik.activities.MenuActivityTest.terminal;

/** J6: add a second account from the drawer header, list both, switch back, remove one; the list is kept. */
@RunWith(RobolectricTestRunner.class)
public class MultiLoginBottomSheetFragmentTest {
    private Application app;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        // The backend is reset before sign-in; session is created first but only read after signIn
        // has stored the user.
        TestSupport.backend();
        backend.Backend.reset();
        app = RuntimeEnvironment.getApplication();
        session = new SessionManager(app);
        TestSupport.signIn(app);
    }

    private static View sheet(MenuActivity menu, int button) {
        View header = ((NavigationView) menu.findViewById(R.id.navigationView)).getHeaderView(0);
        // The click is followed by idling so the sheet fragment is attached before the fragment
        // list is searched.
        header.findViewById(button).performClick();
        TestSupport.idle();
        // The first sheet found is returned; if no sheet is attached, the test fails.
        for (Fragment f : menu.getSupportFragmentManager().getFragments())
            if (f instanceof MultiLoginBottomSheetFragment) return f.getView();
        throw new AssertionError("no account sheet");
    }

    /** Chooses the first terminal of the logged-in account: MenuActivity opens again for it. */
    private static MenuActivity chooseTerminal(MenuActivity menu, View sheet) {
        // The terminal layout only becomes visible once the login answer arrives, so this waits
        // for it.
        TestSupport.await(() -> sheet.findViewById(R.id.terminalLayout).getVisibility() == View.VISIBLE);
        sheet.findViewById(R.id.terminalsSelect).performClick();
        // Choosing a terminal finishes this menu and starts a new one; waiting for isFinishing
        // ensures the new intent is queued before it is read.
        TestSupport.await(menu::isFinishing);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        // Callers must use the returned menu from here on, because the old one is finishing.
        return Robolectric.buildActivity(MenuActivity.class, next).setup().get();
    }

    private List<String> accounts() {
        List<String> out = new ArrayList<>();
        // Read straight from TinyDB, so the check covers what is persisted and not what the
        // sheet's adapter shows.
        for (Object o : new TinyDB(app).getListObject("multi_login", UserMultiLogin.class)) {
            UserMultiLogin u = (UserMultiLogin) o;
            out.add(u.getCompany() + "/" + u.getUserStr() + (u.isSelected() ? "*" : ""));
        }
        return out;
    }

    @Test
    public void addSwitchAndRemoveAccounts() {
        MenuActivity menu = openMenu();
        View add = sheet(menu, R.id.yeniHesap);
        ((EditText) add.findViewById(R.id.companyCode)).setText("2002");
        ((EditText) add.findViewById(R.id.userName)).setText("mehmet");
        ((EditText) add.findViewById(R.id.passwd)).setText("5678");
        // Logging in with company code 2002 opens the terminal step for the second account.
        add.findViewById(R.id.loginBtn).performClick();
        TestSupport.await(() -> add.findViewById(R.id.terminalLayout).getVisibility() == View.VISIBLE);
        // The second account's terminal 201 is the preselected item.
        assertEquals("201", ((Spinner) add.findViewById(R.id.terminalsSpin)).getSelectedItem());
        // Logging in the second account writes its own one-entry logo path list to logo_paths.
        assertEquals("logo control's list outlives the \"logoPaths\" write", "[{\"path\":\"/Supplier/Logos/yildiz_logo.jpg\"}]", session.GetValue("logo_paths"));
        menu = chooseTerminal(menu, add);
        // Waits until the current messaging token equals the playerid the backend holds for
        // terminal 201.
        TestSupport.await(() -> shadows.ShadowFirebaseMessaging.token().equals(terminal("201").get("playerid")));
        User saved = Common.gson.fromJson(session.GetValue("user"), User.class);
        // After the switch, the saved user is 601 on post 201, and the new account is appended
        // after the first one with the star.
        assertEquals("601/201", saved.userid + "/" + saved.postId);
        assertEquals(List.of("Pırıl Halı Yıkama/ahmet", "Yıldız Halı Temizleme/mehmet*"), accounts());

        View list = sheet(menu, R.id.hesabaGecisYap);
        RecyclerView rv = list.findViewById(R.id.allAccountRV);
        // Opened with the switch button, the sheet hides the login form and shows only the account
        // list of 2.
        assertEquals(View.GONE, list.findViewById(R.id.loginLayout).getVisibility());
        assertEquals(2, rv.getAdapter().getItemCount());
        // Tapping the card at position 1 switches back to 501/101, and the selected account then
        // moves to the end of the stored list.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card).performClick();
        menu = chooseTerminal(menu, list);
        saved = Common.gson.fromJson(session.GetValue("user"), User.class);
        assertEquals("501/101", saved.userid + "/" + saved.postId);
        assertEquals(List.of("Yıldız Halı Temizleme/mehmet", "Pırıl Halı Yıkama/ahmet*"), accounts());

        RecyclerView rv2 = sheet(menu, R.id.hesabaGecisYap).findViewById(R.id.allAccountRV);
        // Removing the account at position 1 leaves only the selected account, still starred.
        rv2.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.removeUser).performClick();
        assertEquals(List.of("Pırıl Halı Yıkama/ahmet*"), accounts());
        // Clearing the in-memory user and setting makes openMenu behave like a new launch, so the
        // remaining account can only come from storage.
        Common.user = null;
        Common.setting = null;
        RecyclerView kept = sheet(openMenu(), R.id.hesabaGecisYap).findViewById(R.id.allAccountRV);
        assertEquals("the list is kept across launches", 1, kept.getAdapter().getItemCount());
    }
}
