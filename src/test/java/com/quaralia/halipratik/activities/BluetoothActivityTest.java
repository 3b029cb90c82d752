/*
 * Tests BluetoothActivity against a Printer object whose device, text() and bytes() the tests
 * read, with the order taken from the stub backend. The first test drives the screen by hand: a
 * scan broadcast, tapping the found device, printing, and declining a second copy, after which the
 * printer's address is saved. The second test calls the constructor that prints to a given address
 * while that printer is unreachable. It checks that a BluetoothActivity is started for the same
 * order, that a toast explains why, and that no bytes reach the printer.
 */
package com.quaralia.halipratik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.models.InvoceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J33 the printer screen and J34 printing to the last printer, with its fallback to the screen. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {

    @Test
    public void printerScreenFindsConnectsAndPrints() throws Exception {
        MenuActivity menu = QRActivityTest.menu();
        Printer printer = new Printer();
        // execute() runs the request on the test thread, so the order is already in memory before
        // any screen opens.
        InvoceModel order = Common.restService.orderDetail("1002").execute().body();
        // what the order screen's receipt button does when no printer was used yet
        Common.printer = 0;
        Common.mini_printer = 2;
        Intent intent = new Intent(menu, BluetoothActivity.class).putExtra("invoice", Common.gson.toJson(order));
        BluetoothActivity screen = Robolectric.buildActivity(BluetoothActivity.class, intent).setup().get();
        Button discovery = screen.findViewById(R.id.DiscoveryBtn);
        Button print = screen.findViewById(R.id.printBtn);
        // Printing stays disabled until a device has been connected.
        assertFalse(print.isEnabled());

        discovery.performClick();
        // the printer answers the scan
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer.device));
        TestSupport.idle();
        ListView list = screen.findViewById(R.id.deviceList);
        // Each row holds the device name and its MAC on two lines.
        assertEquals("Milestone P80F\n" + Printer.MAC, list.getAdapter().getItem(0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping row 0 starts the connection; the test waits for the print button to turn on,
        // which shows the connection finished.
        TestSupport.await(print::isEnabled);
        assertEquals("Yazıcı ile bağlantı kuruldu.", discovery.getText().toString());
        print.performClick();
        // The printed text is the assertion's message, so a failure shows what actually reached
        // the printer.
        assertTrue(printer.text(), printer.text().contains("Siparis No: 5002"));

        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("İkinci nüsha ister misiniz?", shadowOf(second).getMessage().toString());
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // Only after the second-copy question is answered is the address saved as the last
        // successful mini printer.
        assertEquals(Printer.MAC, new SessionManager(menu).GetValue("mini_last_success_address"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unreachableLastPrinterOpensThePrinterScreen() throws Exception {
        MenuActivity menu = QRActivityTest.menu();
        Printer printer = new Printer();
        // The printer is made unreachable before the constructor runs, so the connection attempt
        // to Printer.MAC fails.
        printer.unreachable();
        InvoceModel order = Common.restService.orderDetail("1003").execute().body();
        Common.printer = 1;
        // The constructor is used with menu as its context, with no activity lifecycle, so any
        // fallback screen is started from menu.
        new BluetoothActivity(Printer.MAC, order, menu);

        Intent[] started = {null};
        // Every intent menu has started is drained on each round and only the BluetoothActivity
        // one is kept, since other screens may come first. The one-element array lets the lambda
        // write its result.
        TestSupport.await(() -> {
            for (Intent next; (next = shadowOf(menu).getNextStartedActivity()) != null; )
                if (next.getComponent() != null && next.getComponent().getClassName().equals(BluetoothActivity.class.getName())) started[0] = next;
            return started[0] != null;
        });
        Intent screen = started[0];
        assertEquals("1003", Common.gson.fromJson(screen.getStringExtra("invoice"), InvoceModel.class).OrderId);
        assertEquals("Son yazıcıya bağlanamadık. Lütfen manuel olarak seçiniz.", ShadowToast.getTextOfLatestToast());
        // Zero bytes shows that nothing was sent to the printer before the fallback.
        assertEquals(0, printer.bytes().length);
    }
}
