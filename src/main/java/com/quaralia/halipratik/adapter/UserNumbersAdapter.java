/*
 * RecyclerView adapter that lists phone numbers and shows a check icon on the selected one.
 * Tapping a card makes it the only selected entry, redraws every row and passes the position to
 * MultiLoginIF.selectUser. Selection is stored on the UserNumbers objects in the list shared with
 * the caller.
 */
package com.quaralia.halipratik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.interfaces.MultiLoginIF;
import com.quaralia.halipratik.models.UserNumbers;

import java.util.List;

public class UserNumbersAdapter extends RecyclerView.Adapter<UserNumbersAdapter.CardTasarimTutucu> {
    private Context mContext;
    private List<UserNumbers> userNumbersList;
    private MultiLoginIF multiLoginIF;


    public UserNumbersAdapter(Context mContext, List<UserNumbers> userNumbersList, MultiLoginIF multiLoginIF) {
        this.mContext = mContext;
        this.userNumbersList = userNumbersList;
        this.multiLoginIF = multiLoginIF;
    }

    class CardTasarimTutucu extends RecyclerView.ViewHolder {

        private CardView card;
        private TextView tvUserNumber;
        private ImageView ivSelect;

        CardTasarimTutucu(View view) {
            super(view);
            card = view.findViewById(R.id.card);
            ivSelect = view.findViewById(R.id.ivSelect);
            tvUserNumber = view.findViewById(R.id.tvUserNumber);
        }
    }

    @Override
    public CardTasarimTutucu onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.design_user_numbers, parent, false);
        return new CardTasarimTutucu(itemView);
    }

    @Override
    public void onBindViewHolder(CardTasarimTutucu holder, int position) {
        UserNumbers userNumbers = userNumbersList.get(position);
        holder.tvUserNumber.setText(userNumbers.getNumber());
        // Set in both branches so a recycled holder never keeps another row's check icon.
        holder.ivSelect.setVisibility(userNumbers.isSelected() ? View.VISIBLE : View.GONE);
        holder.card.setOnClickListener(view -> {
                    // Clearing every flag before setting the tapped one leaves exactly one entry
                    // selected; for example, tapping index 2 while index 0 is selected clears 0
                    // and sets 2.
                    for (UserNumbers numbers : userNumbersList) {
                        numbers.setSelected(false);
                    }
                    userNumbersList.get(position).setSelected(true);
                    // A full refresh is used because any row's check icon may have changed, not
                    // only the tapped one.
                    notifyDataSetChanged();
                    multiLoginIF.selectUser(position);
        });
    }

    @Override
    public int getItemCount() {
        return userNumbersList.size();
    }
}
