/*
 * Runs the ticket check screen against ToDeliver.aspx in three steps that depend on each other's
 * backend state. It first shows that an empty ticket only raises a dialog. By customer number it
 * then marks customer 2's in-process order ready, and by order number it moves order 5002 to
 * delivery. After that, a second attempt is refused because the order is no longer in process.
 */
package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.halipratik.OrderScreens;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J23 ticket check (ToDeliver.aspx): empty ticket refused, a customer's orders marked ready, an order moved to delivery. */
@RunWith(RobolectricTestRunner.class)
public class CheckForDeliveryFragmentTest {
    @Test
    public void emptyTicketRefusedThenReadyAndDelivery() throws Exception {
        MenuActivity menu = OrderScreens.tile(R.id.deliveryCheck);
        EditText ticket = menu.findViewById(R.id.ticketEdit);
        TextView message = menu.findViewById(R.id.messageView);
        // No ticket typed yet, so the only result is an AlertDialog with the check-for-delivery
        // title.
        menu.findViewById(R.id.checkDeliveryBtn).performClick();
        assertEquals(menu.getString(R.string.check_for_delivery_dialog_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

        menu.findViewById(R.id.customerNumberBtn).performClick();          // customer no 2 (order 5002 in process) is ready
        menu.findViewById(R.id.ready).performClick();
        ticket.setText("2");
        menu.findViewById(R.id.checkDeliveryBtn).performClick();
        // The message text is the signal that the backend answered, because the request runs in
        // the background.
        TestSupport.await(() -> "1 sipariş hazır olarak işaretlendi.".equals(message.getText().toString()));
        assertEquals(1L, OrderScreens.order("1002").get("hazir"));
        // Marking it ready sets hazir to 1 and leaves order 1002 at status 4.
        assertEquals(4, OrderScreens.status("1002"));

        menu.findViewById(R.id.orderNumberBtn).performClick();             // order no 5002 goes out for delivery
        menu.findViewById(R.id.delivery).performClick();
        ((EditText) menu.findViewById(R.id.messageText)).setText("Yarın sabah");
        ticket.setText("5002");
        menu.findViewById(R.id.checkDeliveryBtn).performClick();
        TestSupport.await(() -> "1 sipariş teslimata alındı.".equals(message.getText().toString()));
        assertEquals(2, OrderScreens.status("1002"));
        // Success is shown in green; the refusal below is red.
        assertEquals(menu.getColor(R.color.colorGreen), message.getCurrentTextColor());

        menu.findViewById(R.id.checkDeliveryBtn).performClick();             // not in process any more
        TestSupport.await(() -> message.getText().toString().startsWith("Sipariş 5002 işlemde değil"));
        assertEquals(menu.getColor(R.color.colorRed), message.getCurrentTextColor());
    }
}
