/*
 * Robolectric tests for both pages of OrderDetailContainerActivity. pickUp grants fine location,
 * gives GPS a last known fix, opens order 1001 from the all-orders list and adds three lines,
 * leaving container and page set for line and save to use, so it must run first in the pick-up
 * tests. save opens ClaimDetailSaveDialogFragment or refills an open one, and the tests cover
 * saving with printing, refused amounts, a failed backend answer, a rotation, a WhatsApp message,
 * and then the payment and delivery of order 1003.
 */
package com.quaralia.halipratik.activities;

import static com.quaralia.halipratik.OrderScreens.number;
import static com.quaralia.halipratik.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.quaralia.halipratik.OrderScreens;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.Screens;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.fragment.ClaimDetailSaveDialogFragment;
import com.quaralia.halipratik.fragment.ClaimsDetailFragment;
import com.quaralia.halipratik.fragment.DeliveriesDetailFragment;
import com.quaralia.halipratik.fragment.LoadingFragment;
import com.quaralia.halipratik.models.InvoceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;

/**
 * The two order pages of OrderDetailContainerActivity: J20 pick up order 1001 (ClaimsDetailFragment →
 * ClaimDetailSaveDialogFragment → OrderReceive.aspx) and J21 deliver order 1003 (DeliveriesDetailFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailContainerActivityTest {
    private OrderDetailContainerActivity container;
    private View page;

    /** Order 1001 to pick up, opened from the list with a GPS fix, three lines added. */
    private void pickUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9208);
        fix.setLongitude(32.8541);
        fix.setTime(System.currentTimeMillis());
        // These coordinates are what the saved order's maplocation later holds.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MenuActivity menu = OrderScreens.tile(R.id.allOrder);
        OrderScreens.rows(menu, R.id.orderList, 2).getChildAt(0).performClick();   // 1001, to pick up
        container = OrderScreens.follow(menu, OrderDetailContainerActivity.class);
        page = OrderScreens.fragment(container, ClaimsDetailFragment.class).getView();
        // idleFor advances the main looper's clock four seconds so delayed work posted up to then
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // the first location read
        // Products arrive asynchronously; lines can only be picked once the adapter is set.
        TestSupport.await(() -> ((AutoCompleteTextView) page.findViewById(R.id.productSpinAuto)).getAdapter() != null);
        Common.setting.receivingPrepayment = Common.setting.addOrderNote = true;
        // Makine Halısı 2 pcs 12,5 m² × 30; Overlok 4 m² × 10,0 typed (its pieces count 0); Battaniye 2 pcs × 50
        line(0, "2", "12,5");
        line(4, "1", "4", "10,0");
        line(3, "2", "");
        // Pieces add up as 2 + 0 + 2 = 4.
        assertEquals("4 " + container.getString(R.string.total_piece), text(page, R.id.totalPieceView));
        // 12.5 × 30 + 4 × 10 + 2 × 50 = 375 + 40 + 100 = 515.
        assertEquals("515.0" + container.getString(R.string.total_price), text(page, R.id.totalPriceView));
    }

    private void line(int product, String piece, String m2, String... price) {
        AutoCompleteTextView products = page.findViewById(R.id.productSpinAuto);
        // The dropdown must be shown and idled before a list position can be selected;
        // performCompletion then picks that item as a tap would.
        products.showDropDown();
        TestSupport.idle();
        products.setListSelection(product);
        products.performCompletion();
        ((EditText) page.findViewById(R.id.pieceEdit)).setText(piece);
        ((EditText) page.findViewById(R.id.m2Edit)).setText(m2);
        // When no price is passed the page's own unit price stays, which the totals show as 30 for
        // product 0 and 50 for product 3.
        if (price.length > 0) ((EditText) page.findViewById(R.id.uPriceEdit)).setText(price[0]);
        page.findViewById(R.id.addBtn).performClick();
    }

    /** Opens the save dialog with the button and types the discount and prepayment. */
    private View save(View dialog, int button, String discount, String prepay) {
        if (dialog == null) {
            // The button is only used when no dialog is open yet, so later calls pass 0.
            page.findViewById(button).performClick();
            TestSupport.idle();
            dialog = OrderScreens.fragment(container, ClaimDetailSaveDialogFragment.class).getView();
        }
        ((EditText) dialog.findViewById(R.id.discountEdit)).setText(discount);
        ((EditText) dialog.findViewById(R.id.prePayEdit)).setText(prepay);
        return dialog;
    }

    @Test
    public void pickUpLinesLocationPhotoSaveAndPrint() throws Exception {
        pickUp();
        assertTrue(((CheckBox) page.findViewById(R.id.locationCheck)).isChecked());
        assertTrue(shadowOf(container).getOptionsMenu().findItem(R.id.mCamera).isVisible());
        File shot = OrderScreens.photo(container, () -> shadowOf(container).clickMenuItem(R.id.mCamera));

        View dialog = save(null, R.id.sendPrintBtn, "15", "100");
        ((EditText) dialog.findViewById(R.id.commentEdit)).setText("Zil çalışmıyor");
        // "Zil çalışmıyor" is 14 characters against a limit of 200.
        assertEquals("14/200", text(dialog, R.id.commentInputCountView));
        dialog.findViewById(R.id.sendBtn).performClick();
        InvoceModel receipt = Common.gson.fromJson(OrderScreens.awaitStarted(container, BluetoothActivity.class).getStringExtra("invoice"), InvoceModel.class);
        assertEquals("400.00", receipt.kalantutar);                        // 515 - 15 - 100
        assertTrue(container.isFinishing());

        Map<String, Object> order = OrderScreens.order("1001");
        // Commas typed as decimals are sent as dots; Overlok goes as product 5 with 0 pieces.
        assertEquals("1-2-12.5-30.0;5-0-4.0-10.0;4-2-0.0-50.0;", OrderScreens.rows("1001", "receipts").get(0).get("package"));
        assertEquals(4, OrderScreens.status("1001"));
        assertEquals("39.9208,32.8541", order.get("maplocation"));
        assertTrue(String.valueOf(order.get("note")).endsWith("Zil çalışmıyor"));
        TestSupport.await(() -> OrderScreens.kept(container, "1001", shot).exists());
    }

    @Test
    public void pickUpAmountsAboveTheTotalAreRefusedThenSavedWithWhatsApp() throws Exception {
        pickUp();
        View dialog = save(null, R.id.whatsappButton, "515.01", "");
        dialog.findViewById(R.id.sendBtn).performClick();
        // A discount of 515.01 exceeds the 515 total and is refused, and the send button stays
        // enabled.
        assertEquals("İndirim tutarı 9999.99 TL ve toplam tutardan fazla olamaz.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.findViewById(R.id.sendBtn).isEnabled());
        save(dialog, 0, "515", "515.01").findViewById(R.id.sendBtn).performClick();
        // A 515 discount passes, but a 515.01 prepayment is refused, so the order is still at
        // status 1.
        assertEquals("Ön ödeme tutarı 9999.99 TL ve toplam tutardan fazla olamaz.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, OrderScreens.status("1001"));
        // Every answer from orderreceive.aspx becomes a 500 with no body until reset.
        backend.Backend.fail("/supplier/design/android/orderreceive.aspx", 500);      // an answer with no body
        save(dialog, 0, "15,0", "").findViewById(R.id.sendBtn).performClick();
        TestSupport.await(() -> !LoadingFragment.isStartLoading());
        // Once loading ends after the failure the send button is enabled again, so the save can be
        // retried.
        assertTrue(dialog.findViewById(R.id.sendBtn).isEnabled());
        backend.Backend.reset();

        container = Screens.recreate(container);                                  // a rotation keeps the dialog
        dialog = OrderScreens.fragment(container, ClaimDetailSaveDialogFragment.class).getView();

        // Installing an app that handles https views lets the message intent be addressed to
        // com.whatsapp.
        OrderScreens.installApp("com.whatsapp", OrderScreens.filter(Intent.ACTION_VIEW, "https"));
        Common.user.msgAlindi = "Sayın [MUSTERI_ADI], [SIPARIS_NO] numaralı siparişinizdeki [HALI_ADEDI] halınız ([M2] m²) alındı. Tutar: [TUTAR] TL.";
        save(dialog, 0, "15", "").findViewById(R.id.sendBtn).performClick();
        shadowOf(OrderScreens.alert()).clickOnItem(0);                    // the customer's first number
        Intent whatsapp = shadowOf(container).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getDataString().startsWith("https://api.whatsapp.com/send?phone=+905321234567&text="));
        // The placeholders are filled from the saved order: 4 pieces, 12.5 + 4.0 = 16.5 m²
        // (Battaniye adds none), and 515 − 15 = 500.0.
        assertEquals("Sayın Ayşe Yılmaz, 5001 numaralı siparişinizdeki 4 halınız (16.5 m²) alındı. Tutar: 500.0 TL.", whatsapp.getData().getQueryParameter("text"));
        assertEquals(4, OrderScreens.status("1001"));
    }

    @Test
    public void deliveryRefusedAmountsThenPaymentAndReceipt() throws Exception {
        MenuActivity menu = OrderScreens.tile(R.id.allOrder);
        LinearLayout list = OrderScreens.rows(menu, R.id.orderList, 2);
        menu.findViewById(R.id.deliveryBtn).performClick();
        // The delivery button narrows the list to one row, order 1003.
        TestSupport.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        OrderDetailContainerActivity container = OrderScreens.follow(menu, OrderDetailContainerActivity.class);
        View page = OrderScreens.fragment(container, DeliveriesDetailFragment.class).getView();
        OrderScreens.rows(container, R.id.productList, 2);
        assertEquals("400.00" + container.getString(R.string.total_price), text(page, R.id.totalPriceView));
        assertFalse(shadowOf(container).getOptionsMenu().findItem(R.id.mCamera).isVisible());   // photos belong to pick-ups

        EditText amount = page.findViewById(R.id.claimPayEdit);
        String[][] refused = {{"", container.getString(R.string.claim_prince_not_empty)}, {"400.01", "Max tutar 400.00 olabilir."},
                {"100000", container.getString(R.string.claim_prince_extra)}, {"400,01", "Max tutar 400.00 olabilir."}, {".", "Geçerli bir tutar giriniz."}};
        for (String[] r : refused) {
            amount.setText(r[0]);
            page.findViewById(R.id.sendBtn).performClick();
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(2, OrderScreens.status("1003"));

        amount.setText("250");
        ((Spinner) page.findViewById(R.id.payTypeSpin)).setSelection(1);   // Kredi Kartı
        page.findViewById(R.id.sendPrintBtn).performClick();
        InvoceModel receipt = Common.gson.fromJson(OrderScreens.awaitStarted(container, BluetoothActivity.class).getStringExtra("invoice"), InvoceModel.class);
        // Paying 250 of 400.00 leaves 150.00 on the receipt.
        assertEquals("150.00", receipt.kalantutar);
        assertTrue(container.isFinishing());
        assertEquals(3, OrderScreens.status("1003"));                       // delivered, 150 TL on credit
        Map<String, Object> paid = OrderScreens.rows("1003", "payments").get(0);
        assertEquals(250.0, number(paid.get("amount")), 0.001);
        // Payment type position 1 in the spinner is stored as pType 2.
        assertEquals(2, number(paid.get("pType")), 0);
        assertEquals("101", paid.get("terminal"));
    }
}
