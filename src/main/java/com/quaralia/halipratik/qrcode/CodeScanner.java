package com.quaralia.halipratik.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Shows the back camera (android.hardware.Camera) in a {@link CodeScannerView} and decodes the NV21 preview
 * frames with zxing. After a code is found the preview stops and the result goes to the
 * {@link DecodeCallback}; {@link #startPreview()} scans again. The camera is opened on the main
 * thread, so frames are decoded and the callback runs there.
 */
public class CodeScanner implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = "CodeScanner";
    private static final int REQUEST_CAMERA = 4101;

    private final Context mContext;
    private final CodeScannerView mScannerView;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private DecodeCallback mDecodeCallback;
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private boolean mPreviewing;
    private boolean mSurfaceReady;
    private boolean mPermissionRequested;

    public CodeScanner(Context context, CodeScannerView scannerView) {
        mContext = context;
        mScannerView = scannerView;
        mScannerView.getPreviewHolder().addCallback(this);
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        mDecodeCallback = decodeCallback;
    }

    /** Opens the camera if needed and scans preview frames until a code is found. */
    public void startPreview() {
        if (mCamera == null && !openCamera()) {
            return;
        }
        mPreviewing = true;
        mCamera.setPreviewCallback(this);
        // Without a surface the preview starts in surfaceCreated
        if (mSurfaceReady) {
            showPreview();
        }
    }

    /** Stops the preview and releases the camera, for onPause. */
    public void releaseResources() {
        mPreviewing = false;
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private boolean openCamera() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asked once; the screen resumes when the dialog closes, and its onResume starts the preview again
            if (mContext instanceof Activity && !mPermissionRequested) {
                mPermissionRequested = true;
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_BACK) {
                continue;
            }
            try {
                mCamera = Camera.open(id);
            } catch (RuntimeException e) {
                Log.e(TAG, "Camera could not be opened", e);
                return false;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            mPreviewSize = parameters.getPreviewSize();
            int rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            mCamera.setDisplayOrientation((info.orientation - rotation * 90 + 360) % 360);
            return true;
        }
        Log.e(TAG, "No back camera");
        return false;
    }

    private void showPreview() {
        try {
            mCamera.setPreviewDisplay(mScannerView.getPreviewHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Preview could not be shown", e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mPreviewing || data == null) {
            return;
        }
        // The luminance (Y) plane leads an NV21 frame; QR codes decode in any rotation
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width, mPreviewSize.height,
                0, 0, mPreviewSize.width, mPreviewSize.height, false);
        Result result;
        try {
            result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            mReader.reset();
        }
        mPreviewing = false;
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        if (mDecodeCallback != null) {
            mDecodeCallback.onDecoded(result);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null && mPreviewing) {
            showPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
