package com.quaralia.halipratik.activities;

import static com.quaralia.halipratik.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.OrderScreens;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.fragment.RatedProcessFragment;
import com.quaralia.halipratik.models.InvoceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** J17 order detail: header, receipt and car-label hand-over, note, carpet lines, photo, check delivery. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {
    /** RatedProcessFragment's order 1002 (status 4) opened as a user would. */
    public static OrderDetailActivity openOrder1002() throws Exception {
        MenuActivity menu = OrderScreens.tile(R.id.ratedProcess);
        OrderScreens.rows(menu, R.id.orderList, 1).getChildAt(0).performClick();
        return OrderScreens.follow(menu, OrderDetailActivity.class);
    }

    /** Taps a button of the bottom sheet (OrderDetailBottomButonDialogFragment). */
    public static void sheet(OrderDetailActivity detail, int button) {
        detail.findViewById(R.id.openButtonDialogBtn).performClick();
        TestSupport.idle();
        ((DialogFragment) last(detail)).getDialog().findViewById(button).performClick();
        TestSupport.idle();
    }

    /** The dialog fragment shown last (not the loading overlay). */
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
        assertEquals("Mehmet Öztürk | ", text(detail, R.id.nameSurnameView));
        assertEquals("Tutar: 450.0", text(detail, R.id.priceView));
        assertEquals("Müş.No: 2 | Sip.No: 5002 | Adet: 3", text(detail, R.id.customerSipNoPieceView));

        detail.findViewById(R.id.printerBtn).performClick();             // receipt
        assertEquals("350.00", printed(detail).kalantutar);               // 450 less the 100 prepaid
        assertEquals(0, Common.printer);
        detail.findViewById(R.id.carPrinterBtn).performClick();          // car labels, "Mini Termal Printer"
        assertEquals("1002", printed(detail).OrderId);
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

        File shot = OrderScreens.photo(detail, () -> sheet(detail, R.id.takeCarpetPictureBtn));
        assertTrue(OrderScreens.kept(detail, "1002", shot).exists());
        assertFalse(shot.exists());

        shadowOf(detail).clickMenuItem(R.id.mCheckDeliverys);            // move to delivery
        OrderScreens.tap(OrderScreens.alert(), DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> OrderScreens.status("1002") == 2);
        TestSupport.await(() -> "Tamam".contentEquals(OrderScreens.alert().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        OrderScreens.tap(OrderScreens.alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
        assertTrue(RatedProcessFragment.isChanged);
    }
}
