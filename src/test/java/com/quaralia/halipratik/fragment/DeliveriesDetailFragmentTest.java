package com.quaralia.halipratik.fragment;

import static com.quaralia.halipratik.OrderScreens.number;
import static com.quaralia.halipratik.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.quaralia.halipratik.OrderScreens;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.BluetoothActivity;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.activities.OrderDetailContainerActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.models.InvoceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** J21 deliver order 1003 (400 TL due): amounts refused, a card payment taken, the receipt handed over. */
@RunWith(RobolectricTestRunner.class)
public class DeliveriesDetailFragmentTest {
    @Test
    public void refusedAmountsThenPaymentAndReceipt() throws Exception {
        MenuActivity menu = OrderScreens.tile(R.id.allOrder);
        LinearLayout list = OrderScreens.rows(menu, R.id.orderList, 2);
        menu.findViewById(R.id.deliveryBtn).performClick();
        TestSupport.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        OrderDetailContainerActivity container = OrderScreens.follow(menu, OrderDetailContainerActivity.class);
        View page = OrderScreens.fragment(container, DeliveriesDetailFragment.class).getView();
        OrderScreens.rows(container, R.id.productList, 2);
        assertEquals("400.00" + container.getString(R.string.total_price), text(page, R.id.totalPriceView));
        assertFalse(shadowOf(container).getOptionsMenu().findItem(R.id.mCamera).isVisible());   // photos belong to pick-ups

        EditText amount = page.findViewById(R.id.claimPayEdit);
        String[][] refused = {{"", container.getString(R.string.claim_prince_not_empty)}, {"400.01", "Max tutar 400.00 olabilir."},
                {"100000", container.getString(R.string.claim_prince_extra)}};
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
        assertEquals("150.00", receipt.kalantutar);
        assertTrue(container.isFinishing());
        assertEquals(3, OrderScreens.status("1003"));                       // delivered, 150 TL on credit
        Map<String, Object> paid = OrderScreens.rows("1003", "payments").get(0);
        assertEquals(250.0, number(paid.get("amount")), 0.001);
        assertEquals(2, number(paid.get("pType")), 0);
        assertEquals("101", paid.get("terminal"));
    }
}
