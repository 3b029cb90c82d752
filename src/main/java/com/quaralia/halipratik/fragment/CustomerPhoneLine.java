/*
 * Builds one phone-number row in code: a bold green 17sp number with a phone icon on its right,
 * above a grey divider 2 pixels high. Both views are stacked vertically, and their margins are
 * given in pixels.
 */
package com.quaralia.halipratik.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.halipratik.R;

public class CustomerPhoneLine extends LinearLayout{

    public CustomerPhoneLine(Context context, String phone) {
        super(context);
        init(context, phone);
    }

    private void init(Context context, String phone){
        LinearLayout.LayoutParams parent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.setMargins(0,20,0,0);
        LinearLayout.LayoutParams child = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        child.setMargins(20,10,30,0);
        // The divider is a plain View whose whole look is its background colour, at full width and
        // 2 pixels high.
        LinearLayout.LayoutParams line = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        line.setMargins(0,10,0,0);

        setOrientation(LinearLayout.VERTICAL);

        TextView phoneView = new TextView(context);
        phoneView.setText(phone);
        phoneView.setTextColor(getResources().getColor(R.color.colorGreen));
        phoneView.setTypeface(Typeface.DEFAULT_BOLD);
        phoneView.setTextSize(17f);
        // Intrinsic bounds size the icon from the drawable itself; only the right slot is set.
        phoneView.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.new_phone_32px), null);
        phoneView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        phoneView.setLayoutParams(child);

        View lineView = new View(context);
        lineView.setBackground(new ColorDrawable(getResources().getColor(R.color.colorGrey)));
        lineView.setLayoutParams(line);

        addView(phoneView);
        addView(lineView);
    }
}
