/*
 * Scans a code with the camera, turns it into an order id and prints a label for that order over
 * Bluetooth. The decode callback passes the scanned text to printerOps, which drops a 4-character
 * suffix and asks the REST service for the label details. write then maps the details into an
 * InvoceModel and hands it to BluetoothActivity. The preview starts in onResume and is released in
 * onPause, and it is restarted when the view is tapped and about 3.5 seconds after each print
 * request.
 */
package com.quaralia.halipratik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.models.InvoceModel;
import com.quaralia.halipratik.models.LabelDetail;
import com.quaralia.halipratik.models.LabelDetailTemp;
import com.quaralia.halipratik.qrcode.CodeScanner;
import com.quaralia.halipratik.qrcode.CodeScannerView;
import com.quaralia.halipratik.qrcode.DecodeCallback;
import com.google.zxing.Result;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QRActivity extends AppCompatActivity {
    private CodeScanner mCodeScanner;
    private PowerSpinnerView spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qractivity);
        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        spinner = findViewById(R.id.spinner);
        mCodeScanner = new CodeScanner(this, scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(final Result result) {

                // The raw decoded text goes straight to printerOps, which does the length check
                // and suffix removal.
                printerOps(result.getText());
                Log.e("hata","Result: "+result.getText());
            }
        });
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the scanner view starts the camera preview again, so the user can resume
                // scanning by hand.
                mCodeScanner.startPreview();
            }
        });
        setData();
    }

    /**
     * Fills the spinner with three fixed Turkish labels and preselects the first, "Araç İndirme".
     */
    private void setData(){
        ArrayList<String> list = new ArrayList<>();
        list.add("Araç İndirme");
        list.add("Rafta");
        list.add("Araç Yükleme");
        spinner.setItems(list);
        spinner.selectItemByIndex(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview is started on every resume, so scanning works again after returning from
        // BluetoothActivity or another screen.
        mCodeScanner.startPreview();
    }

    @Override
    protected void onPause() {
        // Camera resources are released before super.onPause, so the camera is freed while the
        // activity is not visible.
        mCodeScanner.releaseResources();
        super.onPause();
    }

    /**
     * A code shorter than 4 characters is ignored. For example, "10234ABCD" gives the id "10234",
     * and a 4-character code gives an empty id.
     */
    private void printerOps(String orderid) {
        if (orderid != null && orderid.length() >= 4) {
            // The scanned code carries a 4-character suffix after the order id
            String newOrderId = orderid.substring(0, orderid.length() - 4);
            Log.e("logo", "new OrderId: " + newOrderId);
            Common.restService.qrDetail(newOrderId).enqueue(new Callback<LabelDetailTemp>() {
                @Override
                public void onResponse(Call<LabelDetailTemp> call, Response<LabelDetailTemp> response) {
                    // A reply that arrives after the activity has started finishing is dropped,
                    // because write would open a screen and use this activity as context.
                    if (!isFinishing()) {
                        // A missing body is only logged, and no label is printed.
                        if (response.body() != null) {
                            Log.e("logo", response.body().getLabelDetail().toString());
                            write(newOrderId,response.body().getLabelDetail());
                        }else {
                            Log.e("logo", "Response body null");
                        }
                    }
                }
                @Override
                public void onFailure(Call<LabelDetailTemp> call, Throwable t) {
                    // The error dialog is shown only when the failure carries a message; failures
                    // without a message are silent.
                    if (t.getMessage() != null) {
                        Functions.showErrorMessage(QRActivity.this, t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Copies the customer name, company name, first phone number, private id, order id and carpet
     * count into a new InvoceModel, then starts printing and schedules a preview restart.
     */
    private void write(String orderId, LabelDetail labelDetail) {
        InvoceModel invoceModel = new InvoceModel();
        invoceModel.musteriadi = labelDetail.getNameSurname();
        invoceModel.firmaadi = labelDetail.getCompanyName();
        String phone = labelDetail.getCompanyPhones();
        if (phone != null && !phone.isEmpty()) {
            // Only the first of several comma-separated numbers is printed
            if (phone.contains(",")) {
                // For example, "5551112233,5554445566" gives "5551112233"; a null or empty phone
                // leaves firmatel unset.
                invoceModel.firmatel = phone.split(",")[0];
            } else {
                invoceModel.firmatel = phone;
            }
        }
        Log.e("logo", "Final Number: " + invoceModel.firmatel);
        invoceModel.sipno = labelDetail.getPrivateID().toString();
        invoceModel.OrderId = orderId;
        invoceModel.toplamadet = labelDetail.getTotalCarpetCount();
        SessionManager sessionManager = new SessionManager(this);
        // Common.printer is set before either printing path starts, so it is already in place when
        // BluetoothActivity runs.
        Common.printer = 4;
        String defaultAddress = sessionManager.GetValue("label_last_success_address");
        // With a remembered printer address, BluetoothActivity is constructed directly with the
        // address, model and this activity; otherwise its screen is opened with the model
        // serialized as JSON under the "invoice" extra.
        if (!defaultAddress.equals("")) {
            new BluetoothActivity(defaultAddress,invoceModel,QRActivity.this);
        }else {
            Intent intent = new Intent(QRActivity.this, BluetoothActivity.class);
            intent.putExtra("invoice", Common.gson.toJson(invoceModel));
            startActivity(intent);
        }

        // The 3500 ms timer does nothing on its 1000 ms ticks and restarts the preview when it
        // finishes, so the next scan becomes possible about 3.5 seconds after a print request.
        new CountDownTimer(3500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                mCodeScanner.startPreview();
            }
        }.start();
    }
}
