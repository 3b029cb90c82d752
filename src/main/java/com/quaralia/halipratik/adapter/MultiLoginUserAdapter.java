/*
 * RecyclerView adapter for the accounts saved for multi-login, each shown as "company - user" with
 * a logo. A check icon appears on the entry marked selected. Tapping a card passes its position to
 * MultiLoginIF.selectUser. The remove icon deletes the entry from the shared list, updates the
 * rows and then calls MultiLoginIF.removeUser with the old position.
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
import com.quaralia.halipratik.models.UserMultiLogin;
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

public class MultiLoginUserAdapter extends RecyclerView.Adapter<MultiLoginUserAdapter.CardTasarimTutucu>{
    private Context mContext;
    private List<UserMultiLogin> userMultiLoginList;
    private MultiLoginIF multiLoginIF;

    public MultiLoginUserAdapter(Context mContext, List<UserMultiLogin> userMultiLoginList, MultiLoginIF multiLoginIF) {
        this.mContext = mContext;
        this.userMultiLoginList = userMultiLoginList;
        this.multiLoginIF = multiLoginIF;
    }

    class CardTasarimTutucu extends RecyclerView.ViewHolder {

        private CardView card;
        private TextView userDetail;
        private ImageView selectUser, removeUser;
        private CircularImageView logo;

        CardTasarimTutucu(View view) {
            super(view);

            card = view.findViewById(R.id.card);
            userDetail = view.findViewById(R.id.userDetail);
            selectUser = view.findViewById(R.id.selectUser);
            removeUser = view.findViewById(R.id.removeUser);
            logo = view.findViewById(R.id.logo);

        }
    }

    @Override
    public CardTasarimTutucu onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.design_multi_login_user, parent, false);
        return new CardTasarimTutucu(itemView);
    }

    @Override
    public void onBindViewHolder(final CardTasarimTutucu holder, final int position) {
        UserMultiLogin userMultiLogin = userMultiLoginList.get(position);
        String userDetailStr = userMultiLogin.getCompany() + " - " + userMultiLogin.getUserStr();
        holder.userDetail.setText(userDetailStr);
        // Visibility is set in both branches because holders are recycled and would otherwise keep
        // the previous row's check icon.
        if (userMultiLogin.isSelected()) {
            holder.selectUser.setVisibility(View.VISIBLE);
        } else {
            holder.selectUser.setVisibility(View.GONE);
        }
        // A non-empty logo string is loaded through Glide with the application context, so the
        // request is not tied to an activity.
        if (userMultiLogin.getLogo() != null && !userMultiLogin.getLogo().isEmpty()) {
            Glide.with(mContext.getApplicationContext()).load(userMultiLogin.getLogo())
                    .into(holder.logo);
        } else {
            // Clearing first cancels any Glide load still pending on this recycled view, so it
            // cannot replace the default icon set next.
            Glide.with(mContext.getApplicationContext()).clear(holder.logo);
            holder.logo.setImageResource(R.mipmap.icon_round);
        }
        holder.removeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is removed from the list the caller passed in. notifyItemRangeChanged
                // rebinds the later rows so their click listeners capture the new positions; for
                // example, removing index 1 of 4 leaves 3 items, and the old rows 2 and 3 are
                // rebound as 1 and 2.
                userMultiLoginList.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, userMultiLoginList.size());
                // The callback runs after the list is already shortened, so the index it gets
                // points at the entry that now sits there.
                multiLoginIF.removeUser(position);
            }
        });
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Only the position is reported; the check icon changes only when the caller
               // updates isSelected and refreshes the list.
               multiLoginIF.selectUser(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return userMultiLoginList.size();
    }
}
