/*
 * Runs the order list tab from MenuActivity against the test backend: tabs, the date filter,
 * long-press queueing and the print dialog's three choices. setUp opens the tile and waits for the
 * first tab's two rows; list is then reused by every helper. shown() identifies a row by tapping
 * it and reading the OrderDetail sent to OrderDetailContainerActivity, so the ids come back in row
 * order. print() opens AllOrderPrintDialogFragment, presses one of its buttons and returns the
 * BluetoothActivity intent. The last test shows that a tab's cached list is reused until it is
 * five minutes old, and that refresh skips the cache.
 */
package com.quaralia.halipratik.fragment;

import static com.quaralia.halipratik.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.LinearLayout;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/** J14 order lists (AllOrdersFragment, OrderListItem) and J15 their print choices (AllOrderPrintDialogFragment). */
@RunWith(RobolectricTestRunner.class)
public class AllOrdersFragmentTest {
    private MenuActivity menu;
    private LinearLayout list;

    @Before
    public void setUp() throws Exception {
        // The list starts on its default tab with two rows, matching 1001 and 1006 below.
        menu = OrderScreens.tile(R.id.allOrder);
        list = OrderScreens.rows(menu, R.id.orderList, 2);
    }

    /** The orders the rows open, by tapping each. */
    private List<String> shown() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
            // Each tap starts an activity; started() takes that intent, so rows are read one at a
            // time in order.
            ids.add(Common.gson.fromJson(OrderScreens.started(menu, OrderDetailContainerActivity.class).getStringExtra("detail"), OrderDetail.class).orderid);
        }
        return ids;
    }

    private void tab(int id, int rows) {
        menu.findViewById(id).performClick();
        // Only the row count is awaited; callers check contents with shown().
        TestSupport.await(() -> list.getChildCount() == rows);
    }

    private void longPress(int row, int button) {
        // The long press opens an AlertDialog; button picks its choice, and idle lets any
        // resulting work finish.
        list.getChildAt(row).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.idle();
    }

    @Test
    public void tabsDayFilterAndLongPress() {
        assertEquals(List.of("1001", "1006"), shown());
        assertEquals("2", text(menu, R.id.orderCounter));
        tab(R.id.deliveryBtn, 1);
        assertEquals(List.of("1003"), shown());
        tab(R.id.allBtn, 3);
        assertEquals(List.of("1001", "1003", "1006"), shown());

        menu.findViewById(R.id.dateSelectButton).performClick();        // tomorrow: the order to pick up then
        // Calendar.add rolls over the month, so on 31 January the picker is set to 1 February.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> list.getChildCount() == 1);
        assertEquals(List.of("1006"), shown());
        // Closing the date filter brings back all three orders of the all tab.
        menu.findViewById(R.id.ivClose).performClick();
        TestSupport.await(() -> list.getChildCount() == 3);

        longPress(1, DialogInterface.BUTTON_NEGATIVE);                    // queued for printing
        // Row 1 in the all tab is 1003; queueing it marks its row with the selected background.
        assertEquals(R.drawable.lines_selected_background, shadowOf(((OrderListItem) list.getChildAt(1)).getMainLayout().getBackground()).getCreatedFromResId());
        longPress(1, DialogInterface.BUTTON_POSITIVE);                    // print now
        InvoceModel invoice = Common.gson.fromJson(OrderScreens.awaitStarted(menu, BluetoothActivity.class).getStringExtra("invoice"), InvoceModel.class);
        // Printing 1003 right away sends BluetoothActivity an invoice whose sipno is 5003.
        assertEquals("5003", invoice.sipno);
        assertEquals("6", new SessionManager(menu).GetValue("all_order_status"));
    }

    private Intent print(int button) {
        menu.findViewById(R.id.printerBtn).performClick();
        TestSupport.idle();
        ((AllOrderPrintDialogFragment) menu.getSupportFragmentManager().findFragmentByTag("all_order_print")).getView().findViewById(button).performClick();
        // For per-order receipts, no activity may start synchronously, since the details are
        // fetched in the background; the summary is built at once, so it is exempt.
        if (button != R.id.allOrderSummaryPrintBtn) assertNull("receipts fetched on the main thread", shadowOf(menu).peekNextStartedActivity());
        // The BluetoothActivity intent is awaited because the background fetch starts it later.
        return OrderScreens.awaitStarted(menu, BluetoothActivity.class);
    }

    private List<String> receipts(Intent print) {
        List<String> ids = new ArrayList<>();
        // invoiceList is a JSON array of InvoceModel; only each OrderId is kept, in array order.
        for (InvoceModel invoice : Common.gson.fromJson(print.getStringExtra("invoiceList"), InvoceModel[].class)) ids.add(invoice.OrderId);
        return ids;
    }

    @Test
    public void printChoicesHandOverReceiptsListAndQueue() {
        // On the default tab row 1 is 1006, so only it is queued and the selection print holds
        // just that receipt.
        longPress(1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("1006"), receipts(print(R.id.selectionOrderPrintBtn)));
        assertEquals(List.of("1001", "1006"), receipts(print(R.id.allOrderPrintBtn)));   // through OrderDetailService
        OrderListPrinter summary = Common.gson.fromJson(print(R.id.allOrderSummaryPrintBtn).getStringExtra("orderList"), OrderListPrinter.class);
        assertEquals(1, summary.status);
        assertEquals("101", summary.terminalNo);
        assertEquals("Şule Çelik|Yozgat Bulvarı 77/2", summary.printerLines.get(1).name + "|" + summary.printerLines.get(1).addres);

        // an error page for the details: nothing to print, and no crash of OrderDetailService's thread
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from background threads are collected instead of failing the run, so
        // a crash shows up in the assertion below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        backend.Backend.fail("/supplier/design/android/orderdetail.aspx", 500);
        menu.findViewById(R.id.printerBtn).performClick();
        TestSupport.idle();
        ((AllOrderPrintDialogFragment) menu.getSupportFragmentManager().findFragmentByTag("all_order_print")).getView().findViewById(R.id.allOrderPrintBtn).performClick();
        // Waits until the AsyncTask pool has no active task, so any crash from the failed detail
        // fetch has already happened.
        TestSupport.await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void tabCacheLastsFiveMinutesAndRefreshIgnoresIt() {
        // Changing 1006 in the backend store means a fresh fetch of the will-be tab lists 1 row,
        // while a cached one still lists 2.
        OrderScreens.order("1006").put("status", 5L);
        SessionManager session = new SessionManager(menu);
        // Age 0 uses the list loaded in setUp; 299000 ms is just under the 300000 ms limit and
        // still shows 2 rows; 301000 ms is over it and refetches, showing 1.
        for (long age : new long[]{0, 299_000L, 301_000L}) {
            // Backdates the cache time of the will-be tab, stored in milliseconds as text.
            if (age > 0) session.SetValue("all_order_time_1", Long.toString(System.currentTimeMillis() - age));
            tab(R.id.deliveryBtn, 1);
            tab(R.id.willbeBtn, age > 300_000L ? 1 : 2);                  // the cached list until it is 5 minutes old
        }
        OrderScreens.order("1001").put("status", 5L);
        // Refresh refetches even though the cache is fresh, so with 1001 changed too the list is
        // empty and the counter reads 0.
        menu.findViewById(R.id.refreshBtn).performClick();
        TestSupport.await(() -> list.getChildCount() == 0 && "0".equals(text(menu, R.id.orderCounter)));
        // The loading overlay must also stop when the result is empty.
        assertFalse("loading left on an empty list", LoadingFragment.isStartLoading());
    }
}
