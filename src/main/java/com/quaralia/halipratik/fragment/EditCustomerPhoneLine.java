package com.quaralia.halipratik.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.halipratik.R;

/**
 * This class shows one phone number of a customer as a line.
 * <p>
 *  Detailed Looks
 *  Each line is a vertical {@code LinearLayout} that holds the phone row
 *  and a thin underline below it.
 *  </p>
 */
public class EditCustomerPhoneLine extends LinearLayout {

    /**
     * Calls {@code init} method.
     * @param context
     * @param phone Phone information of customer
     * @param deleteBtnListener Click method of the delete {@code ImageButton}
     * @see LinearLayout#LinearLayout(Context)
     * @see EditCustomerPhoneLine#init(Context, String, OnClickListener)
     */
    public EditCustomerPhoneLine(Context context, String phone, OnClickListener deleteBtnListener) {
        super(context);

        init(context, phone, deleteBtnListener);
    }

    /**
     * Builds the line.
     * <p>
     *  Programmer Guide
     *  The {@code rowCustomer} area is a horizontal {@code LinearLayout} that contains
     *  <ul>
     *      <li> {@code TextView} : Shows the phone </li>
     *      <li> {@code deleteLinear} : Holds the delete {@code ImageButton} </li>
     *  </ul>
     *  </p>
     *
     * @param context
     * @param phone Phone information of customer
     * @param deleteBtnListener Click method of {@code ImageButton} component which removes line
     * @see LinearLayout
     */
    private void init(Context context, String phone, OnClickListener deleteBtnListener) {

        // Vertical so the phone row sits above its underline; the 25 px top margin spaces
        // consecutive phone lines apart when they are stacked in a parent layout.
        this.setOrientation(VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 25, 0, 0);
        this.setLayoutParams(lp);

        LinearLayout.LayoutParams rowCustomerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rowCustomerLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        // Width 0 hands the width to the weight: a child's share of the row is its weight over the
        // total weight of the children actually added to that row.
        LinearLayout.LayoutParams phoneLinearParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneLinearParams.gravity = Gravity.CENTER;
        phoneLinearParams.setMargins(20, 0, 0, 0);
        phoneLinearParams.weight = 8;

        LinearLayout.LayoutParams deleteLinearParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        deleteLinearParams.gravity = Gravity.CENTER;
        deleteLinearParams.weight = 2;

        // Fixed 110 x 110 pixels, not dp, so the button's physical size changes with screen
        // density.
        LinearLayout.LayoutParams deleteBtnLayoutParams = new LinearLayout.LayoutParams(110, 110);
        deleteBtnLayoutParams.gravity = Gravity.CENTER;

        // A 2 px high plain View with a background colour acts as the divider line, kept 15 px
        // below the phone row.
        LinearLayout.LayoutParams underlineLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                2);
        underlineLayoutParams.setMargins(0, 15, 0, 0);

        LinearLayout rowCustomer = new LinearLayout(context);
        rowCustomer.setOrientation(HORIZONTAL);
        rowCustomer.setLayoutParams(rowCustomerLayoutParams);

        LinearLayout deleteLinear = new LinearLayout(context);
        deleteLinear.setOrientation(VERTICAL);
        deleteLinear.setLayoutParams(deleteLinearParams);

        // Phone number text
        final TextView phoneTB = new TextView(context);
        phoneTB.setLayoutParams(phoneLinearParams);
        phoneTB.setText(phone);

        // Delete button
        final ImageButton deleteBtn = new ImageButton(context);
        deleteBtn.setLayoutParams(deleteBtnLayoutParams);
        deleteBtn.setBackground(getResources().getDrawable(R.drawable.mic_selection_background));
        deleteBtn.setImageDrawable(getResources().getDrawable(R.drawable.x_blue_32px));
        deleteBtn.setOnClickListener(deleteBtnListener);

        deleteLinear.addView(deleteBtn);

        rowCustomer.addView(phoneTB);
        rowCustomer.addView(deleteLinear);

        View underline = new View(context);
        underline.setLayoutParams(underlineLayoutParams);
        underline.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));

        // Add order sets the on-screen order inside this vertical layout: phone row first,
        // underline below it.
        addView(rowCustomer);
        addView(underline);
    }
}
