/*
 * Shows the back camera's preview and writes the display value of the first barcode found into a
 * text view; tapping the text clears it. A BarcodeDetector set to all formats feeds a
 * CameraSource. The camera starts when the preview surface is created if camera permission is
 * already granted. Otherwise permission is requested, and the camera starts from
 * onRequestPermissionsResult. It stops when the surface is destroyed and is released in
 * onDestroyView.
 */
package com.quaralia.halipratik.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class ScannerFragment extends Fragment {

    private View rootView;
    private MenuActivity activity;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    private SurfaceView cameraPreview;
    private TextView txtResult;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.scanner_fragment, container, false);

        activity = (MenuActivity) getActivity();
        activity.hideMenus();
        cameraPreview = rootView.findViewById(R.id.cameraPreview);
        txtResult = rootView.findViewById(R.id.txtResult);
        txtResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtResult.post(new Runnable() {
                    @Override
                    public void run() {
                        txtResult.setText("");
                    }
                });
            }
        });

        activity.getSupportActionBar().setTitle(Common.resources.getString(R.string.scanner));
        barcodeDetector = new BarcodeDetector.Builder(activity).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        // The preview size and frame rate are requests; the camera may use the nearest values it
        // supports.
        cameraSource = new CameraSource.Builder(activity, barcodeDetector).setAutoFocusEnabled(true)
                .setFacing(CameraSource.CAMERA_FACING_BACK).setRequestedPreviewSize(640, 480)
                .setRequestedFps(15.0f).build();

        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The check runs here because start needs the surface holder, which exists only
                // from this callback on.
                if (ActivityCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    try {
                        cameraSource.start(holder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Request code 1000 is the only code handled in onRequestPermissionsResult, so
                    // the two must stay equal.
                    requestPermissions(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.VIBRATE}, 1000);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping here frees the camera while the preview is gone; surfaceCreated starts
                // it again when the surface returns.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Detections are delivered off the UI thread, so the text view is updated through
                // post.
                final SparseArray<Barcode> qrcodes = detections.getDetectedItems();
                if (qrcodes != null && qrcodes.size() != 0) {
                    txtResult.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first item in the SparseArray is shown; other codes found
                            // in the same frame are ignored.
                            txtResult.setText(qrcodes.valueAt(0).displayValue);
                        }
                    });
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The camera and detector are built anew with each view, so each view's pair is released
        // with it.
        cameraSource.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1000) {
            // The camera permission is checked again instead of reading grantResults, so the
            // camera starts when camera access was granted, whatever happened to VIBRATE.
            if (ActivityCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                try {
                    cameraSource.start(cameraPreview.getHolder());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
