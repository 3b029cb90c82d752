/*
 * Shows each past order as one list row with its status, total, piece count, optional order number
 * and receive and delivery dates. Rows read the adapter's own list, which setArray can replace, so
 * getCount and getItem follow that list and not the one ArrayAdapter got in the constructor.
 */
package com.quaralia.halipratik.fragment;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.models.GetOrder;

import java.util.List;

public class CustomerOldOrderAdapter  extends ArrayAdapter<GetOrder> {

    /**
     * The list every row is read from; it starts as the constructor's list and is replaced by
     * setArray.
     */
    private List<GetOrder> array;
   private int resource;
   private Context context;

   public CustomerOldOrderAdapter(Context context, int textViewResourceId, List<GetOrder> objects) {
        super(context, textViewResourceId, objects);
        this.array = objects;
        this.resource = textViewResourceId;
        this.context= context;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        GetOrder o = array.get(position);

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row from resource and ignores the convertView passed in, so
        // every row is built from scratch.
        convertView = vi.inflate(resource, null);
        LinearLayout linearLayoutCustomerOldOrder = convertView.findViewById(R.id.linearLayoutOldOrder);
        // Only the exact status "Veresiye" gets the blue background and any other status gets the
        // default one; status must not be null here.
        if(o.status.equals("Veresiye")){
            linearLayoutCustomerOldOrder.setBackgroundResource(R.drawable.lines_selector_background_blue);
        }
        else
        {
            linearLayoutCustomerOldOrder.setBackgroundResource(R.drawable.lines_selector_background);
        }
        // Only the value is wrapped in bold tags, so Html.fromHtml makes the status bold and
        // leaves the label plain, e.g. "<status label> <b>Veresiye</b>".
        String status= context.getResources().getString(R.string.status)+" "+"<b>"+o.status+"</b>";
        TextView statusView = convertView.findViewById(R.id.statusView);
        statusView.setText(Html.fromHtml(status));
        TextView pricePieceOrderNoView = convertView.findViewById(R.id.pricePieceOrderNoView);
        String orderNo ="";
        // The order-number part is added only when orderNo is neither null nor empty, e.g. total
        // 120, 3 pieces and order 45 give "<total> 120 | <piece> 3 | <order no> 45", and with no
        // order number the line ends after "3".
        if (o.orderNo!= null && !o.orderNo.equals("")){
            orderNo = " | "+context.getResources().getString(R.string.order_no_2)+" "+ o.orderNo;
        }
        pricePieceOrderNoView.setText(context.getResources().getString(R.string.total) + " " +o.total+ " | " + context.getResources().getString(R.string.piece) +" " +o.carpetCount + orderNo);
        TextView receiverDateView = convertView.findViewById(R.id.receiverDateView);
        receiverDateView.setText(context.getResources().getString(R.string.receiver_date)  +" "+ o.DateReceive);
        TextView deliveryDateView = convertView.findViewById(R.id.deliveryDateView);
        deliveryDateView.setText(context.getResources().getString(R.string.delivery_date) +" "+ o.DateDeliver);

        return convertView;
    }


    @Override
    public int getCount() {
        // Counts the replaceable list, not the list ArrayAdapter was built with, so the count
        // matches what getView can index.
        return array.size();
    }

    @Override
    public GetOrder getItem(int position) {
        return array.get(position);
    }

    /**
     * Swaps the list getView, getCount and getItem read; the caller must call notifyDataSetChanged
     * to redraw.
     */
    public void setArray(List<GetOrder> list){
        this.array = list;
    }

}
