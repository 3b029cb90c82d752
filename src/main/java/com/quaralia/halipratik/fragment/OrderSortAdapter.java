/*
 * Feeds a RecyclerView with order rows that can be reordered and removed through the
 * ItemTouchHelperAdapter move and dismiss callbacks. It works directly on the list object the
 * caller passed in, so the caller sees the new order. Rows without a map location get a light red
 * background. The view holder remembers which colour applies, so that after the highlight set in
 * onItemSelected, onItemClear can restore the right one.
 */
package com.quaralia.halipratik.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.interfaces.ItemTouchHelperAdapter;
import com.quaralia.halipratik.interfaces.ItemTouchHelperViewHolder;
import com.quaralia.halipratik.models.OrderDetail;

import java.util.Collections;
import java.util.List;

public class OrderSortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    private List<OrderDetail> orderDetails;
    private Context context;
    private boolean changeBackground = true;

    public OrderSortAdapter(Context context, List<OrderDetail> orderDetails) {
        this.orderDetails = orderDetails;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_custom_item,viewGroup,false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i){

        final OrderDetail order = orderDetails.get(i);

        if(viewHolder instanceof CustomViewHolder){

            // isFoundLocation is reset on every bind because holders are recycled across orders; a
            // null or empty maplocation counts as not found.
            if(order.maplocation != null && !order.maplocation.equals("")){
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                ((CustomViewHolder) viewHolder).isFoundLocation = true;
            }else {
                viewHolder.itemView.setBackgroundResource(R.color.colorRedLight);
                ((CustomViewHolder) viewHolder).isFoundLocation = false;
            }
            TextView addressView = ((CustomViewHolder) viewHolder).addressView;
            TextView customerNameView = ((CustomViewHolder) viewHolder).customerNameView;
            TextView noteView = ((CustomViewHolder) viewHolder).noteView;
            addressView.setText(order.adres);
            customerNameView.setText(order.adsoyad);
            noteView.setText("Not: " + order.not);
            // The note line is shown only when there is note text, so a recycled holder that last
            // showed a note hides it again.
            if(order.not != null && !order.not.isEmpty()){
                noteView.setVisibility(View.VISIBLE);
            }else {
                noteView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return orderDetails.size();
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the item from the shared list first and then notifies, so positions stay in step
        // with the adapter.
        orderDetails.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift every item between the two positions by one place. Moving from 1 to
        // 4 swaps 1-2, 2-3 and 3-4, so the item lands at 4 and the items that were at 2 to 4 move
        // up. A single swap(1, 4) would instead exchange just two items.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(orderDetails, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(orderDetails, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }


    private class CustomViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder{

        private View view;
        private TextView addressView;
        private TextView customerNameView;
        private TextView noteView;
        /**
         * Starts true, so a holder that has not been bound yet restores to transparent.
         */
        private boolean isFoundLocation = true;

        public CustomViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            addressView = itemView.findViewById(R.id.addressView);
            customerNameView = view.findViewById(R.id.customerNameView);
            noteView = view.findViewById(R.id.noteView);
        }


        @Override
        public void onItemClear() {
            if(isFoundLocation){
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }else {
                itemView.setBackgroundResource(R.color.colorRedLight);
            }
        }

        @Override
        public void onItemSelected() {
            // Light blue marks the row while it is held; onItemClear puts back the colour based on
            // whether a location was found.
            itemView.setBackgroundResource(R.color.colorLightBlue);
        }
    }
}
