package com.quaralia.halipratik.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.OrderManager;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.fragment.AllOrdersFragment;
import com.quaralia.halipratik.models.InvoceModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Supplier;

/** J35: each label and receipt format printed on the last printer, from the backend's orders. */
@RunWith(RobolectricTestRunner.class)
public class PrintFormatsTest {
    private MenuActivity menu;
    private Printer printer;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        menu = QRActivityTest.menu();
        printer = new Printer();
        session = new SessionManager(menu);
    }

    private static InvoceModel order(String id) throws Exception {
        return Common.restService.orderDetail(id).execute().body();
    }

    /** Runs one print job as the callers do with a saved address; returns the text the printer got. */
    private String print(Supplier<BluetoothActivity> job) {
        printer.next();
        job.get();
        TestSupport.await(printer::done);
        return printer.text();
    }

    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void labelFormats() throws Exception {
        InvoceModel withOverlok = order("1003"), threePieces = order("1002");
        Common.printer = 1;
        String lb = print(() -> new BluetoothActivity(Printer.MAC, withOverlok, menu));
        assertEquals(lb, 2, count(lb, "SIZE 80 mm,30 mm\nGAP 3 mm,0 mm\nDIRECTION 0\nFEED 3\nDENSITY 6\nSET PEEL OFF\nCLS\n"));
        assertTrue(lb, lb.contains("TEXT 10,0,\"4\",0,1,1,\"Piril Hali Yikama\"\n"));
        assertTrue(lb, lb.contains("TEXT 37,112,\"4\",0,1,1,\"-Sule Celik\"\n"));
        assertTrue(lb, lb.contains("QRCODE 460,10,H,4,A,0,M1,S1,\"1003-001\"\n"));
        // the Overlok label is numbered 0
        assertTrue(lb, lb.contains("TEXT 10,102,\"0\",0,1,1,\"Adet:0/1 Overlok 4.0m2\"\n"));
        assertTrue(lb, lb.contains("QRCODE 460,30,H,4,A,0,M1,S1,\"1003-000\"\nTEXT 550,105,\"0\",270,1,1,\"5003-000\"\n"));
        assertEquals(2, count(lb, "PRINT 1,1\n"));
        assertEquals("1", new OrderManager(menu).getValue("1003"));
        assertEquals(Printer.MAC, session.GetValue("label_last_success_address"));

        // reprints: the chosen labels (0 is the Overlok label), then only the carpets just added
        Common.carpetList = new ArrayList<>(Collections.singletonList(0));
        lb = print(() -> new BluetoothActivity(Printer.MAC, withOverlok, menu));
        assertEquals(1, count(lb, "PRINT 1,1\n"));
        assertTrue(lb, lb.contains("\"1003-000\"") && !lb.contains("\"1003-001\""));
        Common.carpetList = null;
        Common.addCarpetCount = 1;
        lb = print(() -> new BluetoothActivity(Printer.MAC, threePieces, menu));
        assertEquals(1, count(lb, "PRINT 1,1\n"));
        assertTrue(lb, lb.contains(" Yolluk 3.0m2\""));
        assertEquals(0, Common.addCarpetCount);

        // TSC: first only the carpet just added (the Overlok line), then every label again
        Common.printer = 2;
        Common.setting.tscType = "Dikey";
        Common.addCarpetCount = 1;
        String tsc = print(() -> new BluetoothActivity(Printer.MAC, withOverlok, menu));
        assertFalse(tsc, tsc.contains("\"1003-001\""));
        assertEquals(0, Common.addCarpetCount);
        assertTrue(tsc, tsc.startsWith("SIZE 40 mm,70 mm\nBLINE 3 mm,0 mm\nCLS\nDIRECTION 0\nREFERENCE 0,0\nSET TEAR ON\nCLS\nTEXT 30,540,\"4\",270,1,1,0,\"Piril Hali Yikama\"\n"));
        assertTrue(tsc, tsc.contains(",465,\"4\",270,1,1,0,\"0/1\"\n"));
        assertTrue(tsc, tsc.contains("QRCODE 65,30,H,4,m,0,M2,S0,\"1003-000\"\nTEXT 165,20,\"2\",180,1,1,0,\"5003-000\"\nPRINT 1,1\nCLS\n"));
        assertEquals(Printer.MAC, session.GetValue("tsc_last_success_address"));
        Common.setting.tscType = "Yatay";
        tsc = print(() -> new BluetoothActivity(Printer.MAC, threePieces, menu));
        assertTrue(tsc, tsc.startsWith("CLS\nSIZE 2.96,1.34\nGAP 0.13,0.0\nCLS\nDENSITY 12\n"));
        assertTrue(tsc, tsc.contains("QRCODE 420,0,H,4,M,0,M2,S0,\"1002-003\"\nTEXT 510,100,\"2\",270,1,1,0,\"5002-003\"\n"));
        assertEquals(3, count(tsc, "PRINT 1,1\nCLS\n"));
        Common.addCarpetCount = 1;
        tsc = print(() -> new BluetoothActivity(Printer.MAC, threePieces, menu));
        assertEquals(1, count(tsc, "PRINT 1,1\nCLS\n"));
        assertEquals(0, Common.addCarpetCount);

        Common.printer = 3;
        Common.setting.oneWayDirection = true;
        String p80f = print(() -> new BluetoothActivity(Printer.MAC, threePieces, menu));
        assertTrue(p80f, p80f.startsWith("SET COUNTER @0 1\nSET COUNTER @1 1\nSET COUNTER @2 1\n@0=\"001\"\n@1=\"1002-001\"\n@2=\"5002-001\"\nSIZE 72 mm, 35 mm\n"));
        assertTrue(p80f, p80f.contains("QRCODE 400,20,M,5,M,0,M1,S7,@1\n") && p80f.endsWith("PRINT 3,1\n"));
        Common.setting.oneWayDirection = false;
        p80f = print(() -> new BluetoothActivity(Printer.MAC, withOverlok, menu));
        assertEquals(p80f, 2, count(p80f, "SIZE 80 mm,35 mm\nGAP 2 mm,0 mm\nDIRECTION 360\nFEED 3\nDENSITY 6\nSET PEEL OFF\nCLS\n"));
        assertTrue(p80f, p80f.contains("TEXT 10,117,\"TSS24.BF2\",0,2,2,\"S.No: \"\nTEXT 142,117,\"TSS24.BF2\",0,2,2,\"5003\"\n"));
        assertTrue(p80f, p80f.contains("QRCODE 400,20,M,5,M,0,M1,S7,\"1003-001\"\n") && p80f.contains("QRCODE 400,20,M,5,M,0,M1,S7,\"1003-000\"\n"));

        // the bag label of the scan screen, one-way variant
        Common.printer = 4;
        Common.setting.oneWayDirection = true;
        String bag = print(() -> new BluetoothActivity(Printer.MAC, threePieces, menu));
        assertTrue(bag, bag.startsWith("SIZE 80 mm, 35 mm\nGAP 2 mm,0 mm\nDIRECTION 0\nCLS\n"));
        assertTrue(bag, bag.contains("TEXT 10,102,\"TSS24.BF2\",0,2,2,\"Mus.No:5002\"\n") && bag.endsWith("TEXT 530,120,\"0\",270,1,1,\"5002-001\"\nPRINT 1,1\n"));
    }

    @Test
    public void receiptsAndReports() throws Exception {
        InvoceModel order = order("1002");
        // the terminal's logo (a dark blue one) where the login's download leaves it
        File logo = new File(menu.getFilesDir(), menu.getString(R.string.app_name) + "/piril_logo.jpg");
        logo.getParentFile().mkdirs();
        Bitmap image = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF1565C0);
        try (FileOutputStream out = new FileOutputStream(logo)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Common.printer = 0;
        Common.mini_printer = 2;
        print(() -> new BluetoothActivity(Printer.MAC, order, menu));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        String receipt = printer.text();
        String raw = new String(printer.bytes(), StandardCharsets.ISO_8859_1);
        // ESC @, LF, then the logo as 192 GS v 0 lines of 384 dots, dark blue printed black
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x0A, 0x1D, 0x76, 0x30, 0, 48, 0, 1, 0, -1, -1}, Arrays.copyOf(printer.bytes(), 13));
        assertEquals(192, count(raw, "\u001Dv0\u00000\u0000\u0001\u0000"));
        assertTrue(raw, raw.contains("\u001Ba\u0001\u001BE\u0001\n\u001D!\u0000Piril Hali Yikama\n\u001BE\u0000"));
        assertTrue(receipt, receipt.contains("Mus No: 2\n"));
        assertTrue(receipt, receipt.contains("\nYolluk        1/3.0   35.0 105.00\n"));
        assertTrue(receipt, receipt.contains("Siparis Toplami: 465.00\nIndirim Tutari: 15.00\nAlinan Tutar: 100.00\nKalan Tutar: 350.00\n--"));
        // the second copy, without the logo
        assertEquals(2, count(receipt, "Siparis No: 5002\n"));
        assertTrue(raw.lastIndexOf("\u001Dv0") < raw.indexOf("Siparis No: 5002"));
        assertEquals(Printer.MAC, session.GetValue("mini_last_success_address"));

        // a batch: amounts of "0.00" are left out, an unpriced order says so, an old balance adds its total
        List<InvoceModel> batch = new LinkedList<>(Arrays.asList(order("1001"), order("1003")));
        String receipts = print(() -> new BluetoothActivity(Printer.MAC, batch, true, menu));
        assertTrue(receipts, receipts.indexOf("Siparis No: 5001") < receipts.indexOf("Siparis No: 5003"));
        assertTrue(receipts, receipts.contains("FIYAT FABRIKADA HESAPLANACAKTIR\nKalan Tutar: 0.00\nEski Bakiye: 265.00\nGenel Toplam: 265.00\n"));
        assertTrue(receipts, receipts.contains("Siparis Toplami: 400.00\nKalan Tutar: 400.00\n--"));
        assertFalse(receipts, receipts.contains("Indirim") || receipts.contains("Alinan"));
        // a batch of one receipt also ends its job (print waits for the connection to close)
        print(() -> new BluetoothActivity(Printer.MAC, new LinkedList<>(Collections.singletonList(order)), true, menu));

        // the order list of the pick-ups tab
        NavigationView drawer = menu.findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.mAllOrder, 0);
        TestSupport.idle();
        AllOrdersFragment orders = (AllOrdersFragment) menu.getSupportFragmentManager().findFragmentById(R.id.fragment_contain);
        TestSupport.await(() -> ReflectionHelpers.getField(orders, "orderDetails") != null);
        String list = print(() -> {
            orders.printsOps((byte) 2);
            return null;
        });
        assertTrue(list, list.contains("Terminal No:101\n"));
        assertTrue(list, list.contains("----------ALINACAKLAR-----------") && list.contains("Ayse Yilmaz - 05321234567,03124567890\n"));

        // the daily report
        drawer.getMenu().performIdentifierAction(R.id.mDailyReport, 0);
        TestSupport.idle();
        Fragment report = menu.getSupportFragmentManager().findFragmentById(R.id.fragment_contain);
        TestSupport.await(() -> ReflectionHelpers.getField(report, "dailyReports") != null);
        String daily = print(() -> {
            report.getView().findViewById(R.id.printBtn).performClick();
            return null;
        });
        assertTrue(daily, daily.contains("Alinacak Adeti: 2\nTeslimat Adeti: 1\n"));
        assertTrue(daily, daily.contains("---------GUNLUK RAPOR---------") && daily.contains("Ayse Yilmaz - 05321234567,03124567890"));
    }
}
