/*
 * A text view that runs the label_animation resource once and then stays fully transparent.
 */
package com.quaralia.halipratik.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatTextView;

import com.quaralia.halipratik.R;

public class LabelView extends AppCompatTextView {

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // When the animation ends, alpha is set to 0 and the animation is cleared, so the label
        // stays hidden instead of jumping back to its look from before the animation.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.label_animation);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setAlpha(0f);
                clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // setAnimation attaches the animation rather than starting it at once. It runs when the
        // view is next drawn.
        setAnimation(anim);
    }
}
