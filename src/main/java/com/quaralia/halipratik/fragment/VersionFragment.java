/*
 * Shows the app's version notes. The notes are read synchronously from the Version.json asset and
 * parsed with Gson into a VersionModel. Each version then becomes a VersionListItem row, with the
 * last entry in the file shown at the top.
 */
package com.quaralia.halipratik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.models.Version;
import com.quaralia.halipratik.models.VersionModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class VersionFragment extends Fragment {

    private View rootView;
    private MenuActivity activity;
    private LinearLayout versionsLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = (MenuActivity) getActivity();
        activity.getSupportActionBar().setTitle(Common.resources.getString(R.string.version_note));
        activity.getSupportActionBar().setSubtitle("");
        activity.hideMenus();

        rootView = inflater.inflate(R.layout.version_fragment, container, false);
        versionsLayout = rootView.findViewById(R.id.versionsLayout);

        // The asset is read and parsed on the main thread while the view is being created.
        updateVersion();
        return rootView;
    }

    private void updateVersion() {
        String json = readVersions();
        List<Version> versions = Common.gson.fromJson(json, VersionModel.class).versions;

        if (versions != null && !versions.isEmpty()) {
            // Old rows are removed first so that a second call does not add every version twice.
            if (versionsLayout.getChildCount() > 0) {
                versionsLayout.removeAllViews();
            }

            // Newest version first
            for (int i = versions.size() - 1; i >= 0; i--) {
                // The loop walks from the last list element down to index 0, so the row order is
                // the reverse of the file order.
                versionsLayout.addView(new VersionListItem(activity, versions.get(i)));
            }
        }
    }

    /**
     * readLine drops line endings, so the lines are joined with no separators; this leaves JSON
     * valid because JSON needs no newlines between tokens.
     */
    private String readVersions() {
        String json = "";
        try {
            InputStream is = this.getActivity().getAssets().open("Version.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            while (reader.ready()) {
                String line = reader.readLine();
                json += line;
            }

            reader.close();
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return json;
    }
}
