/*
 * Lists a customer's past orders, fetched from the rest service by customer id and shown through
 * CustomerOldOrderAdapter. A load starts from the refresh button, from refreshFragment, or from
 * onResume when the static refreshAllData flag is set. Each of these shows the loading indicator,
 * and the request callbacks or updateOrderList stop it. The server list is kept in detail, and
 * both item listeners index it by position. A tap opens CheckDeliveryActivity with the order as
 * JSON, and a long press opens the order-detail dialog for orders that have pieces.
 */
package com.quaralia.halipratik.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.CheckDeliveryActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.models.GetOrder;
import com.quaralia.halipratik.models.GetOrderResponse;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerOldOrderFragment  extends Fragment{

    private View vw;
    private String customerid;
    private String musadi;
    private String customerNumber;
    private ListView oldOrderList;
    /**
     * Last list returned by the server; the tap and long-press listeners look orders up in it by
     * list position, so it must match the rows the adapter shows.
     */
    private List<GetOrder> detail = null;
    /**
     * Null means the next non-empty load builds a new adapter and sets it on the list view;
     * otherwise that load only swaps the adapter's list.
     */
    private CustomerOldOrderAdapter adapter = null;
    private Resources resources;
    /**
     * Holds this fragment so the long-press listener can reach its fragment manager.
     */
    private Fragment fragment;

    private FloatingActionButton refreshBtn;
    /**
     * Static, so one flag is shared by every instance: the next onResume that finds it true clears
     * it and reloads.
     */
    public static boolean refreshAllData = false;

    public CustomerOldOrderFragment(){
        fragment  = this;
    }

    /**
     * Customer id, name and number live in fields, which setRetainInstance in onCreate keeps
     * across configuration changes, and in the arguments, which onCreate reads back when the
     * system rebuilds the fragment through the empty constructor.
     */
    public CustomerOldOrderFragment(String customerid, String musadi, String customerNumber) {
        this.customerid = customerid;
        this.musadi =musadi;
        this.customerNumber=customerNumber;
        fragment  = this;
        Bundle arguments = new Bundle();
        arguments.putString("customerid", customerid);
        arguments.putString("musadi", musadi);
        arguments.putString("customerNumber", customerNumber);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set; the three-argument constructor sets them, and the system
        // passes them back when it rebuilds the fragment.
        customerid = getArguments().getString("customerid");
        musadi = getArguments().getString("musadi");
        customerNumber = getArguments().getString("customerNumber");
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vw = inflater.inflate(R.layout.customer_old_order_fragment, container, false);
        resources = getActivity().getResources();
        oldOrderList = vw.findViewById(R.id.oldOrderList);
        // A new list view has no adapter yet, so the next load sets a new one on it.
        adapter = null;
        oldOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes detail directly, which holds the list last given to the
                // adapter.
                GetOrder order = detail.get(position);

                Intent intent = new Intent(getActivity(), CheckDeliveryActivity.class);
                intent.putExtra("order", Common.gson.toJson(order));
                intent.putExtra("nameSurname", musadi);
                intent.putExtra("customerNumber", customerNumber);
                getActivity().startActivity(intent);
                // Clearing the adapter makes the next load after returning attach a fresh adapter
                // instead of swapping the list.
                adapter = null;
            }
        });
        oldOrderList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                GetOrder order = detail.get(position);
                // Orders with a piece count of zero show a toast instead of the detail dialog.
                if (order != null && order.carpetCount > 0) {
                    new OrderDetailListDialogFragment(getActivity(), order.orderid).show(fragment.getFragmentManager(), "");
                }
                else{
                    Toast.makeText(getActivity(), "Ürün adedi 0(sıfır) olduğundan görüntüleme yapamazsınız.", Toast.LENGTH_SHORT).show();
                }
                // Returning true consumes the long press, so the tap does not fire as well.
                return true;
            }
        });

        refreshBtn = vw.findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.startLoading(getActivity().getSupportFragmentManager());
                getCustomerOldOrderList();
            }
        });

        return vw;

    }

    @Override
    public void onResume() {
        super.onResume();
        if(refreshAllData){
            // The flag is cleared before loading, so one request to refresh causes only one
            // reload.
            refreshAllData =false;
            Common.startLoading(getActivity().getSupportFragmentManager());
            getCustomerOldOrderList();
        }
    }

    private void getCustomerOldOrderList(){
        // An empty customer id sends no request and calls Functions.errorGoLogin instead.
        if(!customerid.equals(""))
        Common.restService.getOldOrder(customerid).enqueue(new Callback<GetOrderResponse>() {
            @Override
            public void onResponse(Call<GetOrderResponse> call, Response<GetOrderResponse> response) {
                    // Retrofit gives a null body for unsuccessful responses; then only the
                    // indicator is stopped and detail keeps its previous list.
                    if(response.body()!=null) {
                        detail = response.body().detail;
                        updateOrderList();
                    }
                    else Common.stopLoading();

            }

            @Override
            public void onFailure(Call<GetOrderResponse> call, Throwable t) {
                    Common.stopLoading();
                // The indicator is stopped on any failure, but an error is shown only when the
                // throwable has a message.
                if(t.getMessage()!=null) {
                    Functions.showErrorMessage(getActivity(), t.getMessage());
                }
            }
        });
        else Functions.errorGoLogin(getActivity());
    }

    public void refreshFragment(){
        // oldOrderList is null until onCreateView runs, so a call before that does nothing.
        if(oldOrderList!=null) {
            Common.startLoading(getActivity().getSupportFragmentManager());
            getCustomerOldOrderList();
        }
    }

    private void updateOrderList(){
        // An empty or null result only shows the empty-list toast and stops the indicator; the
        // adapter is left as it was.
        if(detail==null || detail.isEmpty()){
            // Toasts are skipped when the response arrives after the activity is gone or
            // finishing.
            if(getActivity() != null && !getActivity().isFinishing()) {
                Toast.makeText(getActivity(), resources.getString(R.string.old_orders_title) + " " +resources.getString(R.string.listEmtpy), Toast.LENGTH_SHORT).show();
            }

            Common.stopLoading();
        }
        else{
            if(getActivity() != null && !getActivity().isFinishing()) {
                Toast.makeText(getActivity(), resources.getString(R.string.old_orders_title) + " " + resources.getString(R.string.listSuccess), Toast.LENGTH_SHORT).show();
            }
            // The first non-empty load, or the first one after a tap cleared the adapter, builds
            // and attaches a new adapter.
            if(adapter==null && getActivity() != null && !getActivity().isFinishing()) {
                adapter = new CustomerOldOrderAdapter(getActivity(), R.layout.customer_old_order_list_item_view, detail);
                oldOrderList.setAdapter(adapter);
            }
            else{
                // Also reached when adapter is null but the activity is finishing; then nothing is
                // drawn and only the indicator stops.
                if(adapter!=null && detail!=null){
                    adapter.setArray(detail);
                    adapter.notifyDataSetChanged();
                }
            }

            Common.stopLoading();
        }
    }
}
