package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.halipratik.OrderScreens;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.activities.OrderDetailActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.OrderManager;
import com.quaralia.halipratik.models.OrderDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** J16 rated-process list (status 4): totals, printed-today marks, day filter, opening the order. */
@RunWith(RobolectricTestRunner.class)
public class RatedProcessFragmentTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
    }

    private static String text(MenuActivity menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    @Test
    public void listTotalsMarksDayFilterAndOpen() throws Exception {
        OrderScreens.order("1003").put("status", 4L);                  // a second order in process
        new OrderManager(org.robolectric.RuntimeEnvironment.getApplication()).setValue("1002", "1");   // printed today
        MenuActivity menu = OrderScreens.tile(R.id.ratedProcess);
        LinearLayout list = menu.findViewById(R.id.orderList);
        TestSupport.await(() -> list.getChildCount() == 2);
        // 1002: 465 - 15 discount, 3 carpets; 1003: 400, 1 carpet (OVERLOK counts 0)
        assertEquals(String.format(menu.getString(R.string.order_sum), 850.0), text(menu, R.id.orderSum));
        assertEquals(String.format(menu.getString(R.string.order_carpet_count), 4), text(menu, R.id.orderCarpetCount));
        assertEquals(String.format(menu.getString(R.string.order_count), 2), text(menu, R.id.orderCount));
        assertEquals(R.drawable.lines_selector_background_green, shadowOf(((OrderListItem) list.getChildAt(0)).getMainLayout().getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.lines_selector_background, shadowOf(((OrderListItem) list.getChildAt(1)).getMainLayout().getBackground()).getCreatedFromResId());

        menu.findViewById(R.id.dateSelectButton).performClick();          // the day 1003 was picked up
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -4);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> list.getChildCount() == 1);
        assertEquals(String.format(menu.getString(R.string.order_sum), 400.0), text(menu, R.id.orderSum));

        list.getChildAt(0).performClick();
        OrderDetail opened = Common.gson.fromJson(OrderScreens.started(menu, OrderDetailActivity.class).getStringExtra("detail"), OrderDetail.class);
        assertEquals("1003", opened.orderid);
        assertEquals(4, opened.tip);
    }
}
