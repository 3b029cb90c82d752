/*
 * Builds one removable row in code: a vertical LinearLayout holding a horizontal line with the
 * given carpet count text and a remove button, followed by a thin grey divider. The remove click
 * listener comes from the caller, which decides what a click removes.
 */
package com.quaralia.halipratik.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.halipratik.R;

public class AddCarpetPrintLine extends LinearLayout {

    public AddCarpetPrintLine(Context context, String carpetCount, OnClickListener removeOnClickListener) {
        super(context);

        init(context, carpetCount, removeOnClickListener);
    }

    private void init(Context context, String carpetCount, OnClickListener removeOnClickListener) {
        this.setOrientation(LinearLayout.VERTICAL);

        LayoutParams mainLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // All sizes in this class are raw pixels rather than dp, so their physical size varies
        // with screen density.
        mainLayoutParams.setMargins(0, 25, 0, 0);
        this.setLayoutParams(mainLayoutParams);

        //<editor-fold default-status="fold" desc="LayoutParams">
        LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        // Zero width with weight: after the 20px left margin, the leftover width splits 8:2 with
        // the button column. For example, a 1020px row gives 800px of text and a 200px column.
        LayoutParams carpetCountTxtLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        carpetCountTxtLayoutParams.gravity = Gravity.CENTER;
        carpetCountTxtLayoutParams.setMargins(20, 0, 0, 0);
        carpetCountTxtLayoutParams.weight = 8;

        LayoutParams removeBtnParentLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        removeBtnParentLayoutParams.gravity = Gravity.CENTER;
        removeBtnParentLayoutParams.weight = 2;

        // Fixed 80x80px button, centered in its weight-2 column.
        LayoutParams removeBtnLayoutParams = new LayoutParams(80, 80);
        removeBtnLayoutParams.gravity = Gravity.CENTER;

        // A 2px-high, full-width divider placed 15px below the row.
        LayoutParams separateLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
        separateLayoutParams.setMargins(0, 15, 0, 0);
        //<editor-fold default-status="fold" desc="Create views and set properties">
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setLayoutParams(rootLayoutParams);

        LinearLayout removeBtnParentLayout = new LinearLayout(context);
        removeBtnParentLayout.setOrientation(LinearLayout.VERTICAL);
        removeBtnParentLayout.setLayoutParams(removeBtnParentLayoutParams);

        TextView carpetCountTxtView = new TextView(context);
        carpetCountTxtView.setLayoutParams(carpetCountTxtLayoutParams);
        carpetCountTxtView.setText(carpetCount);

        ImageButton removeImageBtn = new ImageButton(context);
        removeImageBtn.setLayoutParams(removeBtnLayoutParams);
        removeImageBtn.setBackground(getResources().getDrawable(R.drawable.mic_selection_background));
        removeImageBtn.setImageDrawable(getResources().getDrawable(R.drawable.x_blue_32px));
        // The caller's listener receives the ImageButton as its view, not this row.
        removeImageBtn.setOnClickListener(removeOnClickListener);

        View separate = new View(context);
        separate.setLayoutParams(separateLayoutParams);
        separate.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));
        //</editor-fold>
        //</editor-fold>

        removeBtnParentLayout.addView(removeImageBtn);

        rootLayout.addView(carpetCountTxtView);
        rootLayout.addView(removeBtnParentLayout);

        // Row first and divider second, which sets the top-to-bottom order in the outer vertical
        // layout.
        this.addView(rootLayout);
        this.addView(separate);
    }
}
