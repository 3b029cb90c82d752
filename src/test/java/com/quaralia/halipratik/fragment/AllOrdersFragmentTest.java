package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quaralia.halipratik.OrderScreens;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.BluetoothActivity;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.activities.OrderDetailContainerActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.models.InvoceModel;
import com.quaralia.halipratik.models.OrderDetail;
import com.quaralia.halipratik.models.OrderListPrinter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** J14 order lists (AllOrdersFragment, OrderListItem) against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class AllOrdersFragmentTest {
    private MenuActivity menu;
    private LinearLayout list;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
        menu = OrderScreens.tile(R.id.allOrder);
        list = menu.findViewById(R.id.orderList);
    }

    private List<String> shownOrders() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
            Intent open = OrderScreens.started(menu, OrderDetailContainerActivity.class);
            ids.add(Common.gson.fromJson(open.getStringExtra("detail"), OrderDetail.class).orderid);
        }
        return ids;
    }

    private void tab(int id, int rows) {
        menu.findViewById(id).performClick();
        TestSupport.await(() -> list.getChildCount() == rows);
    }

    @Test
    public void tabsDayFilterAndLongPress() {
        TestSupport.await(() -> list.getChildCount() == 2);
        assertEquals(List.of("1001", "1006"), shownOrders());
        assertEquals("2", ((TextView) menu.findViewById(R.id.orderCounter)).getText().toString());
        assertEquals(menu.getString(R.string.willbe), menu.getSupportActionBar().getSubtitle());
        tab(R.id.deliveryBtn, 1);
        assertEquals(List.of("1003"), shownOrders());
        tab(R.id.allBtn, 3);
        assertEquals(List.of("1001", "1003", "1006"), shownOrders());

        // day filter: tomorrow on the "all" tab leaves the order to pick up tomorrow
        menu.findViewById(R.id.dateSelectButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> list.getChildCount() == 1);
        assertEquals(List.of("1006"), shownOrders());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.cardDateSelected).getVisibility());
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(tomorrow.getTime()),
                ((TextView) menu.findViewById(R.id.tvDate)).getText().toString());
        menu.findViewById(R.id.ivClose).performClick();
        TestSupport.await(() -> list.getChildCount() == 3);

        // long press: queue toggles the row, "print now" hands the receipt to BluetoothActivity
        OrderListItem row = (OrderListItem) list.getChildAt(1);
        row.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(R.drawable.lines_selected_background, shadowOf(row.getMainLayout().getBackground()).getCreatedFromResId());
        row.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent print = OrderScreens.awaitStarted(menu, BluetoothActivity.class);
        InvoceModel invoice = Common.gson.fromJson(print.getStringExtra("invoice"), InvoceModel.class);
        assertEquals("1003", invoice.OrderId);
        assertEquals("5003", invoice.sipno);
        assertEquals(2, Common.mini_printer);
        assertEquals("6", new SessionManager(menu).GetValue("all_order_status"));
    }

    private Intent printOption(int button) {
        menu.findViewById(R.id.printerBtn).performClick();
        TestSupport.idle();
        AllOrderPrintDialogFragment dialog = (AllOrderPrintDialogFragment) menu.getSupportFragmentManager().findFragmentByTag("all_order_print");
        dialog.getView().findViewById(button).performClick();
        TestSupport.idle();
        return OrderScreens.started(menu, BluetoothActivity.class);
    }

    private List<String> receipts(Intent print) {
        List<String> ids = new ArrayList<>();
        for (InvoceModel invoice : Common.gson.fromJson(print.getStringExtra("invoiceList"), InvoceModel[].class)) ids.add(invoice.OrderId);
        return ids;
    }

    /** J15: the three choices of AllOrderPrintDialogFragment each hand BluetoothActivity its payload. */
    @Test
    public void printChoicesHandOverReceiptsListAndQueue() {
        TestSupport.await(() -> list.getChildCount() == 2);
        list.getChildAt(1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();

        assertEquals(List.of("1006"), receipts(printOption(R.id.selectionOrderPrintBtn)));
        assertEquals(List.of("1001", "1006"), receipts(printOption(R.id.allOrderPrintBtn)));
        OrderListPrinter summary = Common.gson.fromJson(printOption(R.id.allOrderSummaryPrintBtn).getStringExtra("orderList"), OrderListPrinter.class);
        assertEquals(1, summary.status);
        assertEquals("101", summary.terminalNo);
        assertEquals(List.of("Ayşe Yılmaz", "Şule Çelik"), List.of(summary.printerLines.get(0).name, summary.printerLines.get(1).name));
        assertEquals("Yozgat Bulvarı 77/2", summary.printerLines.get(1).addres);
    }

    @Test
    public void tabCacheLastsFiveMinutesAndRefreshIgnoresIt() {
        TestSupport.await(() -> list.getChildCount() == 2);
        OrderScreens.order("1006").put("status", 5L);
        tab(R.id.deliveryBtn, 1);
        tab(R.id.willbeBtn, 2);                                   // within 5 minutes: the cached list
        SessionManager session = new SessionManager(menu);
        session.SetValue("all_order_time_1", Long.toString(System.currentTimeMillis() - 299_000L));
        tab(R.id.deliveryBtn, 1);
        tab(R.id.willbeBtn, 2);
        session.SetValue("all_order_time_1", Long.toString(System.currentTimeMillis() - 301_000L));
        tab(R.id.deliveryBtn, 1);
        tab(R.id.willbeBtn, 1);                                   // older: asked again
        OrderScreens.order("1001").put("status", 5L);
        menu.findViewById(R.id.refreshBtn).performClick();        // refresh never uses the cache
        TestSupport.await(() -> list.getChildCount() == 0 && "0".equals(((TextView) menu.findViewById(R.id.orderCounter)).getText().toString()));
        assertTrue(session.GetValue("all_order_1").contains("\"lst\":[]"));
    }
}
