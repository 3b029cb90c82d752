package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.activities.MenuActivityTest;
import com.quaralia.halipratik.activities.QRActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/** J37: the barcode scanner screen, opened from the drawer, shows the value of a code the camera sees. */
@RunWith(RobolectricTestRunner.class)
public class ScannerFragmentTest {

    @Test
    public void showsTheScannedValue() throws Exception {
        MenuActivity menu = QRActivityTest.menu();
        // a new user: the menu asked for notifications at start, and CAMERA is not granted yet
        allow(menu, Manifest.permission.POST_NOTIFICATIONS);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MenuActivityTest.drawer(menu, R.id.mScanner);
        ScannerFragment scanner = (ScannerFragment) MenuActivityTest.shown(menu);

        // the preview surface appears, and the camera starts on it
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.getView().findViewById(R.id.cameraPreview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // the scanner asks for the camera; once allowed, the camera starts without leaving the screen
        allow(menu, Manifest.permission.CAMERA);
        Camera camera = null;
        for (Field field : CameraSource.class.getDeclaredFields())
            if (field.getType() == Camera.class) camera = (Camera) ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "cameraSource"), field.getName());
        assertNotNull("the camera did not start", camera);
        byte[] buffer = shadowOf(camera).getAddedCallbackBuffers().get(0);
        byte[] frame = QRActivityTest.frame("1002-001", 640, 480);
        System.arraycopy(frame, 0, buffer, 0, frame.length);
        shadowOf(camera).invokePreviewCallback(buffer);

        TextView result = scanner.getView().findViewById(R.id.txtResult);
        TestSupport.await(() -> result.getText().length() > 0);
        assertEquals("1002-001", result.getText().toString());
    }

    /** The user allows the permission question the activity put to the system, answered as the system does. */
    private static void allow(Activity activity, String permission) {
        Intent asked = shadowOf(activity).getNextStartedActivity();
        while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.getAction()))
            asked = shadowOf(activity).getNextStartedActivity();
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(permission, names[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, answer);
    }
}
