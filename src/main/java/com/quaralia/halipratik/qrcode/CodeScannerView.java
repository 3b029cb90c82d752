package com.quaralia.halipratik.qrcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.quaralia.halipratik.R;

/**
 * The camera preview of a {@link CodeScanner}, dimmed by a mask outside a frame that shows where to hold the
 * code. The frame and mask come from the CodeScannerView attributes; the auto-focus and flash
 * button attributes are accepted, but no buttons are drawn.
 */
public class CodeScannerView extends FrameLayout {
    private final SurfaceView mPreviewView;
    private final Paint mMaskPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mFrame = new RectF();
    private final float mFrameSize;
    private final float mFrameAspectRatioWidth;
    private final float mFrameAspectRatioHeight;
    private final float mFrameCornersRadius;

    public CodeScannerView(Context context) {
        this(context, null);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreviewView = new SurfaceView(context);
        addView(mPreviewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CodeScannerView);
        mMaskPaint.setColor(a.getColor(R.styleable.CodeScannerView_maskColor, 0x77000000));
        mFramePaint.setColor(a.getColor(R.styleable.CodeScannerView_frameColor, Color.WHITE));
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(a.getDimension(R.styleable.CodeScannerView_frameThickness, 2 * density));
        mFrameCornersRadius = a.getDimension(R.styleable.CodeScannerView_frameCornersRadius, 0);
        mFrameSize = a.getFloat(R.styleable.CodeScannerView_frameSize, 0.75f);
        mFrameAspectRatioWidth = a.getFloat(R.styleable.CodeScannerView_frameAspectRatioWidth, 1);
        mFrameAspectRatioHeight = a.getFloat(R.styleable.CodeScannerView_frameAspectRatioHeight, 1);
        a.recycle();
    }

    /** The surface the camera preview is shown on. */
    SurfaceHolder getPreviewHolder() {
        return mPreviewView.getHolder();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame keeps its aspect ratio and fills frameSize of the view along its tighter side
        float ratio = mFrameAspectRatioWidth / mFrameAspectRatioHeight;
        float frameWidth;
        float frameHeight;
        if (ratio >= (float) w / h) {
            frameWidth = w * mFrameSize;
            frameHeight = frameWidth / ratio;
        } else {
            frameHeight = h * mFrameSize;
            frameWidth = frameHeight * ratio;
        }
        mFrame.set((w - frameWidth) / 2, (h - frameHeight) / 2, (w + frameWidth) / 2, (h + frameHeight) / 2);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, mFrame.top, mMaskPaint);
        canvas.drawRect(0, mFrame.bottom, w, h, mMaskPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mMaskPaint);
        canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mMaskPaint);
        canvas.drawRoundRect(mFrame, mFrameCornersRadius, mFrameCornersRadius, mFramePaint);
    }
}
