package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MenuActivityTest.drawer(menu, R.id.mScanner);
        ScannerFragment scanner = (ScannerFragment) MenuActivityTest.shown(menu);

        // the preview surface appears, and the camera starts on it
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.getView().findViewById(R.id.cameraPreview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        Camera camera = null;
        for (Field field : CameraSource.class.getDeclaredFields())
            if (field.getType() == Camera.class) camera = (Camera) ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "cameraSource"), field.getName());
        byte[] buffer = shadowOf(camera).getAddedCallbackBuffers().get(0);
        byte[] frame = QRActivityTest.frame("1002-001", 640, 480);
        System.arraycopy(frame, 0, buffer, 0, frame.length);
        shadowOf(camera).invokePreviewCallback(buffer);

        TextView result = scanner.getView().findViewById(R.id.txtResult);
        TestSupport.await(() -> result.getText().length() > 0);
        assertEquals("1002-001", result.getText().toString());
    }
}
