/*
 * Shows a full-screen dialog with a transparent background that plays the frame animation of its
 * ImageView. The static startLoading flag is set in onCreateView and cleared in onDestroyView, and
 * isStartLoading lets other code ask whether a loading dialog is showing. Because the flag is
 * static, every instance shares it.
 */
package com.quaralia.halipratik.fragment;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.quaralia.halipratik.R;

public class LoadingFragment extends DialogFragment {

    private View rootView;
    private ImageView loading = null;
    private AnimationDrawable animation = null;
    private static boolean startLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.loading_fragment, container, false);

        startLoading = true;
        loading = rootView.findViewById(R.id.loading);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The cast needs the layout's ImageView to hold an AnimationDrawable. Otherwise a
        // ClassCastException is thrown here.
        animation = (AnimationDrawable) loading.getDrawable();
        animation.start();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDestroyView() {
        // The animation is stopped and dropped together with the view, so it does not keep running
        // after the dialog closes.
        if (animation != null) {
            animation.stop();
            animation = null;
        }

        startLoading = false;

        super.onDestroyView();
    }

    public static boolean isStartLoading() {
        return startLoading;
    }
}
