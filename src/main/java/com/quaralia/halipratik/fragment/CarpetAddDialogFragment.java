/*
 * Collects carpet lines for one order in a dialog, sends them to the server and then lets the host
 * activity print them. On creation the fragment wires its buttons, fills a fixed list of standard
 * sizes and requests the product list, from which updateProduct builds the spinner adapter. Each
 * tap on addCarpet opens a popup where width and height drive calculateM2, and the add button
 * parses the fields into the shared hesaplanan_* values that addCarpet turns into a ProductLine in
 * productLines. updateCarpetList redraws those lines with long-press removal, sendCarpets
 * serialises them for updateCarpet, and printCarpets fetches the invoice and passes it to the
 * activity.
 */
package com.quaralia.halipratik.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.OrderDetailActivity;
import com.quaralia.halipratik.adapter.M2StandartSizeAdapter;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.interfaces.M2StandartSizeIF;
import com.quaralia.halipratik.models.InvoceModel;
import com.quaralia.halipratik.models.M2StandartSize;
import com.quaralia.halipratik.models.OrderDetail;
import com.quaralia.halipratik.models.OrderReceiveResponse;
import com.quaralia.halipratik.models.Product;
import com.quaralia.halipratik.models.ProductLine;
import com.quaralia.halipratik.models.ProductsList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarpetAddDialogFragment extends DialogFragment {
    private View vw;
    private LinearLayout productList;
    private Button closeBtn, sendBtn, printBtn;
    private Button addCarpet;
    private ImageView close;
    private Spinner productSpinNew;
    private EditText pieceEditNew;
    private EditText uPriceEditNew;
    private TextView priceTitle;
    private List<Product> products;
    private List<ProductLine> productLines;
    private ArrayAdapter<String> productAdapter;
    /**
     * Position in products chosen in the popup spinner; addCarpet reads it, so it must stay
     * aligned with the order in which updateProduct fills the spinner.
     */
    private int selectedProduct = 0;
    private OrderDetailActivity activity;
    private OrderDetail detail;
    private RecyclerView m2SizesRV;
    List<M2StandartSize> m2StandartSizeList;
    private M2StandartSizeAdapter m2StandartSizeAdapter;
    private M2StandartSizeIF m2StandartSizeIF;

    private EditText en;
    private EditText boy;
    private EditText m2;
    /**
     * The hesaplanan_* values carry one line from the popup to addCarpet: width and height are set
     * only by calculateM2, while m2, piece and price are overwritten when add is pressed.
     */
    private int hesaplanan_en = 0;
    private int hesaplanan_boy = 0;
    private double hesaplanan_m2 = 0;
    private int hesaplanan_adet = 0;
    private double hesaplanan_tutar = 0;


    /**
     * Used when the framework recreates the dialog; the activity and the order then come from the
     * host and the arguments.
     */
    public CarpetAddDialogFragment() {
    }

    /**
     * Serialises the order with Common.gson into the arguments so the no-argument constructor path
     * can rebuild it in onCreateView.
     */
    public CarpetAddDialogFragment(OrderDetailActivity activity, OrderDetail detail) {
        this.activity = activity;
        this.detail = detail;
        Bundle args = new Bundle();
        args.putString("detail", Common.gson.toJson(detail));
        setArguments(args);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vw = inflater.inflate(R.layout.carpet_add_dialog_fragment, container, false);
        // A null activity means the framework built the fragment through the no-argument
        // constructor, so the host activity and a copy of the order parsed from the arguments are
        // used instead.
        if (activity == null) {
            activity = (OrderDetailActivity) getActivity();
            detail = Common.gson.fromJson(getArguments().getString("detail"), OrderDetail.class);
        }

        // requestFeature has to run before the dialog window's content is set, which has not
        // happened yet while onCreateView is running.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        productLines = new ArrayList<>();

        addCarpet = vw.findViewById(R.id.addCarpet);
        close = vw.findViewById(R.id.close);
        productList = vw.findViewById(R.id.productList);

        closeBtn = vw.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(view -> dismiss());
        sendBtn = vw.findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(view -> sendCarpets());
        printBtn = vw.findViewById(R.id.printBtn);
        printBtn.setOnClickListener(view -> printCarpets());

        close.setOnClickListener(view -> dismiss());
        addCarpet.setOnClickListener(view -> addCarpetDialog());

        // getProducts is asynchronous; products and productAdapter stay null until its response
        // arrives.
        setM2List();
        getProducts();

        return vw;
    }

    /**
     * Each entry is a (width, height) pair copied into the en and boy fields when tapped; for
     * example, 200 by 300 leads calculateM2 to show 6.0.
     */
    private void setM2List(){
        m2StandartSizeList = new ArrayList<>();
        m2StandartSizeList.add(new M2StandartSize(200,300));
        m2StandartSizeList.add(new M2StandartSize(170,250));
        m2StandartSizeList.add(new M2StandartSize(160,250));
        m2StandartSizeList.add(new M2StandartSize(160,235));
        m2StandartSizeList.add(new M2StandartSize(160,230));
        m2StandartSizeList.add(new M2StandartSize(150,233));
        m2StandartSizeList.add(new M2StandartSize(300,100));
        m2StandartSizeList.add(new M2StandartSize(300,80));
        m2StandartSizeList.add(new M2StandartSize(200,100));
        m2StandartSizeList.add(new M2StandartSize(150,80));
    }

    private void setM2StandartSizeAdapter(){
        // The adapter receives the current m2StandartSizeIF, so addCarpetDialog assigns that
        // callback before calling this method.
        m2StandartSizeAdapter = new M2StandartSizeAdapter(activity,m2StandartSizeList,m2StandartSizeIF);
        m2SizesRV.setHasFixedSize(true);
        // Two rows scrolling sideways.
        m2SizesRV.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        m2SizesRV.setAdapter(m2StandartSizeAdapter);
    }

    /**
     * Builds a new popup on every call and rebinds en, boy, m2, productSpinNew, pieceEditNew and
     * uPriceEditNew to its views, so these fields always point at the latest popup.
     */
    public void addCarpetDialog()
    {
        Dialog dialog = new Dialog(activity,R.style.PopupStyleNoAnimation);
        dialog.setContentView(R.layout.popup_add_m2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        productSpinNew = dialog.findViewById(R.id.productSpinNew);
        pieceEditNew = dialog.findViewById(R.id.pieceEditNew);
        priceTitle = dialog.findViewById(R.id.priceTitle);
        uPriceEditNew = dialog.findViewById(R.id.uPriceEditNew);

        // The unit price field is made visible only when the setting allows editing the price;
        // addCarpet applies the same check when it picks the price.
        if (Common.setting != null) {
            if (Common.setting.IsEditPrice == 1) {
                priceTitle.setVisibility(View.VISIBLE);
                uPriceEditNew.setVisibility(View.VISIBLE);
            }
        }

        // Clears the previous line's values so a new line starts from zero.
        hesaplanan_en=0;
        hesaplanan_boy=0;
        hesaplanan_m2=0;
        hesaplanan_adet=0;
        hesaplanan_tutar=0;
        en= dialog.findViewById(R.id.en);
        boy= dialog.findViewById(R.id.boy);
        m2= dialog.findViewById(R.id.m2);
        Button add= dialog.findViewById(R.id.add);
        Button closeDialog= dialog.findViewById(R.id.closeDialog);
        m2SizesRV = dialog.findViewById(R.id.m2SizesRV);

        // Filling en and boy here fires the text watcher, so tapping a standard size also updates
        // m2.
        m2StandartSizeIF = position -> {
            en.setText(String.valueOf(m2StandartSizeList.get(position).getWidth()));
            boy.setText(String.valueOf(m2StandartSizeList.get(position).getHeight()));
        };

        setM2StandartSizeAdapter();

        // One watcher is shared by both fields and recalculates after any edit to either of them.
        TextWatcher textChangeListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                calculateM2();
            }
        };

        en.addTextChangedListener(textChangeListener);
        boy.addTextChangedListener(textChangeListener);

        // Choosing a product stores its index and puts its list price into the price field as the
        // starting value.
        productSpinNew.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedProduct = i;
                uPriceEditNew.setText(Double.toString(products.get(selectedProduct).fiyati));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        productSpinNew.setAdapter(productAdapter);
        if (products != null) {
            if (!products.isEmpty()) {
                productSpinNew.setSelection(0);
            }
        }

        // Reads the m2, piece and price fields. An empty field becomes 0, and a comma is treated
        // as the decimal point, so "12,5" becomes 12.5. The popup closes after addCarpet even when
        // addCarpet rejects the line.
        add.setOnClickListener(view -> {
            String resultm2=m2.getText().toString().trim();
            String resultadet=pieceEditNew.getText().toString().trim();
            String resultprice=uPriceEditNew.getText().toString().trim();

            Log.e("logo", "add resultm2: "+resultm2);
            Log.e("logo", "add resultprice: "+resultprice);

            // The m2 text is parsed again here, so the value in the field, not the one kept by
            // calculateM2, is used for the line.
            if(resultm2.isEmpty())
                hesaplanan_m2=0;
            else
                hesaplanan_m2=Double.parseDouble(resultm2.replace(",", "."));

            if(resultadet.isEmpty())
                hesaplanan_adet=0;
            else
                hesaplanan_adet=Integer.parseInt(resultadet);

            if(resultprice.isEmpty())
                hesaplanan_tutar=0;
            else
                hesaplanan_tutar=Double.parseDouble(resultprice.replace(",", "."));

            addCarpet();
            dialog.cancel();
        });
        closeDialog.setOnClickListener(view -> {
            dialog.cancel();
        });


        // With both disabled, the popup closes only through add or closeDialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Recalculates only when both fields are non-empty and at least 10. For 170 by 250 it computes
     * 42500 / 10000 = 4.25. While the user is still typing, for example "1" on the way to "170",
     * nothing changes. If either field is empty, only the m2 text is cleared and hesaplanan_en/boy
     * keep their last values.
     */
    private void calculateM2(){
        String resultEn=en.getText().toString();
        String resultBoy=boy.getText().toString();
         if(!resultEn.isEmpty() && !resultBoy.isEmpty()){
             int width = Integer.parseInt(resultEn);
             int height =  Integer.parseInt(resultBoy);
            if(width >= 10 && height >= 10){
                double m2Val =  ((double) width * height) / 10000;
                hesaplanan_en=width;
                hesaplanan_boy=height;
                hesaplanan_m2=m2Val;
                m2.setText(String.valueOf(m2Val));
            }
        }else
            m2.setText("");
    }

    /**
     * Does nothing if products has not loaded or is empty; otherwise it builds the line from the
     * selected product and the hesaplanan_* values.
     */
    private void addCarpet(){
        if (products != null) {
            if (!products.isEmpty()) {
                ProductLine p = new ProductLine();
                Product product = products.get(selectedProduct);

                p.piece = hesaplanan_adet;
                p.width = hesaplanan_en;
                p.height = hesaplanan_boy;
                p.mt = hesaplanan_m2;
                p.productName = product.urunadi;
                p.productCode = product.urunkodu;

                // When price editing is enabled, the entered price is used, with 0 if the field
                // was empty; otherwise the product's list price is used.
                if(Common.setting != null && Common.setting.IsEditPrice == 1)
                    p.uPrice = hesaplanan_tutar;
                else
                    p.uPrice = product.fiyati;

                // tipi selects pricing per piece, otherwise per m2, and the result is rounded to
                // two decimals. Example: mt 4.25 × uPrice 35.5 = 150.875, times 100 gives 15087.5,
                // Math.round gives 15088, and the total is 150.88.
                if (product.tipi)
                    p.total = Math.round((p.piece * p.uPrice) * 100d) / 100d;
                else
                    p.total = Math.round((p.mt * p.uPrice) * 100d) / 100d;

                // The name is compared in upper case, so any casing of OVERLOK matches. Piece is
                // zeroed after the total is computed, so a per-piece total still uses the entered
                // count.
                if (p.productName.toUpperCase().equals ("OVERLOK")) {
                    Log.e("hata9", "piece == 0");
                    p.piece = 0;
                }

                // Any other product with a piece count of 0 is refused with a toast and is not
                // added.
                if (!(p.productName.toUpperCase().equals ("OVERLOK")) && p.piece == 0)
                    Toast.makeText (activity,"Ürün adedi 0(sıfır) olmaz.",Toast.LENGTH_SHORT).show ();
                else {
                    productLines.add(p);
                    updateCarpetList();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog to the full screen width and sizes its height to the content.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Rebuilds every row from productLines and numbers them from 1, so numbering stays contiguous
     * after a removal.
     */
    private void updateCarpetList() {
        if (productList != null) {
            if (productList.getChildCount() > 0)
                productList.removeAllViews();
        }

        if( productLines != null) {
            if (!productLines.isEmpty()) {
                int size = productLines.size();
                for (int i = 0; i < size; i++) {
                    ProductLine product = productLines.get(i);
                    product.orderNo = i + 1;
                    ClaimsProductLine claimsProductLine = new ClaimsProductLine(activity, product);
                    // The captured index is only valid until the next rebuild, and a rebuild
                    // follows every removal.
                    int lineIndex = i;
                    claimsProductLine.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            new AlertDialog.Builder(activity).setMessage(product.productName + " silinsin mi?")
                                    .setCancelable(false)
                                    .setNegativeButton("HAYIR", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("EVET", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Removal happens only if the list still holds lines;
                                            // the list is then redrawn.
                                            if (productLines.isEmpty()) {
                                                dialog.dismiss();
                                            } else {
                                                dialog.dismiss();
                                                productLines.remove(lineIndex);
                                                updateCarpetList();
                                            }
                                        }
                                    }).show();
                            // Returning false leaves the long-click event unconsumed.
                            return false;
                        }
                    });
                    productList.addView(claimsProductLine);
                }
            } else
                Common.stopLoading();
        } else
            Common.stopLoading();
    }

    /**
     * Runs only when a user is logged in. On success the list comes from the response's lst field,
     * and the loading indicator is stopped on every path.
     */
    private void getProducts() {
        if (Common.user != null) {
            Common.restService.productsList (Common.user.userid).enqueue(new Callback<ProductsList>() {
                @Override
                public void onResponse(Call<ProductsList> call, Response<ProductsList> response) {
                    if (response.body() != null) {
                        products = response.body().lst;
                        updateProduct();
                    }

                    Common.stopLoading();
                }

                @Override
                public void onFailure(Call<ProductsList> call, Throwable t) {
                    Common.stopLoading();

                    if (t.getMessage() != null) {
                        Functions.showErrorMessage(activity, t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * The local productList holds product names and hides the LinearLayout field of the same name
     * inside this method. Names are added in products order, so spinner positions match indexes in
     * products.
     */
    private void updateProduct() {
        List<String> productList = new ArrayList<>();
        if( products != null) {
            if (!products.isEmpty()) {
                int size = products.size();
                for (int i = 0; i < size; i++) {
                    productList.add(products.get(i).urunadi);
                }

                productAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, productList);
                productAdapter.setDropDownViewResource (R.layout.product_spinner_dropdown_item);
                Common.stopLoading();
            } else
                Common.stopLoading();
        } else
            Common.stopLoading();
    }

    /**
     * Does nothing for an empty list. Each line is encoded as code-piece-mt-uPrice-width-height
     * followed by ";", for example "X-2-4.25-35.5-170-250;".
     */
    private void sendCarpets() {
        if (productLines != null) {
            if (!productLines.isEmpty()) {
                Common.startLoading(activity.getSupportFragmentManager());

                int size = productLines.size();
                StringBuilder carpets = new StringBuilder();
                for (int i = 0; i < size; i++) {
                    ProductLine line = productLines.get(i);
                    carpets.append (line.productCode + "-");
                    carpets.append (line.piece + "-");
                    carpets.append (line.mt + "-");
                    carpets.append (line.uPrice + "-");
                    carpets.append (line.width + "-");
                    carpets.append (line.height + ";");
                }

                // Without an order id no request is sent, and only the loading indicator is
                // stopped.
                if (detail != null && detail.orderid != null && carpets.toString() != null)
                    Common.restService.updateCarpet(detail.orderid, carpets.toString (), 1).enqueue(new Callback<OrderReceiveResponse>() {
                        @Override
                        public void onResponse(Call<OrderReceiveResponse> call, Response<OrderReceiveResponse> response) {
                            if (response.body() != null) {
                                // A result of 0 counts as success. The print button replaces the
                                // send button, so the same lines cannot be sent twice from this
                                // dialog, and the RatedProcessFragment.isChanged flag is raised.
                                if(response.body().result == 0) {
                                    if(printBtn != null && sendBtn != null) {
                                        printBtn.setVisibility(View.VISIBLE);
                                        sendBtn.setVisibility(View.GONE);
                                    } else
                                        dismiss();

                                    RatedProcessFragment.isChanged = true;
                                }
                            }

                            // Any server message is shown, whatever the result was.
                            if (response.body() != null)
                                if (response.body().message != null)
                                    Toast.makeText (activity, response.body().message, Toast.LENGTH_SHORT).show();

                            Common.stopLoading();
                        }

                        @Override
                        public void onFailure(Call<OrderReceiveResponse> call, Throwable t) {
                            Common.stopLoading();

                            if (t.getMessage() != null) {
                                Functions.showErrorMessage(activity, t.getMessage());
                            }
                        }
                    });
                else
                    Common.stopLoading();
            }
        }
    }

    /**
     * Fetches the order's invoice, stores the number of lines added here in Common.addCarpetCount,
     * and then hands the invoice to the activity for printing.
     */
    private void printCarpets() {
        Common.restService.orderDetail (detail.orderid).enqueue(new Callback<InvoceModel>() {
            @Override
            public void onResponse(Call<InvoceModel> call, Response<InvoceModel> response) {
                if (response.body () != null) {
                    Common.addCarpetCount = productLines.size();
                    activity.addCarpetPrint(response.body());
                }
            }
            @Override
            public void onFailure(Call<InvoceModel> call, Throwable t) {
                if (t.getMessage() != null) {
                    Functions.showErrorMessage(activity, t.getMessage());
                }
            }
        });
    }
}
