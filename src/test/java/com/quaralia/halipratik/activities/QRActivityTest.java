/*
 * Checks that a carpet label's QR code, shown to the scanner through the camera preview callback,
 * makes the app print the bag label on the saved label printer. The frame method draws a QR code
 * into a synthetic NV21 camera frame. The drawer method clicks a navigation-drawer item and
 * returns the intent the menu started, and the menu method resets the backend and reaches the menu
 * screen (PrintFormatsTest reuses it in its setUp). The test saves the printer address, registers
 * a back camera, feeds frames and reads the label text the Printer socket received.
 */
package com.quaralia.halipratik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.Screens;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.OrderManager;
import com.quaralia.halipratik.common.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** J36: a carpet label's QR code seen by the camera gives the bag label, printed on the last label printer. */
@RunWith(RobolectricTestRunner.class)
public class QRActivityTest {

    /** An NV21 frame of the given size showing the QR code of text on white. */
    public static byte[] frame(String text, int width, int height) throws Exception {
        // The code is encoded at 300 by 300 and centred, so in a 640 by 480 frame its top-left
        // corner lands at (170, 90).
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 is a full luma plane followed by interleaved chroma at half the size, so 640 by 480
        // needs 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Filling with 128 gives neutral chroma; the loop below then overwrites only the luma
        // plane, the first width*height bytes.
        Arrays.fill(nv21, (byte) 128);
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int cx = x - left, cy = y - top;
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                // Dark modules get luma 0 and everything else 255, so the code appears black on
                // white.
                nv21[y * width + x] = (byte) (dark ? 0 : 255);
            }
        return nv21;
    }

    /**
     * Clicks a drawer item and returns the intent the menu started, so the caller can build the
     * target activity from it.
     */
    static Intent drawer(MenuActivity menu, int item) {
        ((NavigationView) menu.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(menu).getNextStartedActivity();
    }

    public static MenuActivity menu() throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
        return Screens.menu();
    }

    @Test
    public void scannedLabelPrintsTheBagLabel() throws Exception {
        MenuActivity menu = menu();
        Printer printer = new Printer();
        // With the label printer's address already saved, printing goes straight to Printer.MAC.
        new SessionManager(menu).SetValue("label_last_success_address", Printer.MAC);
        Common.setting.oneWayDirection = false;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera is registered as id 0 so the scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, back);

        QRActivity scan = Robolectric.buildActivity(QRActivity.class, drawer(menu, R.id.mScanQR)).setup().get();
        // The camera is read by reflection from the scanner so the test can push preview frames to
        // it directly.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scan, "mCodeScanner"), "mCamera");
        // a code shorter than the label suffix is passed over; a tap restarts the preview
        shadowOf(camera).invokePreviewCallback(frame("12", 640, 480));
        scan.findViewById(R.id.scanner_view).performClick();
        // the label of the first carpet of order 1002, as LBPrint puts it in the QR code
        shadowOf(camera).invokePreviewCallback(frame("1002-001", 640, 480));
        // Printing runs asynchronously, so the test waits until the printed text contains its
        // print command.
        TestSupport.await(() -> printer.text().contains("PRINT 1,1"));

        String label = printer.text();
        assertTrue(label, label.startsWith("SIZE 80 mm,35 mm\nGAP 2 mm,0 mm\nDIRECTION 1\n"));
        assertTrue(label, label.contains("TEXT 10,40,\"0\",0,1,1,\"Piril Hali Yikama\""));
        assertTrue(label, label.contains("TEXT 10,72,\"0\",0,1,1,\"03124441122\""));
        assertTrue(label, label.contains("TEXT 10,122,\"TSS24.BF2\",0,2,2,\"Mus.No: 5002\""));
        assertTrue(label, label.contains("\"Mehmet Ozturk\""));
        assertTrue(label, label.contains("\"Toplam Adet: 3\""));
        assertTrue(label, label.contains("TEXT 530,130,\"0\",270,1,1,\"5002-001\""));
        // After the print, OrderManager holds "1" for order 1002.
        assertEquals("1", new OrderManager(menu).getValue("1002"));
    }
}
