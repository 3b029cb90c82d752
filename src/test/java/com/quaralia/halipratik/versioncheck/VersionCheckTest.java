package com.quaralia.halipratik.versioncheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.quaralia.halipratik.activities.MenuActivityTest.drawer;
import static com.quaralia.halipratik.activities.MenuActivityTest.openMenu;

/** J12: the store page (stub backend) is read once a day from the menu and on demand from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
    }

    @SuppressWarnings("unchecked")
    private static void storeVersion(String version) {
        ((Map<String, Object>) backend.Backend.data().get("storeVersion")).put("com.quaralia.halipratik", version);
    }

    @Test
    public void newerStoreVersionOffersTheUpdateOnceADaySameOneIsUpToDate() {
        SessionManager session = new SessionManager(app);
        storeVersion("1.0.3");
        MenuActivity menu = openMenu();
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Uygulamanın yeni versiyonu mevcuttur. Lütfen yeni uygulamayı kurunuz.",
                ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("market://details?id=com.quaralia.halipratik", shadowOf(menu).getNextStartedActivity().getDataString());

        long checked = session.GetLong("checkVersionTime");
        assertNotEquals(0, checked);
        openMenu();
        assertEquals("checked at most once a day", checked, session.GetLong("checkVersionTime"));

        storeVersion("1.0.0");
        drawer(menu, R.id.mVersionControl);
        TestSupport.await(() -> "Güncel version kullanıyorsunuz".equals(ShadowToast.getTextOfLatestToast()));
    }
}
