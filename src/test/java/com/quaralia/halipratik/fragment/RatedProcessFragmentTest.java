/*
 * Tests the list of orders in status 4. Order 1002 is marked printed today, and the list tile is
 * opened and waited on until it shows one row. Order 1003 is then set to status 4 in the backend,
 * and a refresh brings two rows. The test checks the totals and counters, that only the printed
 * row is green, filters by picked days and opens the remaining row's detail. background reads the
 * drawable resource a row's main layout was built from; pickDay sets the date picker to today plus
 * an offset and confirms it.
 */
package com.quaralia.halipratik.fragment;

import static com.quaralia.halipratik.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.quaralia.halipratik.OrderScreens;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.activities.OrderDetailActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.OrderManager;
import com.quaralia.halipratik.models.OrderDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** J16 rated-process list (status 4): count, totals, printed-today marks, day filter, opening the order. */
@RunWith(RobolectricTestRunner.class)
public class RatedProcessFragmentTest {
    private static int background(LinearLayout list, int row) {
        // getCreatedFromResId gives the resource id that the background was loaded from, so it can
        // be compared with R.drawable ids.
        return shadowOf(((OrderListItem) list.getChildAt(row)).getMainLayout().getBackground()).getCreatedFromResId();
    }

    private static void pickDay(MenuActivity menu, int daysFromToday) {
        menu.findViewById(R.id.dateSelectButton).performClick();
        // The offset is applied to the current date, so -1 is yesterday; Calendar.MONTH and the
        // picker both count months from zero, so no conversion is needed.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listTotalsMarksDayFilterAndOpen() throws Exception {
        // The mark is set before the screen opens, so the first load already sees it.
        new OrderManager(RuntimeEnvironment.getApplication()).setValue("1002", "1");   // printed today
        MenuActivity menu = OrderScreens.tile(R.id.ratedProcess);
        LinearLayout list = OrderScreens.rows(menu, R.id.orderList, 1);
        // The change is made only in the backend, so the screen shows it only after the refresh.
        OrderScreens.order("1003").put("status", 4L);                       // a second order in process
        menu.findViewById(R.id.refreshBtn).performClick();
        TestSupport.await(() -> list.getChildCount() == 2);
        // 1002: 465 - 15 discount, 3 carpets; 1003: 400, 1 carpet (the Overlok line counts 0)
        assertEquals(String.format(menu.getString(R.string.order_sum), 850.0), text(menu, R.id.orderSum));
        // The sum is 450 for 1002 plus 400 for 1003, giving 850, and the carpet count is 3 plus 1,
        // giving 4.
        assertEquals(String.format(menu.getString(R.string.order_carpet_count), 4), text(menu, R.id.orderCarpetCount));
        assertEquals(String.format(menu.getString(R.string.order_count), 2), text(menu, R.id.orderCount));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.orderCounterView).getVisibility());
        // The counter view repeats the order count of 2.
        assertEquals("Sipariş Sayısı: 2", text(menu, R.id.orderCounterView));
        // Row 0 is the printed order 1002 with the green background, and row 1 has the plain one.
        assertEquals(R.drawable.lines_selector_background_green, background(list, 0));
        assertEquals(R.drawable.lines_selector_background, background(list, 1));

        pickDay(menu, -1);                                                 // a day with no order: no totals
        TestSupport.await(() -> list.getChildCount() == 0);
        // With no rows, the whole totals layout is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.ratedOrderDetailLayout).getVisibility());
        pickDay(menu, -4);                                                 // the day 1003 was picked up
        TestSupport.await(() -> list.getChildCount() == 1);
        // Only 1003 remains, so the layout returns and the sum shows its 400.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ratedOrderDetailLayout).getVisibility());
        assertEquals(String.format(menu.getString(R.string.order_sum), 400.0), text(menu, R.id.orderSum));

        list.getChildAt(0).performClick();
        // The detail activity receives the order as JSON in the detail extra.
        assertEquals("1003", Common.gson.fromJson(OrderScreens.started(menu, OrderDetailActivity.class).getStringExtra("detail"), OrderDetail.class).orderid);
    }
}
