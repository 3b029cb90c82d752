/*
 * Shows a dialog that cannot be cancelled and lists the entries of the bundled
 * LastUpdateInformation.json asset. readInformations loads the asset text, updateInformations
 * parses it with Gson into UpdateInformationModel and adds one UpdateInformationListItem per
 * entry, and the OK button dismisses the dialog. If the list is null or empty, the dialog
 * dismisses itself right away.
 */
package com.quaralia.halipratik.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.models.UpdateInformation;
import com.quaralia.halipratik.models.UpdateInformationModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class LastUpdateInformationDialogFragment extends DialogFragment {

    private MenuActivity activity;

    private View rootView;
    private LinearLayout informationLayout;
    private Button okBtn;

    public LastUpdateInformationDialogFragment() {
    }

    /**
     * onCreateView replaces this field with getActivity(), so the activity passed in here is used
     * only until the view is created.
     */
    public LastUpdateInformationDialogFragment(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside touches do not close the dialog, so the OK button is the only
        // way to dismiss it.
        setCancelable(false);
        activity = (MenuActivity) getActivity();

        rootView = inflater.inflate(R.layout.last_update_informatin_dialog_fragment, container, false);
        // The title bar is removed here, before the dialog window receives its content, because a
        // window feature can no longer be requested after that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        okBtn = rootView.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        okBtn.setBackground(Common.resources.getDrawable(R.drawable.blue_ripple_button_effect));

        informationLayout = rootView.findViewById(R.id.informationLayout);

        updateInformations();

        return rootView;
    }

    private void updateInformations() {
        String json = readInformations();

        UpdateInformationModel model = Common.gson.fromJson(json, UpdateInformationModel.class);
        List<UpdateInformation> updateInformations = model.informations;

        // Any old rows are cleared first, so calling this again does not add the entries twice.
        if (updateInformations != null && !updateInformations.isEmpty()) {
            if (informationLayout.getChildCount() > 0)
                informationLayout.removeAllViews();

            // The loop runs from the end, so the last entry in the asset appears at the top.
            for (int i = updateInformations.size() - 1; i > -1; i--)
                informationLayout.addView(new UpdateInformationListItem(activity, updateInformations.get(i)));
        } else
            dismiss();
    }

    /**
     * Lines are joined without line breaks, which works for JSON because newlines there are only
     * whitespace. If opening or reading fails, the exception is printed and whatever text was read
     * so far is returned, "" if the file could not be opened.
     */
    private String readInformations() {

        String json = "";

        try {
            InputStream is = getActivity().getAssets().open("LastUpdateInformation.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            while (reader.ready())
                json += reader.readLine();

            reader.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The size is set in onStart, once the dialog window exists: full screen width, and
            // height that fits the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
