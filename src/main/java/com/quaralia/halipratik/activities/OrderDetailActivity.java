/*
 * Shows one order, received as JSON in the "detail" intent extra, and runs its printing, note,
 * photo and delivery-check actions. Printing goes from a button to control(), which asks for
 * confirmation when the order is flagged as printed. It then goes to dataPrinting(), which fetches
 * the invoice, and on to printerOps(), which hands the invoice to BluetoothActivity. These methods
 * share printer choices through static fields on Common (setting, printer, mini_printer,
 * carpetList), so the value set just before printerOps() decides which saved device address is
 * used. The public methods are not called inside this class; each fragment it constructs receives
 * this activity as an argument.
 */
package com.quaralia.halipratik.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.OrderManager;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.common.Setting;
import com.quaralia.halipratik.fragment.CarpetAddDialogFragment;
import com.quaralia.halipratik.fragment.CarpetAgainPrintDialogFragment;
import com.quaralia.halipratik.fragment.OrderDetailBottomButonDialogFragment;
import com.quaralia.halipratik.fragment.OrderDetailListDialogFragment;
import com.quaralia.halipratik.fragment.RatedProcessFragment;
import com.quaralia.halipratik.models.Barcode;
import com.quaralia.halipratik.models.BarcodeListResponse;
import com.quaralia.halipratik.models.CheckDeliveryResponse;
import com.quaralia.halipratik.models.InvoceModel;
import com.quaralia.halipratik.models.OrderDetail;
import com.quaralia.halipratik.models.OrderReceiveResponse;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailActivity extends AppCompatActivity {

    /**
     * Self-reference used as the Context inside anonymous listeners and Retrofit callbacks, where
     * `this` would be the inner class.
     */
    private OrderDetailActivity activity;
    private Resources resources;
    /**
     * Parsed once in onCreate; every request here uses detail.orderid, so all other methods assume
     * onCreate got past its extras checks.
     */
    private OrderDetail detail;
    private TextView nameSurnameView,customerNoView,addressView,priceView,informationMessageView;
    private LinearLayout tscLayout;
    private Spinner tscSpin;
    /**
     * Spinner position from tscSpin. Position 0 is the placeholder row added in tscUpdate, so a
     * position p greater than 0 refers to barcodeList.get(p - 1).
     */
    private int barcodeSelect;
    private FloatingActionButton printerBtn,carPrinterBtn,openButtonDialogBtn;
    private SessionManager sessionManager;
    private OrderManager orderManager;
    /**
     * Stays null until a tscList() request returns a body.
     */
    private List<Barcode> barcodeList;
    /**
     * Set by takeCameraImage() before the camera starts and read in onActivityResult; null means
     * no capture has been started from this instance.
     */
    private String currentImageFilePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        sessionManager = new SessionManager(this);
        orderManager = new OrderManager(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.orders_detail_title));
        activity = OrderDetailActivity.this;
        resources = getResources();

        Bundle extras = getIntent().getExtras();
        // Without extras there is no order to show. The return stops the rest of onCreate from
        // running with a null detail.
        if(extras == null){
            onBackPressed();
            return;
        }
        String detailString = extras.getString("detail");
        // Gson turns a literal "null" into a null object, so that text is rejected here along with
        // missing or empty text.
        if(detailString == null || detailString.equals("") || detailString.equals("null")){
            onBackPressed();
            return;
        }
        detail = Common.gson.fromJson(detailString,OrderDetail.class);
        nameSurnameView = findViewById(R.id.nameSurnameView);
        nameSurnameView.setText(detail.adsoyad + " | ");
        customerNoView = findViewById(R.id.customerSipNoPieceView);
        customerNoView.setText(
                resources.getString(R.string.cstm_no) + " " + detail.musno + " | " +
                        resources.getString(R.string.order_no) + " " + detail.sipno + " | " +
                        resources.getString(R.string.piece) + " " + detail.adet
        );
        addressView = findViewById(R.id.addressView);
        addressView.setText(detail.adres);
        priceView = findViewById(R.id.priceView);
        priceView.setText(resources.getString(R.string.total) + " " + detail.tutar);
        informationMessageView = findViewById(R.id.informationMessageView);
        // Common.setting can be null, for example after the process is recreated. It is rebuilt
        // from the "setting" session value, or from a default Setting when none is stored. After
        // this block it is non-null, which onCreateOptionsMenu and every print path rely on.
        if(Common.setting == null){
            String settingStr = sessionManager.GetValue("setting");
            if(settingStr.equals("")){
                Common.setting = new Setting();
            }else{
                Common.setting = Common.gson.fromJson(settingStr,Setting.class);
            }
        }
        // Only the TSC label type shows its sub-type next to it.
        if(Common.setting.aracEtiketType.equals("TSC")){
            informationMessageView.setText(Common.setting.aracEtiketType + "-" + Common.setting.tscType);
        }else{
            informationMessageView.setText(Common.setting.aracEtiketType);
        }
        tscLayout = findViewById(R.id.tscLayout);
        tscSpin = findViewById(R.id.tscSpin);
        tscSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                barcodeSelect = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        printerBtn = findViewById(R.id.printerBtn);
        // Code 0 selects the printerBtn branch in dataPrinting; carPrinterBtn below passes 1,
        // which uses the label printer type from Common.setting.
        printerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                control(0);
            }
        });
        carPrinterBtn = findViewById(R.id.carPrinterBtn);
        carPrinterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                control(1);
            }
        });
        openButtonDialogBtn = findViewById(R.id.openButtonDialogBtn);
        openButtonDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom dialog gets this activity so it can call back into its public
                // methods.
                new OrderDetailBottomButonDialogFragment(activity).show(getSupportFragmentManager(), "");
            }
        });
    }


    /**
     * An OrderManager value of "1" for this orderid marks an order printed before. The user must
     * then confirm the reprint, and "No" only closes the dialog. Any other value prints at once.
     * This method does not set the flag itself.
     */
    private void control(final int requestCode){
        if(orderManager.getValue(detail.orderid).equals("1")){
            new AlertDialog.Builder(activity)
                    .setTitle("Dikkat")
                    .setMessage("Bu siparişi daha önce yazdırdınız. Tekrar yazdırmak istediğinizden emin misiniz?")
                    .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dataPrinting(requestCode);
                        }
                    })
                    .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }else{
            dataPrinting(requestCode);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_detail_menu, menu);
        // The delivery-check item is visible only when TeslimataCek is exactly 1. This depends on
        // Common.setting having been filled in onCreate.
        menu.findItem(R.id.mCheckDeliverys).setVisible(Common.setting.TeslimataCek == 1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The action-bar up arrow enabled in onCreate behaves like the back button.
        if(itemId == android.R.id.home){
            onBackPressed();
        }else if(itemId == R.id.mInformation){
            openInformationDialog();
        }else if(itemId == R.id.mCheckDeliverys){
            openCheckDeliveryDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs a logged-in user with a non-empty userid; otherwise errorGoLogin() runs and no request
     * is made. A response with a body replaces barcodeList and rebuilds the spinner through
     * tscUpdate(), which also stops the loading indicator. A failure shows the message when there
     * is one and stops loading.
     */
    private void tscList(){
        if(Common.user != null && !Common.user.userid.equals("")){
            Common.restService.barcodeList(Common.user.userid).enqueue(new Callback<BarcodeListResponse>() {
                @Override
                public void onResponse(Call<BarcodeListResponse> call, Response<BarcodeListResponse> response) {
                    if(response.body() != null){
                        barcodeList = response.body().barcodes;
                        tscUpdate();
                    }
                }

                @Override
                public void onFailure(Call<BarcodeListResponse> call, Throwable t) {
                    if(t.getMessage() != null){
                        Functions.showErrorMessage(activity, t.getMessage());
                    }
                    Common.stopLoading();
                }
            });
        }else{
            Functions.errorGoLogin(activity);
        }
    }

    private void tscUpdate(){
        // With no devices, the spinner keeps its current adapter and only the loading indicator is
        // stopped.
        if(barcodeList == null || barcodeList.isEmpty()){
            Common.stopLoading();
            return;
        }

        String tsc_last_address = sessionManager.GetValue("tsc_last_success_address");
        List<String> tscList =new ArrayList<>();
        int tscCnt =barcodeList.size();
        // The placeholder takes index 0, so each device sits one row below its index in
        // barcodeList.
        tscList.add("Seçiniz");
        for(int x=0; x<tscCnt; x++){
            tscList.add(barcodeList.get(x).barcodeName);
        }
        ArrayAdapter<String> tscAdapter = new ArrayAdapter<>(activity,android.R.layout.simple_spinner_item,tscList);
        tscAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tscSpin.setAdapter(tscAdapter);
        // Example: if the saved TSC address equals barcodeList.get(2).barcodeMAC, row 3 is
        // selected, which is that device's row. With no match, the placeholder row 0 stays
        // selected.
        tscSpin.setSelection(getTscDeviceIndis(tsc_last_address));
        Common.stopLoading();
    }

    /**
     * Scans linearly and stops at the first match, so with duplicate MACs the earliest device
     * wins. It returns the spinner row (list index + 1), or 0 when nothing matches. It calls
     * equals on the argument, so the argument must be non-null.
     */
    private int getTscDeviceIndis(String tsc_last_device){
        int selectList=0;
        int tscTotal =barcodeList.size();
        for(int x=0; x<tscTotal; x++){
            if(tsc_last_device.equals(barcodeList.get(x).barcodeMAC)){
                selectList=x+1;
                break;
            }
        }
        return selectList;
    }

    /**
     * Fetches the invoice again for this order and opens the reprint dialog with it. The body may
     * be null. The isFinishing() check avoids showing a fragment on an activity that is closing.
     * Unlike dataPrinting, the print buttons are not touched.
     */
    public void carPrinterForNumberOpenDialog(){
        sessionManager.GetValue("lastInvoice");
        Common.restService.orderDetail(detail.orderid).enqueue(new Callback<InvoceModel>() {
            @Override
            public void onResponse(Call<InvoceModel> call, Response<InvoceModel> response) {
                if(!OrderDetailActivity.this.isFinishing()){
                    new CarpetAgainPrintDialogFragment(activity, response.body()).show(activity.getSupportFragmentManager(), "");
                }
            }

            @Override
            public void onFailure(Call<InvoceModel> call, Throwable t) {
                if(t.getMessage() != null){
                    Functions.showErrorMessage(activity, t.getMessage());
                }
            }
        });
    }

    /**
     * Builds a note dialog that cannot be cancelled by back or by an outside touch, so only its
     * two buttons close it.
     */
    public void orderAddNoteDialog(){
        final Dialog dialog = new Dialog(this, R.style.PopupStyle);
        dialog.setContentView(R.layout.popup_add_note);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        final EditText messageText = dialog.findViewById(R.id.messageText);
        Button addNoteBtn = dialog.findViewById(R.id.addNote);
        Button closeDialogButton = dialog.findViewById(R.id.closeDialog);
        messageText.setOnTouchListener(new View.OnTouchListener() {// Keeps touches in the focused note field so it can scroll
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (messageText.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        // A scroll action hands interception back to the parent and consumes the
                        // event.
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                // Returning false lets the field handle the touch itself (cursor, selection,
                // scrolling).
                return false;
            }
        });
        addNoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageText.getText().toString().trim();
                // Whitespace-only input gets a toast and the dialog stays open so the user can
                // keep typing.
                if(message.trim().isEmpty()){
                    Toast.makeText(activity, getResources().getString(R.string.note_cannot_be_empty), Toast.LENGTH_SHORT).show();
                }else{
                    // The dialog closes before the request, so the outcome is reported only by
                    // addNote's toasts.
                    dialog.cancel();
                    addNote(message);
                }
            }
        });
        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if(!OrderDetailActivity.this.isFinishing()){
            dialog.show();
        }
    }

    /**
     * Success means a body with result 0. A null body or any other result shows the "failed"
     * toast, and a transport failure shows a separate error toast.
     */
    private void addNote(String message){
        Common.restService.orderAddDescription(detail.orderid,message).enqueue(new Callback<OrderReceiveResponse>() {
            @Override
            public void onResponse(Call<OrderReceiveResponse> call, Response<OrderReceiveResponse> response) {
                if(response.body() != null && response.body().result == 0){
                    Toast.makeText(activity, getResources().getString(R.string.note_added_successfully), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(activity, getResources().getString(R.string.add_a_note_failed), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<OrderReceiveResponse> call, Throwable t) {
                Toast.makeText(activity, getResources().getString(R.string.add_a_note_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void orderDetailOpenDialog(){
        // The list dialog receives only the order id and loads its own data from it.
        new OrderDetailListDialogFragment(activity, detail.orderid).show(getSupportFragmentManager(), "");
    }

    public void addCarpetOpenDialog(){
        new CarpetAddDialogFragment(this,detail).show(activity.getSupportFragmentManager(), "");
    }

    /**
     * Maps the label type to Common.printer: "TSC" to 2, "Mini Termal Printer" to 1, and any other
     * value to 3. It then prints the given invoice without fetching it. Common.carpetList is left
     * as it is.
     */
    public void addCarpetPrint(InvoceModel invoce){

        if(Common.setting.aracEtiketType.equals("TSC")){
            Common.printer = 2;
            printerOps(invoce);
        }else if(Common.setting.aracEtiketType.equals("Mini Termal Printer")){
            Common.printer = 1;
            printerOps(invoce);
        }else{
            Common.printer = 3;
            printerOps(invoce);
        }
    }

    /**
     * Stores the selected list in Common.carpetList first, then uses the same type-to-printer
     * mapping as addCarpetPrint.
     */
    public void carPrinterForNumberPrinting(InvoceModel invoce, List<Integer> selectCarpetList){
        Common.carpetList = selectCarpetList;
        if(Common.setting.aracEtiketType.equals("TSC")){
            Common.printer = 2;
            printerOps(invoce);
        }else if(Common.setting.aracEtiketType.equals("Mini Termal Printer")){
            Common.printer = 1;
            printerOps(invoce);
        }else{
            Common.printer = 3;
            printerOps(invoce);
        }
    }

    /**
     * Creates a uniquely named temp JPEG in the app's external Pictures folder and passes it to
     * the camera through a FileProvider URI. The authority string must match a provider declared
     * for the app. The camera starts only if some activity can handle the capture intent. Any
     * exception, such as a failed file creation, is logged and the camera is not started.
     */
    public void takeCameraImage() {
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            File imageFile = File.createTempFile("photo", ".jpg", storageDir);
            currentImageFilePath = imageFile.getAbsolutePath();
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                Uri imageUri = FileProvider.getUriForFile(this, "com.quaralia.halipratik.fileprovider", imageFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                cameraIntent.putExtra("return-data", false);
                // 59000 is the request code that onActivityResult checks before processing the
                // photo.
                startActivityForResult(cameraIntent, 59000);
            }
        } catch (Exception e) {
            Log.e("OrderDetailActivity",e.getLocalizedMessage());
        }
    }

    /**
     * Clears Common.carpetList and the "lastInvoice" session value before fetching the invoice.
     * Both print buttons are disabled until a callback arrives, which blocks repeated requests.
     * Each callback re-enables them before anything else. requestCode 0 sets printer 0 with
     * mini_printer 2 and resets "backcount" to "0". Any other code maps the label type as
     * addCarpetPrint does. The invoice is passed on even if the response body is null.
     */
    private void dataPrinting(final int requestCode){
        Common.carpetList = null;
        sessionManager.SetValue("lastInvoice","");
        carPrinterBtn.setEnabled(false);
        printerBtn.setEnabled(false);
        Common.restService.orderDetail(detail.orderid).enqueue(new Callback<InvoceModel>() {
            @Override
            public void onResponse(Call<InvoceModel> call, Response<InvoceModel> response) {
                InvoceModel invoice = response.body();
                if(carPrinterBtn != null){
                    carPrinterBtn.setEnabled(true);
                }
                if(printerBtn != null){
                    printerBtn.setEnabled(true);
                }
                if(requestCode == 0){
                    Common.printer = 0;
                    Common.mini_printer = 2;

                    sessionManager.SetValue("backcount","0");
                    printerOps(invoice);
                }else{
                    if(Common.setting.aracEtiketType.equals("TSC")){
                        Common.printer = 2;
                        printerOps(invoice);
                    }else if(Common.setting.aracEtiketType.equals("Mini Termal Printer")){
                        Common.printer = 1;
                        printerOps(invoice);
                    }else{
                        Common.printer = 3;
                        printerOps(invoice);
                    }
                }
            }
            @Override
            public void onFailure(Call<InvoceModel> call, Throwable t) {
                if(carPrinterBtn != null){
                    carPrinterBtn.setEnabled(true);
                }
                if(printerBtn != null){
                    printerBtn.setEnabled(true);
                }
                if(t.getMessage() != null){
                    Functions.showErrorMessage(activity, t.getMessage());
                }
            }
        });
    }

    /**
     * Common.printer picks which saved device address to use: 0 reads the mini address, 1 and 3
     * read the label address, and 2 or any other value reads the TSC address. Example: printer 3
     * with no saved label address launches BluetoothActivity with the invoice as JSON so a device
     * can be picked. With a saved address, BluetoothActivity is constructed directly with that
     * address instead of being started.
     */
    private void printerOps(final InvoceModel invoice){
        String last_address;
        switch (Common.printer){
            case 0:
                last_address = sessionManager.GetValue("mini_last_success_address");
                break;
            case 1:
            case 3:
                last_address = sessionManager.GetValue("label_last_success_address");
                break;
            case 2:
            default:
                last_address = sessionManager.GetValue("tsc_last_success_address");
                break;
        }

        if(!last_address.equals("")){
            new BluetoothActivity(last_address,invoice,activity);
        }else{
            Intent intent = new Intent(activity, BluetoothActivity.class);
            intent.putExtra("invoice", Common.gson.toJson(invoice));
            activity.startActivity(intent);
        }
    }

    /**
     * A non-cancellable information dialog that only its single button dismisses.
     */
    private void openInformationDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(resources.getString(R.string.order_detail_question_title));
        builder.setMessage(resources.getString(R.string.order_detail_question_msg));
        builder.setPositiveButton(resources.getString(R.string.order_detail_question_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Asks for confirmation first. "Yes" starts the loading indicator and then needs a logged-in
     * user; without one it sends the user to login instead of making the request.
     */
    private void openCheckDeliveryDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(resources.getString(R.string.send_order_claim_title));
        builder.setMessage(resources.getString(R.string.send_order_claim_msg));
        builder.setPositiveButton(resources.getString(R.string.send_order_claim_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Common.startLoading(activity.getSupportFragmentManager());
                if(Common.user != null && !Common.user.userid.equals("")){
                    Common.restService.checkDelivery(Common.user.userid,detail.orderid).enqueue(new Callback<CheckDeliveryResponse>() {
                        @Override
                        public void onResponse(Call<CheckDeliveryResponse> call, final Response<CheckDeliveryResponse> response) {
                            String title;
                            // Result 0 clears the three cached "all_order" session values and sets
                            // RatedProcessFragment.isChanged. Any other result, or a null body,
                            // only changes the title.
                            if(response.body() != null && response.body().result == 0){
                                sessionManager.SetValue("all_order_2","");
                                sessionManager.SetValue("all_order_bar_position","");
                                sessionManager.SetValue("all_order_6","");
                                RatedProcessFragment.isChanged = true;
                                title = "İşlem başarılı!";
                            }else{
                                title = "İşlem başarısız";
                            }
                            // The server message is shown when there is a body, and an empty
                            // message otherwise.
                            new AlertDialog.Builder(activity)
                                    .setTitle(title)
                                    .setMessage(response.body() != null ? response.body().message : "")
                                    .setCancelable(false)
                                    .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Only a successful check closes this screen.
                                            if(response.body() != null && response.body().result == 0){
                                                activity.onBackPressed();
                                            }
                                        }
                                    }).show();
                            // Loading stops right after the result dialog is shown, without
                            // waiting for the user to press OK.
                            Common.stopLoading();
                        }

                        @Override
                        public void onFailure(Call<CheckDeliveryResponse> call, Throwable t) {
                            if(t.getMessage() != null){
                                Functions.showErrorMessage(activity, t.getMessage());// Retrofit Hatası
                            }
                            Common.stopLoading();
                        }
                    });
                }else{
                    Functions.errorGoLogin(activity);
                }
            }
        });
        builder.setNegativeButton(resources.getString(R.string.send_order_claim_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Stores a processed copy of the photo under the internal files folder, in
     * <app_name>/OrderImage/. The name is the order id, an underscore and the temp file name.
     * Example: orderid "123" and temp file "photo456.jpg" give "123_photo456.jpg". Nothing happens
     * without an order id.
     */
    private void sendImage(String currentImageFilePath){
        if(detail != null && detail.orderid != null){
            String path = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + activity.getResources().getString(R.string.app_name) + File.separator + "OrderImage" + File.separator;
            File file = new File(path);
            // Creates the whole folder chain the first time.
            if(!file.exists()) {
                file.mkdirs();
            }
            try {
                File takePicturePath = new File(currentImageFilePath);
                if(takePicturePath.exists()) {
                    // If decoding or writing throws, the outer catch logs it and the delete below
                    // is skipped, so the temp file stays.
                    Bitmap myBitmap = BitmapFactory.decodeFile(currentImageFilePath);
                    try (FileOutputStream out = new FileOutputStream(new File(path,detail.orderid + "_" + takePicturePath.getName()))) {
                        Matrix matrix = new Matrix();
                        // Turns the image a quarter turn, which swaps its width and height: a
                        // 4000x3000 photo becomes 3000x4000.
                        matrix.postRotate(90);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0,myBitmap.getWidth(),myBitmap.getHeight(), matrix, true);
                        // Quality 30 out of 100 gives a much smaller file at the cost of detail.
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
                    }
                    // Runs only after a complete write, since any exception above jumps past it.
                    takePicturePath.delete();
                }
            } catch (Exception e) {
                Log.i(OrderDetailActivity.this.getClass().getSimpleName(),e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful result for the camera request code while a capture path is
        // set; cancelled or other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 59000 && currentImageFilePath != null) {
            sendImage(currentImageFilePath);
        }
    }
}
