package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.Screens;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.quaralia.halipratik.activities.MenuActivityTest.openMenu;
import static com.quaralia.halipratik.activities.MenuActivityTest.shown;

/** J11: version notes from the Version.json asset, and "what's new" (LastUpdateInformation.json) once after an update. */
@RunWith(RobolectricTestRunner.class)
public class VersionFragmentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
    }

    private static LastUpdateInformationDialogFragment whatsNew(MenuActivity menu) {
        for (Fragment f : menu.getSupportFragmentManager().getFragments())
            if (f instanceof LastUpdateInformationDialogFragment) return (LastUpdateInformationDialogFragment) f;
        return null;
    }

    private static String text(View row, int index) {
        return ((TextView) ((ViewGroup) row).getChildAt(index)).getText().toString();
    }

    @Test
    public void versionNotesAndWhatsNewAfterAnUpdate() {
        SessionManager session = new SessionManager(app);
        session.SetValue("lastVersion", "0.9.0");
        MenuActivity menu = openMenu();
        LastUpdateInformationDialogFragment dialog = whatsNew(menu);
        ViewGroup informations = dialog.getView().findViewById(R.id.informationLayout);
        assertEquals(1, informations.getChildCount());
        assertEquals("Uygulamanın ilk sürümü yayında.", text(informations.getChildAt(0), 1));
        menu = Screens.recreate(menu);
        dialog = whatsNew(menu);
        assertEquals("rebuilt on rotation", "Uygulamanın ilk sürümü yayında.", text(((ViewGroup) dialog.getView().findViewById(R.id.informationLayout)).getChildAt(0), 1));
        dialog.getView().findViewById(R.id.okBtn).performClick();
        TestSupport.idle();
        assertEquals(null, whatsNew(menu));
        assertEquals("1.0.0", session.GetValue("lastVersion"));
        assertEquals("shown once", null, whatsNew(openMenu()));

        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.mVersionNote));
        VersionFragment notes = (VersionFragment) shown(menu);
        ViewGroup versions = notes.getView().findViewById(R.id.versionsLayout);
        assertEquals(1, versions.getChildCount());
        assertTrue(versions.getChildAt(0) instanceof VersionListItem);
        assertEquals("1.0.0", text(versions.getChildAt(0), 0));
        assertEquals(menu.getString(R.string.version_note), menu.getSupportActionBar().getTitle().toString());
    }
}
