/*
 * Checks the logo control screen. The session's logo_paths, as sign-in leaves it, names two server
 * logos, while the local logo folder holds one stale file. The test opens the screen from the
 * options menu and sees one entry. It then presses download and waits until the grid shows exactly
 * the two server files and the stale file is deleted.
 */
package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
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

import java.io.File;
import java.nio.file.Files;

import static com.quaralia.halipratik.activities.MenuActivityTest.openMenu;
import static com.quaralia.halipratik.activities.MenuActivityTest.shown;

/** J9 logo control: lists the logo folder and downloads the account's logos again from the backend. */
@RunWith(RobolectricTestRunner.class)
public class LogoControlFragmentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The backend is set up before sign-in, so the download is served by it.
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
    }

    @Test
    public void downloadReplacesTheLogoFolderWithTheServersLogos() throws Exception {
        // As the login leaves it (MainActivity stores the terminal list's logopaths).
        new SessionManager(app).SetValue("logo_paths",
                "[{\"path\":\"/Supplier/Logos/piril_logo.jpg\"},{\"path\":\"/Supplier/Logos/piril_kampanya.png\"}]");
        // The folder is named after the app_name string under the app's files directory; mkdirs
        // returning false because the folder exists is harmless.
        File folder = new File(app.getFilesDir(), app.getString(R.string.app_name));
        folder.mkdirs();
        // Three bytes are enough for a stale file that the download must remove.
        Files.write(new File(folder, "eski_logo.jpg").toPath(), new byte[]{1, 2, 3});

        MenuActivity menu = openMenu();
        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.mLogoControl));
        LogoControlFragment fragment = (LogoControlFragment) shown(menu);
        ViewGroup grid = fragment.getView().findViewById(R.id.logoList);
        TextView head = fragment.getView().findViewById(R.id.logoHead);
        // Before the download, only the stale file is listed.
        assertEquals(1, grid.getChildCount());

        fragment.getView().findViewById(R.id.downloadBtn).performClick();
        // The download finishes asynchronously, so the test polls until two children appear.
        TestSupport.await(() -> grid.getChildCount() == 2);
        // The header text starts with the folder name followed by the file count, 2.
        assertTrue(head.getText().toString().startsWith("Sampleapp klasöründe 2 "));
        assertFalse(new File(folder, "eski_logo.jpg").exists());
        for (String name : new String[]{"piril_logo.jpg", "piril_kampanya.png"}) {
            File logo = new File(folder, name);
            // A logo passes if it decodes as a bitmap or, failing that, is over 100 bytes; either
            // check alone is enough.
            assertTrue(name, BitmapFactory.decodeFile(logo.getPath()) != null || logo.length() > 100);
        }
    }
}
