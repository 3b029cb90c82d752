/*
 * Wraps the inflated customer_list_item_view layout and fills its name, customer number and
 * address fields from a Customer, with a 25-pixel top margin above each item.
 */
package com.quaralia.halipratik.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.models.Customer;

public class CustomerListItem extends LinearLayout {

    public CustomerListItem(Context context, Customer customer) {
        super(context);
        init(context, customer);
    }


    private void init(Context context, Customer customer) {

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        params.setMargins(0, 25, 0, 0);
        setLayoutParams(params);

        // Inflating with a null parent drops the layout_ attributes of the XML root, so the item's
        // outer size comes from the params set above.
        LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.customer_list_item_view, null);

        TextView customerName = linearLayout.findViewById(R.id.customerNameView);
        customerName.setText(customer.musadi);
        TextView customerNo = linearLayout.findViewById(R.id.customerNoView);
        // The number is shown after the cstm_no label text and a space.
        customerNo.setText(getResources().getString(R.string.cstm_no) + " " + customer.musno);
        TextView addressView = linearLayout.findViewById(R.id.addressView);
        // Only the street address is shown here, without the neighbourhood name.
        addressView.setText(customer.adres);

        addView(linearLayout);
    }
}
