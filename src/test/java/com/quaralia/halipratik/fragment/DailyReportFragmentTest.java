/*
 * Opens the daily report tile for terminal 101 against DailyReport.aspx. It waits for the three
 * open-order rows, then presses print and reads the DailyOrderListPrinter passed to
 * BluetoothActivity. It checks the terminal, the four counts and the printer lines.
 */
package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import com.quaralia.halipratik.OrderScreens;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.BluetoothActivity;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.models.DailyOrderListPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J24 daily report of terminal 101 (DailyReport.aspx) and its print hand-over. */
@RunWith(RobolectricTestRunner.class)
public class DailyReportFragmentTest {
    @Test
    public void reportRowsAndPrint() throws Exception {
        MenuActivity menu = OrderScreens.tile(R.id.dailyReport);
        LinearLayout rows = menu.findViewById(R.id.dailyReportList);
        TestSupport.await(() -> rows.getChildCount() == 3);              // open orders: 1001, 1006 to pick up, 1003 out

        menu.findViewById(R.id.printBtn).performClick();
        // The report is sent as JSON in the dailyOrderList extra.
        DailyOrderListPrinter report = Common.gson.fromJson(OrderScreens.started(menu, BluetoothActivity.class).getStringExtra("dailyOrderList"), DailyOrderListPrinter.class);
        assertEquals("101", report.terminalNo);
        // The four counts come in the order listed, so 2 and 1 match the two pick-ups and the one
        // delivery among the rows.
        assertEquals(List.of(2, 1, 0, 1), List.of(report.adetAlinacak, report.adetTeslimat, report.adetVeresiye, report.adetIslemde));
        List<String> lines = new ArrayList<>();
        report.printerLines.forEach(l -> lines.add(l.name + "|" + l.orderTName + "|" + l.addres));
        // Printer lines hold Turkish letters as plain ASCII, so Ayşe Yılmaz prints as Ayse Yilmaz.
        assertEquals(List.of("Ayse Yilmaz|Alinacak|Ataturk Bulvari No:45 D:3", "Sule Celik|Alinacak|Yozgat Bulvari 77/2",
                "Sule Celik|Teslimat|Yozgat Bulvari 77/2"), lines);
        // Printing the daily report leaves Common.mini_printer at 1.
        assertEquals(1, Common.mini_printer);
    }
}
