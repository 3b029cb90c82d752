/*
 * Opens a dialog that the user cannot cancel, fetches one order from the REST service and lists
 * its carpets as numbered product rows. onCreateView builds the view and starts the request. The
 * response callback stores the carpet list in a field, and updateProductList turns that list into
 * ClaimsProductLine rows inside productList. The context passed to the constructor is used both
 * for toasts and for building the rows.
 */
package com.quaralia.halipratik.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.models.CarpetModel;
import com.quaralia.halipratik.models.InvoceModel;
import com.quaralia.halipratik.models.ProductLine;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailListDialogFragment extends DialogFragment {

    private View view;
    private String orderid;
    private FragmentActivity context;
    private Button closeBtn;
    private LinearLayout productList;
    private List<CarpetModel> carpetList = null;

    public OrderDetailListDialogFragment() {
    }

    public OrderDetailListDialogFragment(FragmentActivity context, String orderid) {
        this.orderid = orderid;
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Back presses and outside touches no longer close the dialog, so the close button is the
        // way out.
        setCancelable(false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        view = inflater.inflate(R.layout.order_detail_list_dialog_fragment,container,false);

        productList = view.findViewById(R.id.productList);
        closeBtn = view.findViewById(R.id.closeBtn);


        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // The request starts on every onCreateView, so a recreated dialog fetches the order again.
        getOrder();


        return view;
    }

    private void getOrder(){
        // Retrofit runs the call in the background and delivers these callbacks on the main
        // thread, which is why updateProductList may touch views directly.
        Common.restService.orderDetail(orderid).enqueue(new Callback<InvoceModel>() {
            @Override
            public void onResponse(Call<InvoceModel> call, Response<InvoceModel> response) {
                // A missing body and a body without a hali list are handled the same way: a
                // not-found toast when a context is set, then Common.stopLoading.
                if(response.body() != null){
                    if(response.body().hali != null) {
                        carpetList = response.body().hali;
                        updateProductList();
                    }else {
                        if(context != null){
                            Toast.makeText(context, "Sipariş Detayı bulunamadı.", Toast.LENGTH_SHORT).show();
                        }
                        Common.stopLoading();
                    }
                }else {
                    if(context != null){
                        Toast.makeText(context, "Sipariş Detayı bulunamadı.", Toast.LENGTH_SHORT).show();
                    }
                    Common.stopLoading();
                }
            }

            @Override
            public void onFailure(Call<InvoceModel> call, Throwable t) {
                // Only failures that carry a message are reported; a throwable with a null message
                // produces no output.
                if(t.getMessage() != null){
                    Functions.showErrorMessage(getActivity(), t.getMessage());
                }
            }
        });
    }
    /**
     * Old rows are removed first, so a second response replaces the list instead of appending to
     * it. A null or empty list shows the not-found toast instead.
     */
    private void updateProductList() {
        if(productList != null){
            if(productList.getChildCount() > 0){
                productList.removeAllViews();
            }
        }
        if( carpetList != null && !carpetList.isEmpty()){
            int size = carpetList.size();
            for (int i = 0; i < size; i++) {
                CarpetModel carpetModel = carpetList.get(i);
                ProductLine productLine = new ProductLine();
                productLine.productName = carpetModel.adi;
                productLine.mt = carpetModel.m2;
                productLine.piece = carpetModel.adedi;
                productLine.uPrice = carpetModel.fiyat;
                // toplam arrives as text and is parsed here, so "149.90" becomes 149.9. Text that
                // is not a number throws NumberFormatException inside the callback.
                productLine.total = Double.parseDouble(carpetModel.toplam);
                // Rows are numbered from one: the third carpet, at i = 2, gets orderNo 3.
                productLine.orderNo = i+1;
                ClaimsProductLine claimsProductLine = new ClaimsProductLine(context,productLine);
                productList.addView(claimsProductLine);
            }
        }else {
            Toast.makeText(context, "Sipariş Detayı bulunamadı.", Toast.LENGTH_SHORT).show();
            Common.stopLoading();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Applied after super.onStart, so this full-width, content-height size replaces the
            // dialog window's default size.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

}
