/*
 * Builds one vertical row for the last-location list from a single '#'-separated string: its first
 * and second fields become two text lines with 14sp text, and a 2-pixel grey divider follows them.
 */
package com.quaralia.halipratik.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.halipratik.R;

public class GpsLocationsListItem extends LinearLayout {

    public GpsLocationsListItem(Context context, String model) {
        super(context);

        init(context, model);
    }

    private void init(Context context, String model) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 30, 0, 0);
        setOrientation(VERTICAL);

        LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.setMargins(35, 10, 0, 0);

        // The divider is 2 pixels tall and stretches to the row width, with a 30-pixel gap above
        // it.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                2);
        dividerParams.setMargins(0, 30, 0, 0);

        // The model needs at least two fields. For example, "x#y#z" shows x and y and ignores z,
        // while "x" or "x#" gives a one-element array, so line[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] line = model.split("#");

        TextView txtDate = new TextView(context);
        txtDate.setText(line[0]);
        txtDate.setTextSize(14);
        txtDate.setLayoutParams(textViewParams);

        TextView txtLoc = new TextView(context);
        txtLoc.setText(line[1]);
        txtLoc.setTextSize(14);
        txtLoc.setLayoutParams(textViewParams);

        View view = new View(context);
        view.setBackground(new ColorDrawable(getResources().getColor(R.color.colorGrey)));
        view.setLayoutParams(dividerParams);

        addView(txtDate);
        addView(txtLoc);
        addView(view);
    }
}
