/*
 * Follows order 1004 through CheckDeliveryActivity, opened from the old-orders tab of order 1001's
 * OrderDetailContainerActivity. On the way it checks two WhatsApp message templates, a photo with
 * its contacts popup and share, and a photo that cannot be kept. It then checks a refused payment
 * and an accepted one, and reopens the order to hand it over for delivery. Contacts is registered
 * under ContactsContract.AUTHORITY, so the screen's contacts lookups return one row or none,
 * depending on its static flag. The fields oldOrders and container are filled in by that test and
 * read by open1004, so open1004 works only after that setup. A second test checks that the screen
 * finishes when it has no order.
 */
package com.quaralia.halipratik.activities;

import static com.quaralia.halipratik.OrderScreens.alert;
import static com.quaralia.halipratik.OrderScreens.tap;
import static com.quaralia.halipratik.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.material.tabs.TabLayout;
import com.quaralia.halipratik.OrderScreens;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.common.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** J25 one old order (1004, Veresiye, 265 TL due) of Ayşe Yılmaz, opened from her old orders, through CheckDeliveryActivity. */
@RunWith(RobolectricTestRunner.class)
public class CheckDeliveryActivityTest {
    /**
     * Filled in by the first test; open1004 taps this list.
     */
    private ListView oldOrders;
    private OrderDetailContainerActivity container;

    /** The contacts app's data: Ayşe's first number once she is saved. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so the test can switch what the provider answers without holding the provider
         * instance; the test resets it to false at its start.
         */
        static boolean saved;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor uses the caller's projection, so the row's seven values must line up with
            // the columns the screen asks for; while saved is false the cursor is empty.
            MatrixCursor rows = new MatrixCursor(projection);
            if (saved) rows.addRow(new Object[]{7, "Ayşe Hanım", "+90 532 123 45 67", "+905321234567", "1", null, 0});
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The controller goes back through the array so the test can pause and resume this activity
     * later; row 0 of the old orders is 1004.
     */
    private CheckDeliveryActivity open1004(ActivityController<?>[] controller) {
        oldOrders.performItemClick(null, 0, 0);                           // newest first
        controller[0] = Robolectric.buildActivity(CheckDeliveryActivity.class, OrderScreens.started(container, CheckDeliveryActivity.class)).setup();
        return (CheckDeliveryActivity) controller[0].get();
    }

    /**
     * The template button on the first alert chooses the message, and the second alert picks the
     * phone number by its index. The result is the "text" query parameter of the intent sent to
     * the WhatsApp package.
     */
    private static String whatsAppText(CheckDeliveryActivity order, int template, int number) {
        order.findViewById(R.id.wpMessageBtn).performClick();
        tap(alert(), template);
        shadowOf(alert()).clickOnItem(number);                           // the customer has two numbers
        Intent whatsapp = shadowOf(order).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        return whatsapp.getData().getQueryParameter("text");
    }

    /**
     * The amount is typed, then the test waits for the alert whose message is the expected answer
     * and confirms it with the positive button.
     */
    private static void pay(CheckDeliveryActivity order, String amount, String answer) {
        ((EditText) order.findViewById(R.id.etTotalEdit)).setText(amount);
        order.findViewById(R.id.btnGetPayment).performClick();
        TestSupport.await(() -> answer.equals(shadowOf(alert()).getMessage()));
        tap(alert(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void templatesPhotoContactsSharePaymentAndDelivery() throws Exception {
        Contacts.saved = false;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // WhatsApp is installed with a VIEW filter for https, so the screen's WhatsApp intents
        // resolve to a package.
        OrderScreens.installApp("com.whatsapp", OrderScreens.filter(Intent.ACTION_VIEW, "https"));
        MenuActivity menu = OrderScreens.tile(R.id.allOrder);
        OrderScreens.rows(menu, R.id.orderList, 2).getChildAt(0).performClick();   // her order 1001
        container = OrderScreens.follow(menu, OrderDetailContainerActivity.class);
        ((TabLayout) container.findViewById(R.id.main_tabs)).getTabAt(1).select();   // her old orders
        // The clock is moved forward one second so the tab change can settle before the pager is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        container.findViewById(R.id.main_tabs_pager).computeScroll();       // the frame Robolectric does not draw
        oldOrders = container.findViewById(R.id.oldOrderList);
        // Ayşe has two old orders, which sets the count the test waits for.
        TestSupport.await(() -> oldOrders.getAdapter() != null && oldOrders.getAdapter().getCount() == 2);
        Map<String, Object> ahmet = ((List<Map<String, Object>>) backend.Backend.data().get("users")).get(0);
        Common.user.msgAlindi = (String) ahmet.get("msgAlindi");          // as the login left them
        Common.user.msgTeslimat = (String) ahmet.get("msgTeslimat");

        ActivityController<?>[] controller = new ActivityController<?>[1];
        CheckDeliveryActivity order = open1004(controller);
        // The total is 465.00 for 3 pieces, while 265 TL of it is still due.
        assertEquals("Durum: Veresiye", text(order, R.id.statusView));
        assertEquals("Tutar: 465.00 | Adet: 3", text(order, R.id.pricePieceView));
        Map<String, Object> o = OrderScreens.order("1004");
        // Template one with number index 1; the dates come from the backend's row for 1004 rather
        // than being fixed in the test.
        assertEquals("Sayın Ayşe Yılmaz, " + o.get("alinma") + " tarihinde aldığımız 3 halınız " + o.get("teslim")
                + " tarihinde teslim edilecek. Tutar: 465.00 TL. Pırıl Halı Yıkama", whatsAppText(order, DialogInterface.BUTTON_POSITIVE, 1));
        assertTrue(whatsAppText(order, DialogInterface.BUTTON_NEGATIVE, 0).startsWith("Sayın Ayşe Yılmaz, 5004 numaralı siparişinizdeki 3 halınız"));

        // The popup is expected only after the camera result, and the shot must by then be copied
        // to its kept path.
        File shot = OrderScreens.photo(order, () -> order.findViewById(R.id.takePhotoBtn).performClick());
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.llContactCheck) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(OrderScreens.kept(order, "1004", shot).exists());
        // With no contact saved, the popup reports that the number is unknown.
        assertEquals(order.getString(R.string.numara_yok_bilgi), text(popup, R.id.txtContactCheck));
        popup.findViewById(R.id.llContactCheck).performClick();           // to the contacts app
        Intent insert = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // The number handed to the contacts app is in its 0-prefixed form, while the provider's
        // row holds the +90 forms.
        assertEquals("05321234567", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        Contacts.saved = true;
        // Pausing and resuming makes the screen look the number up again; saved is now true, so
        // the popup shows the contact's name.
        controller[0].pause().resume();
        assertEquals(String.format(order.getString(R.string.numara_var_bilgi), "Ayşe Hanım"), text(popup, R.id.txtContactCheck));
        popup.findViewById(R.id.wpNormal).performClick();                 // share the photo
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does; the
        // share is checked inside it.
        Intent share = shadowOf(order).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " com.whatsapp image/*", share.getAction() + " " + share.getPackage() + " " + share.getType());
        popup.dismiss();                                                  // closed: its photo is dropped
        order.findViewById(R.id.takePhotoBtn).performClick();             // a photo that cannot be kept
        // The new shot is the file in the pictures folder that has no kept copy yet.
        File next = Arrays.stream(order.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles())
                .filter(f -> !OrderScreens.kept(order, "1004", f).exists()).findFirst().get();    // the new shot, not the kept one
        // A directory is created at the kept path, so the copy cannot be written there as a file.
        assertTrue(OrderScreens.kept(order, "1004", next).mkdir());
        // The camera result is delivered by hand; the test then waits until the Loading fragment
        // is gone, which shows the failed keep ended the overlay.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        TestSupport.await(() -> order.getSupportFragmentManager().findFragmentByTag("Loading") == null);

        // 265,01 is one kuruş above the 265 due, written with a comma as the decimal separator.
        pay(order, "265,01", "İşlem başarısız");                          // more than is due
        ((Spinner) order.findViewById(R.id.spinPaymentType)).setSelection(1);
        TestSupport.idle();
        pay(order, "100", "İşlem başarılı!");                             // 100 by card
        assertTrue(order.isFinishing());
        // Index 1 is the payment this test added.
        Map<String, Object> paid = OrderScreens.rows("1004", "payments").get(1);
        assertEquals("100.0 2", paid.get("amount") + " " + paid.get("pType"));
        assertEquals(3, OrderScreens.status("1004"));                     // 165 TL still on credit

        // Reopened from the same container list, so row 0 is again order 1004.
        CheckDeliveryActivity again = open1004(controller);               // then out for delivery
        again.findViewById(R.id.checkDeliveryBtn).performClick();
        TestSupport.await(() -> OrderScreens.status("1004") == 2);
        assertEquals("İşlem başarılı!", shadowOf(alert()).getTitle());
        tap(alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutItsOrderTheScreenGoesBack() {
        // Both with no extras at all and with the order extra holding the JSON literal null, the
        // screen finishes at once.
        assertTrue(Robolectric.buildActivity(CheckDeliveryActivity.class).setup().get().isFinishing());
        Intent none = new Intent(RuntimeEnvironment.getApplication(), CheckDeliveryActivity.class).putExtra("order", "null");
        assertTrue(Robolectric.buildActivity(CheckDeliveryActivity.class, none).setup().get().isFinishing());
    }
}
