package com.quaralia.halipratik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import com.quaralia.halipratik.OrderScreens;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.common.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** J25 one old order (1004, Veresiye 265 TL due) of customer Ayşe Yılmaz through CheckDeliveryActivity. */
@RunWith(RobolectricTestRunner.class)
public class CheckDeliveryActivityTest {
    private ListView oldOrders;
    private OrderDetailContainerActivity container;

    /** The contacts app's data: Ayşe's first number once saved. */
    public static class Contacts extends ContentProvider {
        static boolean saved;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(projection);
            if (saved) rows.addRow(new Object[]{7, "Ayşe Hanım", "+90 532 123 45 67", "+905321234567", "1", null, 0});
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
        Contacts.saved = false;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        OrderScreens.installApp("com.whatsapp", new IntentFilter(Intent.ACTION_VIEW) {{ addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https"); }});
        MenuActivity menu = OrderScreens.tile(R.id.allOrder);
        LinearLayout list = menu.findViewById(R.id.orderList);
        TestSupport.await(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();                                 // order 1001 of Ayşe Yılmaz
        container = OrderScreens.follow(menu, OrderDetailContainerActivity.class);
        ((TabLayout) container.findViewById(R.id.main_tabs)).getTabAt(1).select();       // her old orders
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        container.findViewById(R.id.main_tabs_pager).computeScroll();       // the frame Robolectric does not draw
        oldOrders = container.findViewById(R.id.oldOrderList);
        TestSupport.await(() -> oldOrders.getAdapter() != null && oldOrders.getAdapter().getCount() == 2);
        Map<String, Object> ahmet = ((List<Map<String, Object>>) backend.Backend.data().get("users")).get(0);
        Common.user.msgAlindi = (String) ahmet.get("msgAlindi");          // as the login left them
        Common.user.msgTeslimat = (String) ahmet.get("msgTeslimat");
    }

    private ActivityController<CheckDeliveryActivity> open1004() {
        oldOrders.performItemClick(null, 0, 0);                           // newest first: 1004
        Intent intent = OrderScreens.started(container, CheckDeliveryActivity.class);
        return Robolectric.buildActivity(CheckDeliveryActivity.class, intent).setup();
    }

    private static void tap(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.idle();
    }

    private static AlertDialog awaitAlert() {
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void templatesPhotoContactsShareAndPayment() throws Exception {
        ActivityController<CheckDeliveryActivity> controller = open1004();
        CheckDeliveryActivity order = controller.get();
        assertEquals("Durum: Veresiye", ((TextView) order.findViewById(R.id.statusView)).getText().toString());
        assertEquals("Tutar: 465.00 | Adet: 3", ((TextView) order.findViewById(R.id.pricePieceView)).getText().toString());

        order.findViewById(R.id.wpMessageBtn).performClick();             // delivery template, to the second number
        tap(DialogInterface.BUTTON_POSITIVE);
        shadowOf(awaitAlert()).clickOnItem(1);
        Intent whatsapp = shadowOf(order).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getDataString().startsWith("https://api.whatsapp.com/send?phone=+90003124567890&text="));
        Map<String, Object> o = OrderScreens.order("1004");
        assertEquals("Sayın Ayşe Yılmaz, " + o.get("alinma") + " tarihinde aldığımız 3 halınız " + o.get("teslim")
                + " tarihinde teslim edilecek. Tutar: 465.00 TL. Pırıl Halı Yıkama", whatsapp.getData().getQueryParameter("text"));
        order.findViewById(R.id.wpMessageBtn).performClick();             // pick-up template
        tap(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(awaitAlert()).clickOnItem(0);
        assertTrue(shadowOf(order).getNextStartedActivity().getData().getQueryParameter("text").startsWith("Sayın Ayşe Yılmaz, 5004 numaralı"));

        OrderScreens.installApp("com.android.camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE) {{ addCategory(Intent.CATEGORY_DEFAULT); }});
        order.findViewById(R.id.takePhotoBtn).performClick();
        Intent capture = shadowOf(order).getNextStartedActivityForResult().intent;
        File[] shots = order.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        File shot = shots[shots.length - 1];
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(order).receiveResult(capture, Activity.RESULT_OK, null);
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.llContactCheck) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        TextView banner = popup.findViewById(R.id.txtContactCheck);
        assertEquals(order.getString(R.string.numara_yok_bilgi), banner.getText().toString());
        assertTrue(new File(order.getFilesDir(), "Hali Pratik/OrderImage/1004_" + shot.getName()).exists());
        popup.findViewById(R.id.llContactCheck).performClick();           // to the contacts app
        Intent insert = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("05321234567", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        Contacts.saved = true;
        controller.pause().resume();
        assertEquals(String.format(order.getString(R.string.numara_var_bilgi), "Ayşe Hanım"), banner.getText().toString());
        popup.findViewById(R.id.wpNormal).performClick();                 // share the photo
        Intent share = shadowOf(order).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("image/*", share.getType());

        EditText amount = order.findViewById(R.id.etTotalEdit);          // a payment: too much, then 100 by card
        amount.setText("265,01");
        order.findViewById(R.id.btnGetPayment).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && "İşlem başarısız".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        tap(DialogInterface.BUTTON_POSITIVE);
        amount.setText("100");
        ((Spinner) order.findViewById(R.id.spinPaymentType)).setSelection(1);
        TestSupport.idle();
        order.findViewById(R.id.btnGetPayment).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && "İşlem başarılı!".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(order.isFinishing());
        List<Map<String, Object>> paid = OrderScreens.rows(OrderScreens.order("1004"), "payments");
        assertEquals(100.0, ((Number) paid.get(1).get("amount")).doubleValue(), 0.001);
        assertEquals(2, ((Number) paid.get(1).get("pType")).intValue());
        assertEquals(3, OrderScreens.status("1004"));                     // 165 TL still on credit

        order = open1004().get();                                          // then out for delivery
        order.findViewById(R.id.checkDeliveryBtn).performClick();
        TestSupport.await(() -> OrderScreens.status("1004") == 2);
        assertEquals("İşlem başarılı!", shadowOf(awaitAlert()).getTitle());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(order.isFinishing());
    }
}
