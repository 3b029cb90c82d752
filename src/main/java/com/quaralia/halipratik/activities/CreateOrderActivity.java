/*
 * Order-creation screen for one customer, who arrives as JSON in the "customer" extra. onCreate
 * shows the customer's name and phone, sets up a comment counter, two date buttons and a terminal
 * spinner, and then setPostList fills the spinner from the TinyDB list "terminalObject", or from
 * the server through getTerminals when that cache is empty. Button clicks go through onClick to
 * the date pickers or to saveOrder, which checks the chosen terminal and the user and customer
 * ids. It then sends createNewOrder with the dates, comment, terminal and the last part of the app
 * version, and on success offers to open the order detail screen. Common.user, Common.restService
 * and PosList.terminalList are static state shared with other screens, and the loading indicator
 * that saveOrder starts is stopped on each of its exit paths.
 */
package com.quaralia.halipratik.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.helpers.TinyDB;
import com.quaralia.halipratik.interfaces.TextChangeListener;
import com.quaralia.halipratik.models.CreateOrderResponse;
import com.quaralia.halipratik.models.Customer;
import com.quaralia.halipratik.models.PosList;
import com.quaralia.halipratik.models.User;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The three buttons share this activity as their click listener, and onClick tells them apart by
 * view id.
 */
public class CreateOrderActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView nameSurnameView, phoneNumberView, commentInputCountView;
    private EditText commentEdit;

    private Button receiverDateBtn;
    private Button deliveryDateBtn;
    private FloatingActionButton saveBtn;
    private Spinner  posSpin;
    /**
     * receiverCalendar supplies the receive date first shown on its button. deliveryCalendar is
     * moved four days ahead in onCreate.
     */
    private Calendar receiverCalendar, deliveryCalendar;
    private TinyDB tinydb;
    /**
     * Holds this activity so the anonymous callbacks below can use it as their Context.
     */
    private CreateOrderActivity activity;
    private Customer customer;
    private List<String> posList;
    private TextView postIdView;
    /**
     * Text of the spinner item last chosen. It stays null until the spinner reports a selection,
     * and saveOrder refuses to send while it is null or empty.
     */
    private String selectedTerminal;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);
        tinydb = new TinyDB(this);
        sessionManager=new SessionManager(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(this.getResources().getString(R.string.orders_create_title));
        activity = this;
        Bundle bundle = getIntent().getExtras();
        // With no extras, onCreate stops here before any view is bound or any listener is set.
        if (bundle == null) {
            return;

        }
        String customerStr = bundle.getString("customer");
        // The literal "null" is rejected as well, because Gson writes a null object as that
        // string.
        if (customerStr == null || customerStr.equals("") || customerStr.equals("null")) {
            onBackPressed();
            return;
        }
        customer = Common.gson.fromJson(customerStr, Customer.class);

        receiverCalendar = Calendar.getInstance();
        deliveryCalendar = Calendar.getInstance();
        deliveryCalendar.add(Calendar.DATE, 4);

        nameSurnameView = findViewById(R.id.nameSurnameView);
        nameSurnameView.setText(customer.musadi);
        phoneNumberView = findViewById(R.id.phoneNumberView);
        phoneNumberView.setText(customer.telno);
        commentInputCountView = findViewById(R.id.commentInputCountView);
        commentEdit = findViewById(R.id.commentEdit);
        // setFilters replaces the field's whole filter array with this single filter.
        commentEdit.setFilters(new InputFilter[]{Functions.EMOJI_FILTER});
        commentEdit.addTextChangedListener(new TextChangeListener() {
            @Override
            public void textChanged() {
                if (commentInputCountView != null)
                    commentInputCountView.setText(commentEdit.getText().length() + "/200");
            }
        });

        posSpin =  findViewById(R.id.terminalsSpin);
        posSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner's displayed text is stored as-is, and it is this text that
                // createNewOrder receives as the terminal.
                selectedTerminal=posSpin.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        int receiveDay = receiverCalendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so month index 2 (March) is shown as 3. The text has no
        // zero padding, in the form day.month.year.
        int receiveMonth = receiverCalendar.get(Calendar.MONTH) + 1;
        int receiveYear = receiverCalendar.get(Calendar.YEAR);

        receiverDateBtn = findViewById(R.id.receiverDateBtn);
        receiverDateBtn.setOnClickListener(this);
        // This button text is later read back and sent as receiveDate, so it must keep the
        // day.month.year form.
        receiverDateBtn.setText(receiveDay + "." + receiveMonth + "." + receiveYear);

        int deliveryDay = deliveryCalendar.get(Calendar.DAY_OF_MONTH);
        int deliveryMonth = deliveryCalendar.get(Calendar.MONTH);
        int deliveryYear = deliveryCalendar.get(Calendar.YEAR);

        deliveryDateBtn = findViewById(R.id.deliveryDateBtn);
        // The delivery button keeps the text from its layout. saveOrder sends an empty delivery
        // date while that text equals the given_automatically string.
        deliveryDateBtn.setOnClickListener(this);

        saveBtn  = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
        // After a process restore no user is held in memory; it is read back from the session.
        if (Common.user == null) Common.user = Common.gson.fromJson(sessionManager.GetValue("user"), User.class);
        // Called after Common.user is restored because the terminal lookup and the preselection
        // read fields of the user.
        setPostList();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Rebuilds PosList.terminalList from the TinyDB list "terminalObject". An empty cache triggers
     * getTerminals, which fills the cache and calls back here when the list is not empty.
     */
    private void setPostList(){
        // A fresh list is built on every call, so the second pass that getTerminals triggers does
        // not add duplicate entries.
        PosList.terminalList=new ArrayList<>();
        ArrayList<String>  storedTerminals = tinydb.getListString("terminalObject");
        if (storedTerminals.size()>0) {
            for (String terminal : storedTerminals) {

                PosList.terminalList.add(terminal);
            }
            if (PosList.terminalList == null || PosList.terminalList.isEmpty()) {
                getTerminals();
            } else {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, PosList.terminalList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                posSpin.setAdapter(adapter);
                if (Common.user != null && Common.user.postId != null && !Common.user.postId.isEmpty()) {
                    // Preselects the terminal whose text exactly equals the user's postId.
                    posSpin.setSelection(PosList.terminalList.indexOf(Common.user.postId));
                }
                // Closes any loading indicator that is still shown once the spinner is filled.
                Common.stopLoading();
            }
        }else
            getTerminals();
    }
    /**
     * Fetches the terminal list for the userid, replaces the cached list with it, then runs
     * setPostList again, unless the server sent an empty list, which leaves the spinner empty.
     */
    private void getTerminals(){
        // The request is made only when Common.user.user is non-empty, while the userid is what
        // gets sent.
        if (!Common.user.user.equals("")) {
            Common.restService.postList2(Common.user.userid).enqueue(new Callback<PosList>() {
                @Override
                public void onResponse(Call<PosList> call, Response<PosList> response) {
                    // A null body leaves this list empty, so the cached terminals are cleared
                    // below.
                    List<String> posList = new ArrayList<>();
                    if (response.body() != null) {
                        posList = response.body().terminals;
                    }
                    ArrayList<String> storedTerminals = tinydb.getListString("terminalObject");
                    // The cache is emptied and rewritten so it holds exactly the latest server
                    // list.
                    storedTerminals.clear();
                    for (String terminal : posList) {
                        storedTerminals.add(terminal);
                    }
                    tinydb.putListString("terminalObject", storedTerminals);
                    // setPostList calls getTerminals whenever the cache is empty, so calling back
                    // on an empty list would loop. The guard ends the cycle and leaves the spinner
                    // empty.
                    if (!storedTerminals.isEmpty())
                        setPostList();
                }

                @Override
                public void onFailure(Call<PosList> call, Throwable t) {
                    if (t.getMessage() != null) {
                        Functions.showErrorMessage(CreateOrderActivity.this, t.getMessage());
                    }
                    // A failure shows its message and leaves the spinner empty.
                }
            });
        } else {
            Functions.errorGoLogin(this);
        }
    }

    /**
     * The picker always opens on today rather than on the date already on the button. Setting the
     * minimum to one second ago keeps today selectable while blocking past days. The picked date
     * is written back with month + 1.
     */
    private void receiverDate() {//Alıcı teslim tarihi

        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                receiverDateBtn.setText(dayOfMonth + "." + (month + 1) + "." + year);
            }
        },
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * Works like receiverDate. Picking a date replaces the placeholder text, so saveOrder then
     * sends that date instead of an empty one.
     */
    private void deliveryDate() {//Teslim tarihi,otomatik verilir ise boş olecak
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                deliveryDateBtn.setText(dayOfMonth + "." + (month + 1) + "." + year);
            }
        },
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();

    }

    /**
     * Without a selected terminal, saveOrder only shows a notice. Otherwise it disables save,
     * gathers the inputs, checks the ids, and sends the order. The button is enabled again only on
     * a server refusal or a failure.
     */
    private void saveOrder() {

        if (selectedTerminal==null ||selectedTerminal.isEmpty()){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setMessage("Lütfen Terminal Seçiniz!")
                    .setNegativeButton("Tamam", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // isFinishing is checked so no dialog is shown on an activity that is already closing.
            if (!isFinishing()) {
                AlertDialog alertDialog = builder.create();
                if (alertDialog != null) {
                    alertDialog.show();
                }
            }
            return;
        }
        // Disabled before the request so repeated taps cannot create duplicate orders.
        saveBtn.setEnabled(false);
        String receiveDate = receiverDateBtn.getText().toString();
        String deliveryDate = deliveryDateBtn.getText().toString();


        // When the delivery button still shows the automatic placeholder, an empty string is sent
        // as the delivery date.
        if (deliveryDate.equals(getString(R.string.given_automatically))) {
            deliveryDate = "";
        }

        String msg = commentEdit.getText().toString();
        String appVersion = "";
        // The version name is also stored in the session under "appVersion". If the package lookup
        // fails, appVersion stays "" and no suffix is sent.
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appVersion = pInfo.versionName;
            sessionManager.SetValue("appVersion",appVersion);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String versionSuffix="";
        // The suffix is the last dot-separated part; for example "1.4.27" gives "27". A version
        // without a dot gives "".
        if(appVersion!=null && !appVersion.isEmpty() && appVersion.contains(".")){
           String [] appVersions=appVersion.split("\\.");
            versionSuffix=appVersions[appVersions.length-1];

        }
        Common.startLoading(activity.getSupportFragmentManager());

        // The order needs a user with a postId and a customer with a customerid. Otherwise the
        // loading indicator started just above is closed before errorGoLogin runs.
        if(Common.user ==null || Common.user.postId == null || Common.user.postId.equals("") ||customer==null || customer.customerid == null || customer.customerid.equals("")){
            Common.stopLoading();
            Functions.errorGoLogin(activity);
            return;
        }

        Common.restService.createNewOrder(Common.user.userid, customer.customerid, receiveDate, deliveryDate, msg,
                selectedTerminal,versionSuffix).enqueue(new Callback<CreateOrderResponse>() {
            @Override
            public void onResponse(Call<CreateOrderResponse> call, Response<CreateOrderResponse> response) {

                // Success needs both a body and result 0. The dialog cannot be cancelled, so the
                // user must choose between its two buttons.
                if (response.body() != null && response.body().result == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setMessage("Siparişiniz oluşturuldu. Sipariş sepetine geçmek istiyor musunuz?")
                            .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The detail screen receives the customer fields and the new
                                    // orderid, and this screen is finished so back does not return
                                    // to the filled form.
                                    Intent intent = new Intent(CreateOrderActivity.this, OrderDetailContainerActivity.class);
                                    intent.putExtra("customerId", customer.customerid);
                                    intent.putExtra("customerName", customer.musadi);
                                    intent.putExtra("orderId", response.body().orderid);
                                    intent.putExtra("phoneNumber", customer.telno);
                                    intent.putExtra("mapLocation", customer.MapLocation);
                                    startActivity(intent);
                                    finish();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing "Hayır" leaves through the normal back handling.
                                    activity.onBackPressed();
                                    dialog.dismiss();
                                }
                            }).setCancelable(false);

                    if (!isFinishing()) {
                        AlertDialog alertDialog = builder.create();
                        if (alertDialog != null) {
                            alertDialog.show();
                        }
                    }
                    // These session values are reset after every successful order, even when the
                    // activity is finishing and no dialog appears.
                    sessionManager.SetValue("all_order_1","");
                    sessionManager.SetValue("all_order_6","");
                    sessionManager.SetValue("all_order_bar_position","");
                } else {
                    // A refused order shows the server's msg when a body exists and re-enables
                    // save, both only while the activity is not finishing.
                    if (!isFinishing()) {
                        if (response.body() != null) {
                            Toast.makeText(activity, response.body().msg, Toast.LENGTH_SHORT).show();
                        }
                        if(saveBtn!=null)
                            saveBtn.setEnabled(true);
                    }
                }
                // Placed after both branches, so the indicator closes whatever the response.
                Common.stopLoading();
            }
            @Override
            public void onFailure(Call<CreateOrderResponse> call, Throwable t) {
                Common.stopLoading();

                if(saveBtn!=null)
                    saveBtn.setEnabled(true);
                if (t.getMessage() != null) {
                    Functions.showErrorMessage(activity, t.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Routes each click by view id; ids other than the three buttons are ignored.
        int id = view.getId();
        if (id == R.id.receiverDateBtn) {
            receiverDate();
        } else if (id == R.id.deliveryDateBtn) {
            deliveryDate();
        } else if (id == R.id.saveBtn) {
            saveOrder();
        }
    }
}
