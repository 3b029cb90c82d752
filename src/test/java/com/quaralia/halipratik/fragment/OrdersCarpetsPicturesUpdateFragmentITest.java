/*
 * Covers the order photo screen end to end. Four JPEG files are written into the OrderImage folder
 * and a Google account is added before the menu is opened through the splash. The test
 * long-presses one row and confirms its deletion, then taps another row to view it full screen. It
 * then starts the upload over mobile data, answers the sign-in with the account and waits until
 * the photos with matching orders are on Drive, linked and removed locally. The helpers read the
 * backend's tables as lists of maps.
 */
package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.FullScreenImageActivity;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.activities.SplashActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** J41 order photos: list, full screen, delete, and the upload to Drive linked to the orders by OrderImage.aspx. */
@RunWith(RobolectricTestRunner.class)
public class OrdersCarpetsPicturesUpdateFragmentITest {
    private static final String ACCOUNT = "ahmet.piril@gmail.com";

    @Before
    public void setUp() throws Exception {
        // The backend is reset before sign-in, so the orders and driveFiles tables start from
        // known data.
        TestSupport.backend();
        backend.Backend.reset();
        TestSupport.signIn(RuntimeEnvironment.getApplication());
    }

    private static TextView row(LinearLayout rows, String name) {
        // Rows are TextViews whose text is the file name; a missing name fails the test.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(name)) return (TextView) rows.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> table(String name) {
        return (List<Map<String, Object>>) backend.Backend.data().get(name);
    }

    private static Map<String, Object> find(String table, String key, Object value) {
        // Both sides go through String.valueOf, so a numeric orderid 1001 matches the string 1001;
        // null is returned when no row matches.
        for (Map<String, Object> row : table(table)) if (String.valueOf(value).equals(String.valueOf(row.get(key)))) return row;
        return null;
    }

    private static List<Map<String, Object>> driveImages() {
        List<Map<String, Object>> images = new ArrayList<>();
        // Only image/jpeg entries are kept, which leaves out the folders that the upload also
        // creates in driveFiles.
        for (Map<String, Object> f : table("driveFiles")) if ("image/jpeg".equals(f.get("mimeType"))) images.add(f);
        return images;
    }

    @Test
    public void photosAreShownDeletedAndUploadedToDriveThenLinkedToTheirOrders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), app.getString(R.string.app_name) + "/OrderImage");
        // Passes whether the folder is created now or already existed.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        // Each file is a blank 64x48 RGB JPEG named after an order id; 9999 has no order, as the
        // later toast confirms.
        for (String name : new String[]{"1001_a.jpg", "1003_b.jpg", "9999_c.jpg", "1006_d.jpg"})
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, name));
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        menu.findViewById(R.id.updateOrderPictures).performClick();
        TestSupport.idle();
        LinearLayout rows = menu.findViewById(R.id.orderCarpetPictures);
        // There is one row per file in the folder.
        assertEquals(4, rows.getChildCount());

        // Clearing the queue means any activity seen after the long press can only come from the
        // press itself.
        shadowOf(menu).clearNextStartedActivities();
        TestSupport.longPress(row(rows, "1006_d.jpg"), 1, 1);
        assertNull("the press also opened the picture", shadowOf(menu).getNextStartedActivity());
        // Only the delete dialog should follow the long press, and its positive button confirms
        // the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Both the file and its row are gone, leaving three rows.
        assertFalse(new File(dir, "1006_d.jpg").exists());
        assertEquals(3, rows.getChildCount());

        row(rows, "1001_a.jpg").performClick();
        Intent full = shadowOf(menu).getNextStartedActivity();
        // The full-screen intent carries the file's absolute path under image_path.
        assertEquals(new File(dir, "1001_a.jpg").getAbsolutePath(), full.getStringExtra("image_path"));
        FullScreenImageActivity image = Robolectric.buildActivity(FullScreenImageActivity.class, full).setup().get();
        assertNotNull(((ImageView) image.findViewById(R.id.imageView)).getDrawable());

        // no Wi-Fi: the mobile-data warning's "Evet" starts the sign-in
        menu.findViewById(R.id.updatePicturesBtn).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // On this warning, BUTTON_NEGATIVE is the button that goes on with the upload.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // The sign-in is started for a result with request code 60010, and the result is answered
        // with the account name, as an account pick would be.
        ShadowActivity.IntentForResult signIn = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(60010, signIn.requestCode);
        shadowOf(menu).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));

        // The upload finishes asynchronously; the wait ends only when the missing order 9999 has
        // been reported, two JPEGs are on Drive and both linked photos have left the device.
        TestSupport.await(() -> ShadowToast.showedToast("Sipariş bulunamadı: 9999") && driveImages().size() == 2
                && !new File(dir, "1001_a.jpg").exists() && !new File(dir, "1003_b.jpg").exists());
        // The chosen account is stored in the session as g_email.
        assertEquals(ACCOUNT, new SessionManager(app).GetValue("g_email"));
        Map<String, Object> photo = find("driveFiles", "name", "1001_a.jpg");
        // The order's images list holds exactly the Drive id of its photo.
        assertEquals(List.of(photo.get("id")), find("orders", "orderid", "1001").get("images"));
        // The first permission on the file gives access to anyone.
        assertEquals("anyone", ((Map<?, ?>) ((List<?>) photo.get("permissions")).get(0)).get("type"));
        // The parents are walked upward: the file sits in a folder named Common.day, inside one
        // named Common.mountYear, inside Halipratik.
        Map<String, Object> day = find("driveFiles", "id", ((List<?>) photo.get("parents")).get(0));
        Map<String, Object> month = find("driveFiles", "id", ((List<?>) day.get("parents")).get(0));
        assertEquals(Common.day, day.get("name"));
        assertEquals(Common.mountYear, month.get("name"));
        assertEquals("Halipratik", find("driveFiles", "id", ((List<?>) month.get("parents")).get(0)).get("name"));
        // the photo no order took stays on the device, and its Drive copy is gone
        assertTrue(new File(dir, "9999_c.jpg").exists());
        // Only the 9999 row remains in the list.
        assertEquals(1, rows.getChildCount());
    }
}
