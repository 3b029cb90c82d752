/*
 * Builds one row of a product table in code. A horizontal row holds six TextViews: order number,
 * product name, piece count, mt, unit price and total. A grey divider follows the row, and both
 * sit inside a vertical, clickable LinearLayout with a selector background.
 */
package com.quaralia.halipratik.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.models.ProductLine;

public class ClaimsProductLine extends LinearLayout {

    public ClaimsProductLine(Context context, ProductLine productLine) {
        super(context);
        init(context, productLine);
    }

    private void init(Context context, ProductLine productLine) {

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Margins are given in raw pixels, not dp, so the 50-pixel gap looks smaller on denser
        // screens.
        params.setMargins(0, 50, 0, 0);

        setClickable(true);
        setFocusable(true);

        setBackgroundResource(R.drawable.lines_selector_background);
        setOrientation(VERTICAL);
        setLayoutParams(params);


        // The name column weighs 1.5 and each of the other five weighs 1. Of the total weight of
        // 6.5, the name therefore gets about 23% of the width and each other column about 15%. One
        // columnParams object is shared by all five equal columns.
        LayoutParams columnParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        columnParams.weight = 1;
        columnParams.gravity = Gravity.CENTER;
        LayoutParams nameColumnParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        nameColumnParams.weight = 1.5f;
        nameColumnParams.gravity = Gravity.CENTER;
        // A 3-pixel-high divider spanning the full width, 5 pixels below the columns.
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 3);
        dividerParams.setMargins(0, 5, 0, 0);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView orderNo = new TextView(context);
        orderNo.setText(Integer.toString(productLine.orderNo));
        orderNo.setLayoutParams(columnParams);
        orderNo.setPadding(10, 0, 0, 0);
        TextView productName = new TextView(context);
        productName.setText(productLine.productName);
        productName.setLayoutParams(nameColumnParams);
        TextView piece = new TextView(context);
        piece.setText(Integer.toString(productLine.piece));
        piece.setLayoutParams(columnParams);
        piece.setGravity(Gravity.CENTER);
        TextView mt = new TextView(context);
        // Double.toString always shows a decimal part, for example 12.0, and switches to exponent
        // notation from 10 million upwards.
        mt.setText(Double.toString(productLine.mt));
        mt.setLayoutParams(columnParams);
        mt.setGravity(Gravity.CENTER);
        TextView uPrice = new TextView(context);
        uPrice.setText(Double.toString(productLine.uPrice));
        uPrice.setLayoutParams(columnParams);
        uPrice.setGravity(Gravity.CENTER);
        TextView total = new TextView(context);
        total.setText(Double.toString(productLine.total));
        total.setLayoutParams(columnParams);
        total.setGravity(Gravity.CENTER);

        View view = new View(context);
        view.setBackground(new ColorDrawable(getResources().getColor(R.color.colorLightGrey)));
        view.setLayoutParams(dividerParams);

        linearLayout.addView(orderNo);
        linearLayout.addView(productName);
        linearLayout.addView(piece);
        linearLayout.addView(mt);
        linearLayout.addView(uPrice);
        linearLayout.addView(total);

        // The column row is added first and the divider second, so the divider sits under the row.
        addView(linearLayout);
        addView(view);
    }
}
