// Stand-in for ru.dimorinny.floatingtextbutton.FloatingTextButton (no registry serves it): a
// rounded button showing one line of text. The app only finds it, sets click listeners and
// visibility; the text comes from the layout's android:text (the library's own floating_title
// attribute would need a declare-styleable, so it is not read).
package ru.dimorinny.floatingtextbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FloatingTextButton extends FrameLayout {
    private final TextView titleView;

    public FloatingTextButton(Context context) {
        this(context, null);
    }

    public FloatingTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#1565C0"));
        background.setCornerRadius(24 * density);
        setBackground(background);
        setClickable(true);
        setFocusable(true);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        int padH = (int) (16 * density), padV = (int) (10 * density);
        titleView.setPadding(padH, padV, padH, padV);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            titleView.setText(a.getText(0));
            a.recycle();
        }
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
