/*
 * RecyclerView adapter that shows standard sizes as cards labelled "width X height". Tapping a
 * card reports the card's list position to the M2StandartSizeIF callback, which then looks up the
 * size itself. The list is kept by reference, so the caller must call notify methods after
 * changing it.
 */
package com.quaralia.halipratik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.interfaces.M2StandartSizeIF;
import com.quaralia.halipratik.models.M2StandartSize;

import java.util.List;

public class M2StandartSizeAdapter extends RecyclerView.Adapter<M2StandartSizeAdapter.CardTasarimTutucu>
{
    private Context mContext;
    private List<M2StandartSize> m2StandartSizeList;
    private M2StandartSizeIF m2StandartSizeIF;

    public M2StandartSizeAdapter(Context mContext, List<M2StandartSize> m2StandartSizeList, M2StandartSizeIF m2StandartSizeIF) {
        this.mContext = mContext;
        this.m2StandartSizeList = m2StandartSizeList;
        this.m2StandartSizeIF = m2StandartSizeIF;
    }

    /**
     * Holds the clickable card and its size label for one row.
     */
    class CardTasarimTutucu extends RecyclerView.ViewHolder {

        private CardView card;
        private TextView tvSize;

        CardTasarimTutucu(View view)
        {
            super(view);
            card = view.findViewById(R.id.card);
            tvSize = view.findViewById(R.id.tvSize);
        }
    }
    @Override
    public CardTasarimTutucu onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.design_m2_standart_size, parent, false);
        return new CardTasarimTutucu(itemView);
    }

    @Override
    public void onBindViewHolder(final CardTasarimTutucu holder, final int position) {
        M2StandartSize m2StandartSize = m2StandartSizeList.get(position);
        // For example, width 200 and height 300 are shown as "200 X 300".
        holder.tvSize.setText(m2StandartSize.getWidth() + " X " + m2StandartSize.getHeight());
        holder.card.setOnClickListener(view -> {
                    // The position captured at bind time is passed on, so the callback indexes the
                    // same list that this adapter holds.
                    m2StandartSizeIF.selectedSize(position);
        });
    }

    @Override
    public int getItemCount() {
        return m2StandartSizeList.size();
    }
}
