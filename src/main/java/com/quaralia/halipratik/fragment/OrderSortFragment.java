/*
 * Shows the order-sorting menu screen. It sets the host's action bar title, hides the host's menus
 * and offers four buttons, and each button opens OrderSortContainerActivity with a different int
 * status extra. This screen only passes that choice on; what each status value lists is decided by
 * the started activity.
 */
package com.quaralia.halipratik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.activities.OrderSortContainerActivity;
import com.quaralia.halipratik.common.Common;

public class OrderSortFragment extends Fragment {

    private View view;
    private MenuActivity activity;

    private Button claimsBtn;
    private Button deliverysBtn;
    private Button ticksBtn;
    private Button allOrdersBtn;

    public OrderSortFragment() {
    }

    /**
     * onCreate only delegates. All setup happens in onCreateView, so it runs again each time the
     * view is rebuilt, reapplying the title and hiding the menus again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a MenuActivity with an action bar, and Common.resources must already be
        // set, or these lines throw.
        activity = (MenuActivity) getActivity();
        activity.getSupportActionBar().setTitle(Common.resources.getString(R.string.order_sorting));
        activity.getSupportActionBar().setSubtitle("");
        activity.hideMenus();

        view = inflater.inflate(R.layout.order_sort_fragment,container,false);

        allOrdersBtn = view.findViewById(R.id.allOrdersBtn);

        // Each button sends its own value under the "status" key: 6 here, then 1, 2 and 3 for the
        // claims, deliveries and ticks buttons.
        allOrdersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,OrderSortContainerActivity.class);
                intent.putExtra("status",6);
                activity.startActivity(intent);
            }
        });

        claimsBtn = view.findViewById(R.id.claimsBtn);

        claimsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,OrderSortContainerActivity.class);
                intent.putExtra("status",1);
                activity.startActivity(intent);
            }
        });

        deliverysBtn = view.findViewById(R.id.deliverysBtn);

        deliverysBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,OrderSortContainerActivity.class);
                intent.putExtra("status",2);
                activity.startActivity(intent);
            }
        });


        ticksBtn = view.findViewById(R.id.ticksBtn);

        ticksBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,OrderSortContainerActivity.class);
                intent.putExtra("status",3);
                activity.startActivity(intent);
            }
        });


        return view;
    }

}
