/*
 * Shows the static about-us layout inside MenuActivity and sets its action bar title to the
 * about_us string with an empty subtitle.
 */
package com.quaralia.halipratik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MenuActivity;

public class AboutUsFragment extends Fragment {

    private View rootView;
    private MenuActivity activity;

    public AboutUsFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast requires the host to be MenuActivity with a support action bar; any other host
        // throws here.
        activity = (MenuActivity) getActivity();
        activity.getSupportActionBar().setTitle(getResources().getString(R.string.about_us));
        activity.getSupportActionBar().setSubtitle("");
        rootView = inflater.inflate(R.layout.about_us_fragment, container, false);
        // Keeps this fragment instance across configuration changes.
        setRetainInstance(true);
        return rootView;
    }
}
