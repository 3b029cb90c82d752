/*
 * Robolectric tests that drive order 1002 on the detail screen as a user would: openOrder1002
 * reaches it from the rated-process tile, sheet opens the bottom sheet and taps one button, and
 * last finds the dialog fragment on top so a test can reach its views. printed waits for the
 * Bluetooth screen and decodes the invoice handed to it. The carpet-adding tests share the dialog
 * field, which must be set before popup or lineTotal run.
 */
package com.quaralia.halipratik.activities;

import static com.quaralia.halipratik.OrderScreens.number;
import static com.quaralia.halipratik.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.halipratik.OrderScreens;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.Screens;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.fragment.CarpetAgainPrintDialogFragment;
import com.quaralia.halipratik.fragment.RatedProcessFragment;
import com.quaralia.halipratik.models.InvoceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * J17 order detail: header, receipt and car-label hand-over, note, carpet lines, photo, check delivery;
 * J18 add carpets (CarpetAddDialogFragment) and J19 reprint chosen labels (CarpetAgainPrintDialogFragment) from its bottom sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {
    /** RatedProcessFragment's order 1002 (status 4) opened as a user would. */
    private static OrderDetailActivity openOrder1002() throws Exception {
        MenuActivity menu = OrderScreens.tile(R.id.ratedProcess);
        // The list's first row is order 1002; clicking it starts the detail screen, which follow
        // takes from the menu activity.
        OrderScreens.rows(menu, R.id.orderList, 1).getChildAt(0).performClick();
        return OrderScreens.follow(menu, OrderDetailActivity.class);
    }

    /** Taps a button of the bottom sheet (OrderDetailBottomButonDialogFragment). */
    private static void sheet(OrderDetailActivity detail, int button) {
        detail.findViewById(R.id.openButtonDialogBtn).performClick();
        // Idling lets the fragment manager show the sheet before last reads it; the second idle
        // lets the tapped button's work run.
        TestSupport.idle();
        ((DialogFragment) last(detail)).getDialog().findViewById(button).performClick();
        TestSupport.idle();
    }

    /** The dialog fragment shown last (not the loading overlay). */
    private static Fragment last(OrderDetailActivity detail) {
        List<Fragment> shown = detail.getSupportFragmentManager().getFragments();
        // Walking backwards makes the most recently added fragment win, skipping LoadingFragment
        // by simple class name because it can sit on top while a request runs; null comes back if
        // nothing else is shown.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (!shown.get(i).getClass().getSimpleName().equals("LoadingFragment")) return shown.get(i);
        return null;
    }

    private static InvoceModel printed(Activity from) {
        // Waits for BluetoothActivity to start and parses its "invoice" extra with the shared
        // Gson, so tests can assert on receipt fields such as kalantutar.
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
        // Common.printer is 0 after the receipt button and 1 after the car-label button.
        assertEquals(0, Common.printer);
        detail.findViewById(R.id.carPrinterBtn).performClick();          // car labels, "Mini Termal Printer"
        assertEquals("1002", printed(detail).OrderId);
        assertEquals(1, Common.printer);
        // A plain car-label print leaves carpetList null, unlike the reprint path in the last
        // test, which fills it with the chosen numbers.
        assertNull(Common.carpetList);

        sheet(detail, R.id.addNoteBtn);
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.messageText)).setText("  Kapıcıya bırakılacak ");
        note.findViewById(R.id.addNote).performClick();
        // Saving is asynchronous, so the test waits for the success toast before reading the
        // stored note.
        TestSupport.await(() -> detail.getString(R.string.note_added_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Kapıcıya bırakılacak", OrderScreens.order("1002").get("note"));

        sheet(detail, R.id.orderDetailBtn);                               // carpet lines
        LinearLayout lines = ((DialogFragment) last(detail)).getDialog().findViewById(R.id.productList);
        // The lines load after the dialog opens, so the test waits for two rows; dismissing then
        // leaves the next sheet call's dialog on top for last.
        TestSupport.await(() -> lines.getChildCount() == 2);
        ((DialogFragment) last(detail)).dismiss();

        File shot = OrderScreens.photo(detail, () -> sheet(detail, R.id.takeCarpetPictureBtn));
        assertTrue(OrderScreens.kept(detail, "1002", shot).exists());
        // The shot is moved rather than copied: the kept file exists and the taken file no longer
        // does.
        assertFalse(shot.exists());

        shadowOf(detail).clickMenuItem(R.id.mCheckDeliverys);            // move to delivery
        OrderScreens.tap(OrderScreens.alert(), DialogInterface.BUTTON_POSITIVE);
        // The confirmation alert's positive button sets the order to status 2 on the backend.
        TestSupport.await(() -> OrderScreens.status("1002") == 2);
        // The same alert is then shown again with a "Tamam" button; tapping it finishes the screen
        // and sets RatedProcessFragment.isChanged.
        TestSupport.await(() -> "Tamam".contentEquals(OrderScreens.alert().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        OrderScreens.tap(OrderScreens.alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
        assertTrue(RatedProcessFragment.isChanged);
    }

    /** J18: the view of CarpetAddDialogFragment. */
    private View dialog;

    /** Opens the m² popup once the products have come (an earlier popup has an empty spinner), product chosen. */
    private Dialog popup(int product, String piece) {
        // A one-element array lets the lambda hand the found dialog out.
        Dialog[] shown = new Dialog[1];
        TestSupport.await(() -> {
            dialog.findViewById(R.id.addCarpet).performClick();
            shown[0] = ShadowDialog.getLatestDialog();
            if (((Spinner) shown[0].findViewById(R.id.productSpinNew)).getCount() > 0) return true;
            // Closing each empty popup before retrying keeps popups from stacking while the
            // products load.
            shown[0].findViewById(R.id.closeDialog).performClick();
            return false;
        });
        ((Spinner) shown[0].findViewById(R.id.productSpinNew)).setSelection(product);
        // Idling lets the spinner's selection listener run before the piece count is typed.
        TestSupport.idle();
        ((EditText) shown[0].findViewById(R.id.pieceEditNew)).setText(piece);
        return shown[0];
    }

    private String lineTotal(int row) {
        // Each product row wraps a LinearLayout whose child at index 5 holds the line total.
        LinearLayout line = (LinearLayout) ((LinearLayout) ((LinearLayout) dialog.findViewById(R.id.productList)).getChildAt(row)).getChildAt(0);
        return ((TextView) line.getChildAt(5)).getText().toString();
    }

    @Test
    public void addedCarpetsAreSentAndTheirLabelsHandedToPrinting() throws Exception {
        OrderDetailActivity detail = openOrder1002();
        sheet(detail, R.id.addCarpetBtn);
        dialog = last(detail).getView();

        Dialog popup = popup(0, "2");                                     // Makine Halısı, priced per m²
        RecyclerView sizes = popup.findViewById(R.id.m2SizesRV);
        // Under Robolectric the RecyclerView has no view holders until it is measured and laid
        // out.
        sizes.measure(0, 0);
        sizes.layout(0, 0, 2000, 400);
        sizes.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.card).performClick();   // 160 X 235
        // Size 160 X 235 gives 1.60 × 2.35 = 3.76 m².
        assertEquals("3.76", ((EditText) popup.findViewById(R.id.m2)).getText().toString());
        ((EditText) popup.findViewById(R.id.uPriceEditNew)).setText("45.5");
        popup.findViewById(R.id.add).performClick();
        assertEquals("171.08", lineTotal(0));                            // 3.76 m² × 45.5

        popup(3, "").findViewById(R.id.add).performClick();               // Battaniye, priced per piece: 0 pieces
        // The refused line is not added, which is why two rows remain after the next popup.
        assertEquals("Ürün adedi 0(sıfır) olmaz.", ShadowToast.getTextOfLatestToast());
        popup(3, "3").findViewById(R.id.add).performClick();
        assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.productList)).getChildCount());
        assertEquals("150.0", lineTotal(1));                             // 3 × 50.0

        dialog.findViewById(R.id.sendBtn).performClick();
        TestSupport.await(() -> dialog.findViewById(R.id.printBtn).getVisibility() == View.VISIBLE);
        Map<String, Object> received = OrderScreens.rows("1002", "receipts").get(0);
        // Each new line is encoded as fields joined by "-" and ended by ";": product 1 (spinner
        // position 0) with 2 pieces, 3.76 m², price 45.5 and size 160 by 235; the per-piece
        // product 4 carries 0.0 m² and 0-0 size.
        assertEquals("1-2-3.76-45.5-160-235;4-3-0.0-50.0-0-0;", received.get("package"));
        assertEquals("1", received.get("isNewCarpet"));
        List<Map<String, Object>> lines = OrderScreens.rows("1002", "lines");
        // The order already has two lines, so the new carpets land at indices 2 and 3.
        assertEquals(4, lines.size());
        assertEquals(171.08, number(lines.get(2).get("toplam")), 0.001);
        assertEquals(235, number(lines.get(2).get("boy")), 0);
        assertEquals(150.0, number(lines.get(3).get("toplam")), 0.001);

        dialog.findViewById(R.id.printBtn).performClick();
        OrderScreens.awaitStarted(detail, BluetoothActivity.class);
        assertEquals(2, Common.addCarpetCount);                          // labels for the new carpets only
    }

    @Test
    public void sheetAndCarpetDialogWorkAfterARotation() throws Exception {
        MenuActivity menu = OrderScreens.tile(R.id.ratedProcess);
        OrderScreens.rows(menu, R.id.orderList, 1).getChildAt(0).performClick();
        OrderDetailActivity screen = OrderScreens.follow(menu, OrderDetailActivity.class);
        screen.findViewById(R.id.openButtonDialogBtn).performClick();
        TestSupport.idle();
        // recreate hands back the new activity; the sheet is still shown there and its add button
        // still works.
        screen = Screens.recreate(screen);
        ((DialogFragment) last(screen)).getDialog().findViewById(R.id.addCarpetBtn).performClick();
        TestSupport.idle();
        // After a second rotation the add dialog's view is fetched again from the recreated
        // screen.
        dialog = last(Screens.recreate(screen)).getView();
        Dialog popup = popup(3, "3");
        ((EditText) popup.findViewById(R.id.uPriceEditNew)).setText("50,0");     // a comma decimal
        popup.findViewById(R.id.add).performClick();
        dialog.findViewById(R.id.sendBtn).performClick();
        TestSupport.await(() -> dialog.findViewById(R.id.printBtn).getVisibility() == View.VISIBLE);
        // "50,0" is stored as 50.0, matching the package the first adding test sends for the same
        // product.
        assertEquals("4-3-0.0-50.0-0-0;", OrderScreens.rows("1002", "receipts").get(0).get("package"));
    }

    @Test
    public void chosenLabelNumbersAreHandedToPrinting() throws Exception {
        OrderDetailActivity detail = openOrder1002();
        sheet(detail, R.id.editCarPrinterBtn);
        // The reprint fragment is shown after its data loads, so the test waits for it to be on
        // top.
        TestSupport.await(() -> last(detail) instanceof CarpetAgainPrintDialogFragment);
        View dialog = last(detail).getView();
        for (String n : new String[]{"4", "2", "2", "0", "0"}) {
            ((EditText) dialog.findViewById(R.id.numberCarpet)).setText(n);
            dialog.findViewById(R.id.addPrintCarpet).performClick();
            // 4 is refused because the order has 3 carpets, as the header's "Adet: 3" shows.
            if (n.equals("4")) assertEquals("Hata:Halı numarası toplam halı sayısından büyük olamaz!", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("Hata:Girilen halı numarası listede mevcut.", ShadowToast.getTextOfLatestToast());
        // The list ends as 2, 0, 0: the repeated 2 is refused while 0 is accepted twice, and the
        // duplicate toast is still the latest one.
        assertEquals(3, ((LinearLayout) dialog.findViewById(R.id.printingCarpetList)).getChildCount());

        dialog.findViewById(R.id.printBtn).performClick();
        OrderScreens.started(detail, BluetoothActivity.class);
        assertEquals(List.of(2, 0, 0), Common.carpetList);
    }
}
