/*
 * Shows one order's carpet lines and remaining amount, lets the user enter the amount collected
 * and the payment type, and submits the delivery as complete. The constructors supply orderId and
 * the customer name. setRetainInstance keeps these fields when the host activity is recreated.
 * productUpdate fetches the order, fills the header and then calls productUpdateLine to build the
 * rows. sendData validates the entry, posts the completion, clears the cached order lists and
 * refreshes them. In print mode (status 1) it fetches the order again and sends it to
 * BluetoothActivity. Both send buttons stay disabled while a submission is pending and are
 * re-enabled on every rejection or failure.
 */
package com.quaralia.halipratik.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.BluetoothActivity;
import com.quaralia.halipratik.activities.OrderDetailContainerActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.models.CarpetModel;
import com.quaralia.halipratik.models.DeliveryDetailCompleteRespone;
import com.quaralia.halipratik.models.InvoceModel;
import com.quaralia.halipratik.models.ProductLine;

import java.math.BigDecimal;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeliveriesDetailFragment extends Fragment {


    private View rootView;
    private OrderDetailContainerActivity activity;
    private Resources resources;
    private SessionManager sessionManager;

    private String orderId;

    /**
     * The no-argument constructor leaves orderId null, so productUpdate would show the error toast
     * and go back.
     */
    public DeliveriesDetailFragment() {
    }

    public DeliveriesDetailFragment(String orderId, String nameSurName, String phone) {
        this.orderId = orderId;
        this.nameSurName = nameSurName;
        this.phone = phone;
    }

    public DeliveriesDetailFragment(String orderId, String nameSurName, String phone, String location, boolean locationStatus) {
        this.orderId = orderId;
        this.nameSurName = nameSurName;
        this.phone = phone;
        this.location = location;
        this.locationStatus = locationStatus;
    }

    // view
    private LinearLayout productList;
    private EditText claimPayEdit;
    private Spinner payTypeSpin;
    private TextView nameSurnameView;
    private TextView productCountView;
    private TextView totalPriceView;

    private ImageButton sendBtn;
    private ImageButton sendPrintBtn;


    // extra
    private String nameSurName;
    private String phone;
    private String location;
    private boolean locationStatus;
    private InvoceModel invoice;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps orderId and the customer fields, which exist only as
        // constructor arguments, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.deliveries_detail_fragment, container, false);

        activity = (OrderDetailContainerActivity) getActivity();
        sessionManager = new SessionManager(activity);
        resources = activity.getResources();

        // The loader is stopped by productUpdateLine, by the rejected-response branch or by
        // onFailure.
        Common.startLoading(activity.getSupportFragmentManager());


        productList = rootView.findViewById(R.id.productList);

        nameSurnameView = rootView.findViewById(R.id.nameSurnameView);
        productCountView = rootView.findViewById(R.id.productCountView);
        totalPriceView = rootView.findViewById(R.id.totalPriceView);

        claimPayEdit = rootView.findViewById(R.id.claimPayEdit);
        payTypeSpin = rootView.findViewById(R.id.payTypeSpin);


        sendBtn = rootView.findViewById(R.id.sendBtn);
        nameSurnameView.setText(nameSurName);


        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 0 completes the delivery without printing. Status 1, on the other button,
                // completes it and then prints.
                sendData(0);
            }
        });

        sendPrintBtn = rootView.findViewById(R.id.sendPrintBtn);
        sendPrintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData(1);
            }
        });


        productUpdate();


        return rootView;
    }


    /**
     * Without an orderId, nothing can be loaded, so the screen closes at once. Otherwise the order
     * detail is requested, and only a body with result 1 is accepted. Any other result shows the
     * server message if there is one and goes back.
     */
    private void productUpdate() {

        if (orderId == null || orderId.equals("")) {
            if (activity != null && !activity.isFinishing()) {
                Toast.makeText(activity, "Sipariş verisine ulaşılamadı. Lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
                activity.onBackPressed();
            }
            return;
        }

        Common.restService.orderDetail(orderId).enqueue(new Callback<InvoceModel>() {
            @Override
            public void onResponse(Call<InvoceModel> call, Response<InvoceModel> response) {

                if (response.body() == null || response.body().result != 1) {
                    Common.stopLoading();
                    if (response.body() != null && response.body().message != null) {
                        Toast.makeText(activity, response.body().message, Toast.LENGTH_SHORT).show();
                    }
                    activity.onBackPressed();
                    return;
                }

                invoice = response.body();
                Log.e("hata", "veresiyeVarmi: "+ invoice.veresiyeVarmi);
                // When veresiyeVarmi is "1", the name is redrawn in green with a red marker
                // appended after it.
                if(invoice.veresiyeVarmi!=null && invoice.veresiyeVarmi.equals("1"))
                    nameSurnameView.setText(Html.fromHtml("<font color=\"#4CAF50\">"+nameSurName+"</font>"+"<font color=\"#FA4343\"> (BORCU VAR) </font>"));

                // The count shows the order's toplamadet with a leading space, or "0" when there
                // are no carpet lines.
                if (invoice.hali == null || invoice.hali.isEmpty())
                    productCountView.setText("0");
                else
                    productCountView.setText(" " + response.body().toplamadet);

                // Only a null or empty genelToplam gives "0.00". Otherwise the label shows
                // kalantutar, so genelToplam decides whether a value appears and kalantutar
                // supplies that value.
                if (invoice == null || invoice.genelToplam == null)
                    totalPriceView.setText("0.00" + resources.getString(R.string.total_price));
                else if (!invoice.genelToplam.equals(""))
                    totalPriceView.setText(invoice.kalantutar + resources.getString(R.string.total_price));
                else
                    totalPriceView.setText("0.00" + resources.getString(R.string.total_price));

                productUpdateLine();
            }

            @Override
            public void onFailure(Call<InvoceModel> call, Throwable t) {
                if (t.getMessage() != null) {
                    Functions.showErrorMessage(activity, t.getMessage());
                }
                Common.stopLoading();
            }
        });
    }

    /**
     * Rebuilds the rows from invoice.hali, clearing old rows first. Each CarpetModel becomes a
     * ProductLine numbered from 1, so the third carpet gets orderNo 3. Its total is parsed from
     * the carpet's toplam string.
     */
    private void productUpdateLine() {
        if (productList != null && productList.getChildCount() > 0) {
            productList.removeAllViews();
        }

        List<CarpetModel> models = invoice.hali;
        if (models == null || models.isEmpty()) {
            Common.stopLoading();
            return;
        }

        int l = models.size();
        for (int i = 0; i < l; i++) {
            CarpetModel carpet = models.get(i);

            ProductLine line = new ProductLine();
            line.uPrice = carpet.fiyat;
            line.mt = carpet.m2;
            line.piece = carpet.adedi;
            line.productName = carpet.adi;
            line.orderNo = (i + 1);
            line.total = Double.parseDouble(carpet.toplam);

            ClaimsProductLine item = new ClaimsProductLine(activity, line);

            productList.addView(item);
        }

        Common.stopLoading();
    }


    /**
     * Checks are made in this order: empty input, then unparsable input, then more than 99999.99,
     * then more than the order's genelToplam. Each failed check shows a toast and re-enables both
     * buttons. Disabling the buttons first blocks a second tap from sending the completion twice.
     */
    private void sendData(final int status) {
        if (sendBtn != null)
            sendBtn.setEnabled(false);
        if (sendPrintBtn != null)
            sendPrintBtn.setEnabled(false);


        String claim = claimPayEdit.getText().toString();
        if (claim.equals("")) {
            Toast.makeText(activity, resources.getString(R.string.claim_prince_not_empty), Toast.LENGTH_SHORT).show();
            if (sendBtn != null)
                sendBtn.setEnabled(true);
            if (sendPrintBtn != null)
                sendPrintBtn.setEnabled(true);
            return;
        }

        // A comma decimal separator counts as a point. A claim that cannot be parsed is refused
        // like an empty one.
        BigDecimal claimBigDecimal = BigDecimal.ZERO;
        try {
            claimBigDecimal = new BigDecimal(claim.replace(",", "."));
        } catch (Exception e) {
            Toast.makeText(activity, "Geçerli bir tutar giriniz.", Toast.LENGTH_SHORT).show();
            if (sendBtn != null)
                sendBtn.setEnabled(true);
            if (sendPrintBtn != null)
                sendPrintBtn.setEnabled(true);
            return;
        }

        BigDecimal maxClaim = new BigDecimal("99999.99");
        // compareTo returns 1 only when the claim is strictly greater, so exactly 99999.99 passes.
        if (claimBigDecimal.compareTo(maxClaim) == 1) {
            Toast.makeText(activity, resources.getString(R.string.claim_prince_extra), Toast.LENGTH_SHORT).show();
            if (sendBtn != null)
                sendBtn.setEnabled(true);
            if (sendPrintBtn != null)
                sendPrintBtn.setEnabled(true);
            return;
        }

        // kaçtan fazla alamasın
        BigDecimal fazlaAlmax = BigDecimal.ZERO;

        // When genelToplam is missing, empty, "0.00" or unparsable, the limit stays zero. Any
        // positive claim is then refused, and only 0 passes.
        if (invoice != null && invoice.genelToplam != null) {
            if (!invoice.genelToplam.equals("") && !invoice.genelToplam.equals("0.00"))
                try {
                    fazlaAlmax = new BigDecimal(invoice.genelToplam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        // With genelToplam "250.00", an input of "250,50" parses to 250.50 and is refused, while
        // "250" is accepted.
        if (claimBigDecimal.compareTo(fazlaAlmax) == 1) {
            if (invoice != null && invoice.genelToplam != null)
                Toast.makeText(activity, "Max tutar " + invoice.genelToplam + " olabilir.", Toast.LENGTH_SHORT).show();
            if (sendBtn != null)
                sendBtn.setEnabled(true);
            if (sendPrintBtn != null)
                sendPrintBtn.setEnabled(true);
            return;
        }

        Common.startLoading(activity.getSupportFragmentManager());
        int payType = 1;
        // The payment code depends on the spinner's label text: "Nakit" gives 1, "Kredi Kartı"
        // gives 2, and any other label gives 3.
        String selectText = payTypeSpin.getSelectedItem().toString();
        if (selectText.equals("Nakit"))
            payType = 1;
        else if (selectText.equals("Kredi Kartı"))
            payType = 2;
        else
            payType = 3;

        // The BigDecimal was used only for checking. The request converts the claim string, so the
        // comma must be replaced here as well.
        if (claim.contains(",")) {
            claim = claim.replace(",", ".");
        }

        if (orderId == null || orderId.equals("")) {
            Toast.makeText(activity, "Sipariş verisine ulaşılamadı. Lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return;
        }
        Common.restService.deliveryDetailComplete(Common.user.postId, orderId,
                Double.parseDouble(claim), payType, "v2").enqueue(new Callback<DeliveryDetailCompleteRespone>() {
            @Override
            public void onResponse(Call<DeliveryDetailCompleteRespone> call, Response<DeliveryDetailCompleteRespone> response) {
                DeliveryDetailCompleteRespone respone = response.body();

                Common.stopLoading();

                // This endpoint signals success with result 0, unlike orderDetail, which uses 1.
                // The cached order lists and bar position are cleared so that the list screens
                // load fresh data.
                if (respone != null && respone.result == 0) {
                    sessionManager.SetValue("all_order_2", "");
                    sessionManager.SetValue("all_order_3", "");
                    sessionManager.SetValue("all_order_6", "");
                    sessionManager.SetValue("all_order_bar_position", "");

                    if (Common.orderRefresh != null) {
                        String orderStatus = sessionManager.GetValue("all_order_status");
                        // This status is local to the block and holds the stored list filter, with
                        // 1 as the default when it is empty. The status == 1 test below still
                        // reads sendData's parameter.
                        int status = 1;
                        if (!orderStatus.equals(""))
                            status = Integer.parseInt(orderStatus);
                        Common.orderRefresh.orderRefresh(status, false);

                    }
                    // Print mode fetches the completed order by the orderid the server returned.
                    // The screen closes only after a valid detail reply, so if that fetch fails,
                    // it stays open.
                    if (status == 1) {
                        // siparişi yazdır
                        Common.restService.orderDetail(respone.orderid).enqueue(new Callback<InvoceModel>() {
                            @Override
                            public void onResponse(Call<InvoceModel> call, Response<InvoceModel> response) {

                                if (response.body() != null && response.body().result == 1) {
                                    invoice = response.body();

                                    Common.printer = 0;
                                    Common.mini_printer = 2;
                                    String miniLastAddress = sessionManager.GetValue("mini_last_success_address");
                                    // With a stored printer address, printing starts directly and
                                    // the fragment goes back. Otherwise BluetoothActivity is
                                    // opened with the invoice as JSON to choose a device, and the
                                    // host activity finishes.
                                    if (miniLastAddress != null && !miniLastAddress.equals("")) {
                                        new BluetoothActivity(miniLastAddress, invoice, activity);
                                        activity.onBackPressed();
                                    } else {
                                        Intent intent = new Intent(activity, BluetoothActivity.class);
                                        intent.putExtra("invoice", Common.gson.toJson(invoice));
                                        activity.startActivity(intent);
                                        activity.finish();
                                    }


                                }

                            }

                            @Override
                            public void onFailure(Call<InvoceModel> call, Throwable t) {
                                if (t.getMessage() != null) {
                                    Functions.showErrorMessage(activity, t.getMessage());
                                }

                            }
                        });
                    } else
                        activity.onBackPressed();

                } else {
                    // On a rejected completion, the buttons are re-enabled so the user can correct
                    // the amount. The server message is shown only while the activity is still
                    // open.
                    if (sendBtn != null)
                        sendBtn.setEnabled(true);
                    if (sendPrintBtn != null)
                        sendPrintBtn.setEnabled(true);

                    if (activity != null && !activity.isFinishing() && respone != null)
                        Toast.makeText(activity, respone.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DeliveryDetailCompleteRespone> call, Throwable t) {
                if (sendBtn != null)
                    sendBtn.setEnabled(true);
                if (sendPrintBtn != null)
                    sendPrintBtn.setEnabled(true);

                if (t.getMessage() != null) {
                    Functions.showErrorMessage(activity, t.getMessage());
                }

                Common.stopLoading();
            }
        });


    }


}
