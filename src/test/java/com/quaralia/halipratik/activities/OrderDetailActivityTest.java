package com.quaralia.halipratik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.OrderScreens;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.models.InvoceModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** J17 order detail: header, receipt and car-label hand-over, note, carpet lines, photo, check delivery. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
    }

    /** RatedProcessFragment's order 1002 (status 4) opened as a user would. */
    public static OrderDetailActivity openOrder1002() throws Exception {
        MenuActivity menu = OrderScreens.tile(R.id.ratedProcess);
        LinearLayout list = menu.findViewById(R.id.orderList);
        TestSupport.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        return OrderScreens.follow(menu, OrderDetailActivity.class);
    }

    /** Taps a button of the bottom sheet (OrderDetailBottomButonDialogFragment). */
    public static void sheet(OrderDetailActivity detail, int button) {
        detail.findViewById(R.id.openButtonDialogBtn).performClick();
        TestSupport.idle();
        ((DialogFragment) last(detail)).getDialog().findViewById(button).performClick();
        TestSupport.idle();
    }

    public static Fragment last(OrderDetailActivity detail) {
        List<Fragment> shown = detail.getSupportFragmentManager().getFragments();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (!shown.get(i).getClass().getSimpleName().equals("LoadingFragment")) return shown.get(i);
        return null;
    }

    private static InvoceModel printed(Activity from) {
        return Common.gson.fromJson(OrderScreens.awaitStarted(from, BluetoothActivity.class).getStringExtra("invoice"), InvoceModel.class);
    }

    @Test
    public void headerPrintNoteLinesPhotoAndCheckDelivery() throws Exception {
        OrderDetailActivity detail = openOrder1002();
        assertEquals("Mehmet Öztürk | ", ((TextView) detail.findViewById(R.id.nameSurnameView)).getText().toString());
        assertEquals("Tutar: 450.0", ((TextView) detail.findViewById(R.id.priceView)).getText().toString());
        assertEquals("Müş.No: 2 | Sip.No: 5002 | Adet: 3", ((TextView) detail.findViewById(R.id.customerSipNoPieceView)).getText().toString());

        detail.findViewById(R.id.printerBtn).performClick();             // receipt
        assertEquals("1002", printed(detail).OrderId);
        assertEquals(0, Common.printer);
        detail.findViewById(R.id.carPrinterBtn).performClick();          // car labels, "Mini Termal Printer"
        assertEquals("350.00", printed(detail).kalantutar);              // 450 less the 100 prepaid
        assertEquals(1, Common.printer);
        assertNull(Common.carpetList);

        sheet(detail, R.id.addNoteBtn);
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.messageText)).setText("  Kapıcıya bırakılacak ");
        note.findViewById(R.id.addNote).performClick();
        TestSupport.await(() -> detail.getString(R.string.note_added_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Kapıcıya bırakılacak", OrderScreens.order("1002").get("note"));

        sheet(detail, R.id.orderDetailBtn);                               // carpet lines
        LinearLayout lines = ((DialogFragment) last(detail)).getDialog().findViewById(R.id.productList);
        TestSupport.await(() -> lines.getChildCount() == 2);
        ((DialogFragment) last(detail)).dismiss();

        ResolveInfo camera = new ResolveInfo();                            // the camera app, another program
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        sheet(detail, R.id.takeCarpetPictureBtn);
        Intent capture = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.quaralia.halipratik.fileprovider", output.getAuthority());
        File shot = detail.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0];
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(detail).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(new File(detail.getFilesDir(), "Hali Pratik/OrderImage/1002_" + shot.getName()).exists());
        assertFalse(shot.exists());

        shadowOf(detail).clickMenuItem(R.id.mCheckDeliverys);            // move to delivery
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> OrderScreens.status("1002") == 2);
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && "Tamam".contentEquals(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(detail.isFinishing());
        assertTrue(com.quaralia.halipratik.fragment.RatedProcessFragment.isChanged);
    }
}
