/*
 * Collects a new customer's name, phone, address, city, district, neighborhood and an optional
 * sub-company, and sends them to the server to create the customer. Three chained requests fill
 * the address pickers: getCitys fills citySpin, whose selection listener calls getDistrict, whose
 * list fills districtSpin, whose selection listener calls getNeighborhood, which ends in
 * getNeighborhoodData. The loading overlay started in onCreate stays up until that chain finishes
 * or one of its steps fails. The list fields and the selected indexes are shared between these
 * loaders and the submit handler, which reads them as positions into whichever lists are loaded at
 * that moment. Common.user, read from the session when it is missing, supplies the user id for
 * every request except the neighborhood one.
 */
package com.quaralia.halipratik.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.adapter.AutoCompleteAddressAdapter;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.fragment.CustomerPhoneEditText;
import com.quaralia.halipratik.interfaces.SpeechRecognizerListener;
import com.quaralia.halipratik.models.City;
import com.quaralia.halipratik.models.CityResponse;
import com.quaralia.halipratik.models.Company;
import com.quaralia.halipratik.models.CompanyResponse;
import com.quaralia.halipratik.models.CreateCustomerResponse;
import com.quaralia.halipratik.models.Customer;
import com.quaralia.halipratik.models.District;
import com.quaralia.halipratik.models.DistrictResponse;
import com.quaralia.halipratik.models.User;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateCustomerActivity extends AppCompatActivity {

    /**
     * Holds this instance so the anonymous listeners and Retrofit callbacks can use it as their
     * Context without having to write CreateCustomerActivity.this.
     */
    private CreateCustomerActivity activity;
    private EditText nameSurnameEdit,addressInformationEdit;
    private TextView nameSurnameLB,phoneNumberLB,addressInformationLB;
    /**
     * This is assigned further down in onCreate than the name field's focus listener that reads
     * it, so it is already set by the time any focus event arrives.
     */
    private CustomerPhoneEditText phoneNumberEdit;
    /**
     * The names shown in the neighborhood autocomplete, in the same order as neighborhoodInfo.
     */
    private List<String> neighborhoodNames;
    /**
     * A second copy of the neighborhood names that is never handed to the adapter. The submit's
     * index lookup therefore does not depend on whatever list the adapter keeps or filters.
     */
    private List<String> neighborhoodNamesRealList;
    private AutoCompleteAddressAdapter adapter;
    /**
     * A single recognizer is shared by both mic buttons. Each press gives it a new listener bound
     * to its own field, so results go into the field whose button was pressed.
     */
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;
    private ImageButton nameSurnameMicBtn,addressInformationMicBtn;
    private Spinner citySpin, districtSpin;
    private Spinner companySpin;
    private LinearLayout llSubCompany;
    /**
     * Position 0 holds the main-company row that updateCompany inserts, and position i holds
     * subCompanyList.get(i - 1).
     */
    private List<String> subCompanyNames;
    private List<Company> subCompanyList;
    private List<City> cityInfo;
    private List<String> cityNames;
    /**
     * An index into cityInfo that follows the city spinner position, because cityNames is built in
     * the same order as cityInfo.
     */
    private int citySelected = 0;
    /**
     * A firm id rather than an index. It is -1 for the main company or when no sub-company list
     * has been loaded, and it is passed to createCustomer unchanged.
     */
    private int subCompanySelected = -1;
    private List<District> districtInfo;
    private List<String> districtNames;
    /**
     * An index into districtInfo that follows the district spinner position.
     */
    private int districtSelected = 0;
    /**
     * Neighborhoods come back in the same District model and DistrictResponse wrapper as
     * districts; only the adi and id fields of each entry are read here.
     */
    private List<District> neighborhoodInfo;
    private Spinner neighborhoodSpin;
    private AutoCompleteTextView neighborhoodAuto;
    private ImageView neighborhoodMore;
    /**
     * This is an index into neighborhoodInfo. 0 means no neighborhood has been chosen since the last
     * list was loaded.
     */
    private int neighborhoodSelected = 0;
    /**
     * The button's enabled state is shared by two paths. Any loader that gets an empty list
     * disables it, a non-empty list enables it again, and the submit handler disables it for as
     * long as a request is in flight.
     */
    private FloatingActionButton createCustomerBtn;
    private SessionManager sessionManager;
    /**
     * The optional phone number passed in under the "phone" extra; it stays null when the extra is
     * absent.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_customer);
        activity = this;

        sessionManager = new SessionManager(this);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            phone = extras.getString("phone");
        }

        // This overlay is normally stopped at the end of getNeighborhoodData, or earlier by any
        // loader that gets a null body, a failure or an empty list.
        Common.startLoading(activity.getSupportFragmentManager());

        getSupportActionBar().setTitle(getResources().getString(R.string.add_customer_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kısa ekranlarda klavye açılınca pencere yeniden boyutlanır.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The test is strict, so a screen exactly 1920 pixels tall keeps the default mode, while a
        // 1280-pixel-tall screen switches to resize.
        if(metrics.heightPixels < 1920){
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        nameSurnameLB = findViewById(R.id.nameSurnameLB);
        phoneNumberLB = findViewById(R.id.phoneNumberLB);
        addressInformationLB = findViewById(R.id.addressInformationLB);
        nameSurnameEdit = findViewById(R.id.nameSurnameEdit);
        neighborhoodAuto=findViewById(R.id.neighborhoodAuto);
        neighborhoodMore = findViewById(R.id.neighborhoodMore);


        // Blocks emoji from being typed or pasted into the name, which is later sent to the server
        // as plain text.
        nameSurnameEdit.setFilters(new InputFilter[] {Functions.EMOJI_FILTER});

        // The field's label sits above it while the field is focused or holds text, and the other
        // empty fields show their hint instead. hasFocus is not read, so these steps run again
        // when the field loses focus.
        nameSurnameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only empty fields fall back to showing their hint; a field that already holds
                // text keeps its label.
                if(phoneNumberEdit.getText().toString().equals("")){
                    phoneNumberLB.setText("");
                    phoneNumberEdit.setHint(getResources().getString(R.string.phone_number));
                }
                if(addressInformationEdit.getText().toString().equals("")){
                    addressInformationLB.setText("");
                    addressInformationEdit.setHint(getResources().getString(R.string.address_information));
                }
                nameSurnameLB.setText(getResources().getString(R.string.name_suraname));
                nameSurnameEdit.setHint("");
            }
        });

        phoneNumberEdit = findViewById(R.id.phoneNumberEdit);
        phoneNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(nameSurnameEdit.getText().toString().equals("")){
                    nameSurnameLB.setText("");
                    nameSurnameEdit.setHint(getResources().getString(R.string.name_suraname));
                }
                if(addressInformationEdit.getText().toString().equals("")){
                    addressInformationLB.setText("");
                    addressInformationEdit.setHint(getResources().getString(R.string.address_information));
                }
                phoneNumberLB.setText(getResources().getString(R.string.phone_number));
                phoneNumberEdit.setHint("");
            }
        });

        // A prefilled number that contains "+9" has its first two characters cut off. For example,
        // "+905321234567" (13 characters) becomes "05321234567" (11 characters), which then passes
        // the submit's length check.
        if(phone != null && !phone.equals("")){
            if(phone.contains("+9")){
                phone = phone.substring(2);
            }
            phoneNumberEdit.setText(phone);
        }

        // Assigned after the focus listeners for the name and phone fields, which read it; they
        // only run later, on focus events.
        addressInformationEdit = findViewById(R.id.addressInformationEdit);
        addressInformationEdit.setFilters(new InputFilter[] {Functions.EMOJI_FILTER});
        addressInformationEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(nameSurnameEdit.getText().toString().equals("")){
                    nameSurnameLB.setText("");
                    nameSurnameEdit.setHint(getResources().getString(R.string.name_suraname));
                }
                if(phoneNumberEdit.getText().toString().equals("")){
                    phoneNumberLB.setText("");
                    phoneNumberEdit.setHint(getResources().getString(R.string.phone_number));
                }
                addressInformationLB.setText(getResources().getString(R.string.address_information));
                addressInformationEdit.setHint("");
            }
        });

        nameSurnameMicBtn = findViewById(R.id.nameSurnameMicBtn);
        // The button works as press-to-talk: ACTION_DOWN starts listening and ACTION_UP stops it.
        // All other actions are ignored. Returning false lets the button go on with its usual
        // touch handling.
        nameSurnameMicBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // The keyboard is hidden so it does not cover the field while the spoken
                        // text arrives.
                        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(nameSurnameEdit.getWindowToken(), 0);

                        nameSurnameEdit.setHint("Dinliyorum...");
                        // Clearing the text first makes the recognized words replace the old value
                        // rather than mix with it.
                        nameSurnameEdit.setText("");
                        mSpeechRecognizer.setRecognitionListener(new SpeechRecognizerListener(nameSurnameEdit));
                        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                        break;
                    case MotionEvent.ACTION_UP:
                        mSpeechRecognizer.stopListening();
                        nameSurnameEdit.setHint(getResources().getString(R.string.name_suraname));
                        break;
                }
                return false;
            }
        });

        addressInformationMicBtn = findViewById(R.id.addressInformationMicBtn);
        // Works the same way as the name mic: press to start listening into the address field,
        // release to stop and restore the address hint.
        addressInformationMicBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(addressInformationEdit.getWindowToken(), 0);

                        addressInformationEdit.setHint("Dinliyorum...");
                        addressInformationEdit.setText("");
                        mSpeechRecognizer.setRecognitionListener(new SpeechRecognizerListener(addressInformationEdit));
                        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                        break;
                    case MotionEvent.ACTION_UP:
                        mSpeechRecognizer.stopListening();
                        addressInformationEdit.setHint(getResources().getString(R.string.address_information));
                        break;
                }
                return false;
            }
        });

        citySpin = findViewById(R.id.citySpin);
        companySpin = findViewById(R.id.companySpin);
        llSubCompany = findViewById(R.id.llSubCompany);

        citySpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // cityInfo stays null until the city response arrives, so a selection event before
                // then is ignored. Each accepted selection, including the first one after the
                // adapter is set, requests that city's districts.
                if(cityInfo != null && !cityInfo.isEmpty()){
                    citySelected = position;
                    getDistrict(cityInfo.get(position).id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        companySpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("logo", "comapny spin seçildi");
                // With no sub-company list, subCompanySelected is left as it is, which is -1
                // unless a list was loaded earlier.
                if(subCompanyList != null && !subCompanyList.isEmpty()){
                    if(position != 0){ // 0 - ana firmayı temsil ediyor
                        Log.e("logo", "position: "+position);
                        // The spinner has one extra row at the top, so position 2 maps to
                        // subCompanyList.get(1), the second sub-company, and its firm id is
                        // stored.
                        subCompanySelected = subCompanyList.get(position-1).getFirmID();
                        Log.e("logo", "selected firma id: "+ subCompanyList.get(position-1).getFirmID());
                    }else {
                        Log.e("logo", "subCompanySelected == -1");
                        subCompanySelected = -1;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        districtSpin = findViewById(R.id.districtSpin);
        districtSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each district selection reloads the neighborhoods. getNeighborhoodData then
                // clears the typed neighborhood and resets neighborhoodSelected to 0.
                if(districtInfo != null && !districtInfo.isEmpty()){
                    districtSelected = position;
                    getNeighborhood(districtInfo.get(position).id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        createCustomerBtn = findViewById(R.id.createCustomerBtn);
        createCustomerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled right away so a second tap cannot send a duplicate request. Each
                // validation failure below turns it back on before returning.
                createCustomerBtn.setEnabled(false);
                String nameSurname, phoneNumber, addressInformation;

                nameSurname = nameSurnameEdit.getText().toString();
                phoneNumber = phoneNumberEdit.getText().toString();
                addressInformation = addressInformationEdit.getText().toString();

                // One builder is shared by all the checks, and each failing check returns at once,
                // so only the first problem found is shown.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);

                if(nameSurname == null || nameSurname.equals("")){
                    builder.setMessage(getResources().getString(R.string.not_name_suraname)).create().show();
                    createCustomerBtn.setEnabled(true);
                    return;
                }
                if(!(phoneNumber != null && !phoneNumber.equals(""))){
                    builder.setMessage(getResources().getString(R.string.not_phone_number)).create().show();
                    createCustomerBtn.setEnabled(true);
                    return;
                }
                // Counts every character of the field text. For example, "05321234567" (11
                // characters) passes and "5321234567" (10 characters) is rejected.
                if(!(phoneNumber != null && phoneNumber.length() >= 11)){
                    builder.setMessage(getResources().getString(R.string.phone_number_not_11_short)).create().show();
                    createCustomerBtn.setEnabled(true);
                    return;
                }
                // The neighborhood counts as chosen only when an entry was picked from the
                // suggestions and the trimmed text still matches that entry's trimmed name. Typing
                // a name without picking it, or editing the text after picking, leaves them
                // different and shows the message.
                String neighborhoodName = neighborhoodAuto.getText().toString().trim();
                if(!(neighborhoodSelected != 0 && !neighborhoodName.isEmpty() && neighborhoodInfo.get(neighborhoodSelected).adi.trim().equals(neighborhoodName))){
                    builder.setMessage(getResources().getString(R.string.please_neighborhood_selected)).create().show();
                    createCustomerBtn.setEnabled(true);
                    return;
                }
                if(!(addressInformation != null && !addressInformation.equals(""))){
                    builder.setMessage(getResources().getString(R.string.not_address_information)).create().show();
                    createCustomerBtn.setEnabled(true);
                    return;
                }
                // The overlay goes up before the user check, ahead of the request it covers.
                Common.startLoading(activity.getSupportFragmentManager());
                // The user is restored from the session's "user" JSON when it is not held in
                // memory. An empty stored value means there is no session, so the screen goes to
                // login.
                if(Common.user == null){
                    String userJson = sessionManager.GetValue("user");
                    if(userJson.equals("")){
                        Functions.errorGoLogin(activity);
                        return;
                    }
                    else Common.user = Common.gson.fromJson(userJson, User.class);
                }
                // Checked again after parsing, because the stored JSON may give a user without a
                // usable userid.
                if(Common.user == null || Common.user.userid == null || Common.user.userid.equals("")){
                    Functions.errorGoLogin(activity);
                    return;
                }

                // citySelected, districtSelected and neighborhoodSelected are positions in cityInfo,
                // districtInfo and neighborhoodInfo. They must come from the lists that are loaded now,
                // or the ids sent will not match the names on screen.
                Common.restService.createCustomer(Common.user.userid,
                        nameSurname,
                        phoneNumber,
                        addressInformation,
                        cityInfo.get(citySelected).id,
                        districtInfo.get(districtSelected).id,
                        neighborhoodInfo.get(neighborhoodSelected).id,subCompanySelected).
                        enqueue(new Callback<CreateCustomerResponse>() {
                            @Override
                            public void onResponse(Call<CreateCustomerResponse> call, Response<CreateCustomerResponse> response) {
                                // A null body, which Retrofit gives for non-2xx responses,
                                // re-enables the button and drops the overlay so the user can try
                                // again.
                                if(response.body() != null){
                                    CreateCustomerResponse ccr = response.body();

                                    // The server's message is shown whether or not a customer was
                                    // created.
                                    if(ccr.message != null) Toast.makeText(activity, ccr.message, Toast.LENGTH_SHORT).show();
                                    // The customer counts as created only if the id is non-null,
                                    // non-empty and not the literal text "null".
                                    if(ccr.cusid != null && !ccr.cusid.equals("") && !ccr.cusid.equals("null")){
                                        Customer customer = new Customer();
                                        customer.customerid = ccr.cusid;
                                        // These values are read again from the fields when the
                                        // response arrives, not taken from the values checked
                                        // before sending.
                                        customer.telno = phoneNumberEdit.getText().toString();
                                        customer.adres = addressInformationEdit.getText().toString();
                                        customer.musadi = nameSurnameEdit.getText().toString();
                                        // The dialog cannot be cancelled, so the user must choose
                                        // Yes or No, and both close this screen with
                                        // onBackPressed. Yes first starts CreateOrderActivity with
                                        // the customer as JSON in the "customer" extra.
                                        new AlertDialog.Builder(activity).
                                                setMessage("Yeni Sipariş Oluşturulsun mu?").
                                                setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();

                                                        Intent intent = new Intent(CreateCustomerActivity.this, CreateOrderActivity.class);
                                                        intent.putExtra("customer", Common.gson.toJson(customer));
                                                        startActivity(intent);

                                                        activity.onBackPressed();
                                                    }
                                                }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                activity.onBackPressed();
                                            }
                                        }).setCancelable(false).create().show();
                                    }
                                    else {
                                        // Without a customer id no dialog is shown, so the button
                                        // is re-enabled for another try.
                                        if(createCustomerBtn != null)
                                        createCustomerBtn.setEnabled(true);
                                    }
                                    // Reached on both branches above. The overlay comes down while
                                    // the Yes/No dialog, if any, stays open.
                                    Common.stopLoading();
                                }
                                else {
                                    if(createCustomerBtn != null)
                                    createCustomerBtn.setEnabled(true);
                                    Common.stopLoading();
                                }
                            }

                            @Override
                            public void onFailure(Call<CreateCustomerResponse> call, Throwable t) {
                                // A transport failure re-enables the button, shows the exception
                                // message when it has one, and drops the overlay.
                                if(createCustomerBtn != null)
                                createCustomerBtn.setEnabled(true);
                                if(t.getMessage() != null){
                                    Functions.showErrorMessage(activity, t.getMessage());
                                }
                                Common.stopLoading();
                            }
                        });
            }
        });

        // Created after the mic listeners are registered, but still within onCreate, so it exists
        // before any touch can reach them.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Free-form recognition with the Turkish locale tag, so dictated names and addresses come
        // back as Turkish text.
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "tr_TR");

        // After a process restore no user is held in memory; it is read back from the session, as
        // the submit does.
        if(Common.user == null) Common.user = Common.gson.fromJson(sessionManager.GetValue("user"), User.class);
        // Both requests are sent at once and do not wait for each other. Only the city chain stops
        // the overlay, and the company result just shows or hides the sub-company row.
        getCompany();
        getCitys();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like back and closes this screen.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only when a user id is present. A failure or a null body is ignored, which leaves the
     * sub-company row and subCompanySelected as they were.
     */
    private void getCompany() {
        if (Common.user != null && Common.user.userid != null && !Common.user.userid.equals("")) {
                Log.e("logo","userid: "+Common.user.userid);
                Common.restService.getSubCompany(Common.user.userid).enqueue(new Callback<CompanyResponse>() {
                    @Override
                    public void onResponse(Call<CompanyResponse> call, Response<CompanyResponse> response) {
                        if (response.body() != null) {
                            subCompanyList = response.body().getCompanyList();
                            updateCompany();
                        }
                    }

                    @Override
                    public void onFailure(Call<CompanyResponse> call, Throwable t) {
                    }
                });

        }
    }

    /**
     * Cities load only when a user id is present, otherwise this goes to login. A failed request
     * leaves the city list empty, so the district and neighborhood steps never start; its error is
     * shown and the overlay is stopped.
     */
    private void getCitys(){
        if(Common.user != null && Common.user.userid != null && !Common.user.userid.equals("")){
            Common.restService.getCity(Common.user.userid).
                    enqueue(new Callback<CityResponse>() {
                        @Override
                        public void onResponse(Call<CityResponse> call, Response<CityResponse> response) {
                            // A non-null body fills the city spinner. A null body only drops the
                            // overlay, leaving the spinner empty so no district request is made.
                            if(response.body() != null){
                                cityInfo = response.body().info;
                                updateCity();
                            }
                            else Common.stopLoading();
                        }

                        @Override
                        public void onFailure(Call<CityResponse> call, Throwable t) {
                            if(t.getMessage() != null){
                                Functions.showErrorMessage(activity, t.getMessage());
                            }
                            Common.stopLoading();
                        }
                    });
        }
        else Functions.errorGoLogin(activity);
    }

    /**
     * Builds the sub-company spinner or hides its row. The main-company entry is inserted at
     * position 0 after the loop, which moves every firm up by one; this is what the listener's
     * position - 1 undoes. For example, firms [A, B] give ["Ana Firma", A, B].
     */
    private void updateCompany() {
        subCompanyNames = new ArrayList<>();
        // subCompanyNames is reset before this check, so an empty result hides the row and leaves
        // no stale names behind.
        if(subCompanyList == null || subCompanyList.isEmpty()) {
            llSubCompany.setVisibility(View.GONE);
            return;
        }
        for(int i = 0; i < subCompanyList.size(); i++){
            subCompanyNames.add(subCompanyList.get(i).getFirmName());
        }
        subCompanyNames.add(0,"Ana Firma");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, subCompanyNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        companySpin.setAdapter(dataAdapter);
        // Selecting row 0 leads the listener to set subCompanySelected to -1, so the main company
        // is the default.
        companySpin.setSelection(0);
        llSubCompany.setVisibility(View.VISIBLE);
    }

    /**
     * With no cities the overlay is stopped and submit is disabled, since the address chain cannot
     * go on. Otherwise submit is enabled and the spinner is filled, and its first selection starts
     * the district request while the overlay stays up.
     */
    private void updateCity(){
        cityNames = new ArrayList<>();
        if(cityInfo == null || cityInfo.isEmpty()) {
            Common.stopLoading();
            Toast.makeText(activity, "İL bilgisi sistemden çekilemedi.", Toast.LENGTH_SHORT).show();
            if(createCustomerBtn != null)
                createCustomerBtn.setEnabled(false);
            return;
        }
        if(createCustomerBtn != null)
            createCustomerBtn.setEnabled(true);
        for(int i = 0; i < cityInfo.size(); i++){
            cityNames.add(cityInfo.get(i).adi);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, cityNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpin.setAdapter(dataAdapter);
        // Selecting position 0 on the new adapter is what fires citySpin's listener, which moves
        // the chain on to getDistrict.
        citySpin.setSelection(0);
    }

    /**
     * Needs Common.user to be non-null for its userid, but does not check that the id is non-empty
     * the way getCitys does.
     */
    private void getDistrict(int cityId){
        if(Common.user != null){
            Common.restService.getDistrict(cityId, Common.user.userid).
                    enqueue(new Callback<DistrictResponse>() {
                        @Override
                        public void onResponse(Call<DistrictResponse> call, Response<DistrictResponse> response) {
                            // Replaces districtInfo as a whole, so districtSelected is an index
                            // into this new list once the spinner selects on it.
                            if(response.body() != null){
                                districtInfo = response.body().info;
                                updateDistrict();
                            }
                            else Common.stopLoading();
                        }

                        @Override
                        public void onFailure(Call<DistrictResponse> call, Throwable t) {
                            if(t.getMessage() != null){
                                Functions.showErrorMessage(activity, t.getMessage());
                            }
                            Common.stopLoading();
                        }
                    });
        }
        else Functions.errorGoLogin(activity);
    }

    /**
     * Works like updateCity for districts. Its position-0 selection fires districtSpin's listener,
     * which requests the neighborhoods for the first district.
     */
    private void updateDistrict(){
        districtNames = new ArrayList<>();
        if(districtInfo == null || districtInfo.isEmpty()) {
            Common.stopLoading();
            Toast.makeText(activity, "İLÇE bilgisi sistemden çekilemedi.", Toast.LENGTH_SHORT).show();
            if(createCustomerBtn != null)
                createCustomerBtn.setEnabled(false);
            return;
        }
        if(createCustomerBtn != null)
            createCustomerBtn.setEnabled(true);

        for(int i = 0; i < districtInfo.size(); i++){
            districtNames.add(districtInfo.get(i).adi);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, districtNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if(districtSpin != null){
            districtSpin.setAdapter(dataAdapter);
            districtSpin.setSelection(0);
        }
    }

    /**
     * Sends only the district id, with no user check. Both outcomes end the loading: a body leads
     * to getNeighborhoodData, which stops the overlay itself, and everything else stops it here.
     */
    private void getNeighborhood(int districtID){
        Common.restService.getNeighboorhood(districtID).
                enqueue(new Callback<DistrictResponse>() {
                    @Override
                    public void onResponse(Call<DistrictResponse> call, Response<DistrictResponse> response) {
                        if(response.body() != null){
                            neighborhoodInfo = response.body().info;
                            getNeighborhoodData();
                        }
                        else Common.stopLoading();
                    }

                    @Override
                    public void onFailure(Call<DistrictResponse> call, Throwable t) {
                        if(t.getMessage() != null){
                            Functions.showErrorMessage(activity, t.getMessage());
                        }
                        Common.stopLoading();
                    }
                });
    }

    /**
     * Fills neighborhoodSpin from neighborhoodInfo. With an empty list it shows a message, disables the
     * submit button and stops the loading overlay.
     */
    private void updateNeighborhood(){
        neighborhoodNames = new ArrayList<>();
        if(neighborhoodInfo == null || neighborhoodInfo.isEmpty()) {
            Toast.makeText(activity, "MAHALLE bilgisi sistemden çekilemedi.", Toast.LENGTH_SHORT).show();
            if(createCustomerBtn != null)
                createCustomerBtn.setEnabled(false);

            Common.stopLoading();
            return;
        }
        if(createCustomerBtn != null)
            createCustomerBtn.setEnabled(true);

        for(int i = 0; i < neighborhoodInfo.size(); i++){
            neighborhoodNames.add(neighborhoodInfo.get(i).adi);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, neighborhoodNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if(neighborhoodSpin != null){
            neighborhoodSpin.setAdapter(dataAdapter);
            neighborhoodSpin.setSelection(0);
        }
        Common.stopLoading();
    }

    /**
     * Resets the selection and the typed text before anything else, so a neighborhood picked under
     * a previous district cannot stay selected after the list is replaced.
     */
    private void getNeighborhoodData(){

            neighborhoodSelected = 0;
            neighborhoodAuto.setText("");

            neighborhoodNames = new ArrayList<>();
            neighborhoodNamesRealList = new ArrayList<>();
            // An empty list ends the load chain here: the overlay is stopped and submit is
            // disabled until a district with neighborhoods is picked.
            if(neighborhoodInfo == null || neighborhoodInfo.isEmpty()) {
                Toast.makeText(activity, "MAHALLE bilgisi sistemden çekilemedi.", Toast.LENGTH_SHORT).show();
                if(createCustomerBtn != null)
                    createCustomerBtn.setEnabled(false);

                Common.stopLoading();
                return;
            }
            if(createCustomerBtn != null)
                createCustomerBtn.setEnabled(true);

            // Both lists start out with the same names in the same order as neighborhoodInfo. That is
            // why an index into neighborhoodNamesRealList is also an index into neighborhoodInfo.
            for(int i = 0; i < neighborhoodInfo.size(); i++){
                neighborhoodNames.add(neighborhoodInfo.get(i).adi);
                neighborhoodNamesRealList.add(neighborhoodInfo.get(i).adi);
            }

            // A new adapter and new listeners are installed on every call, replacing those left by
            // the previous district.
            adapter = new AutoCompleteAddressAdapter(activity, neighborhoodNames);
            neighborhoodAuto.setAdapter(adapter);
            neighborhoodAuto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    String name = adapter.getItem(position);
                    // The adapter position refers to the suggestion list the adapter shows, not to
                    // neighborhoodInfo. The chosen name is looked up in the separate full list to get
                    // the index that the submit uses. With duplicate names the first match wins. A
                    // name that is not in the list gives -1.
                    neighborhoodSelected = neighborhoodNamesRealList.indexOf(name);
                }
            });
            neighborhoodMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow button opens the full list only when there are names to show.
                    if(neighborhoodNames != null && !neighborhoodNames.isEmpty()){
                        neighborhoodAuto.showDropDown();
                    }
                }
            });
            // Any touch on the field opens the suggestion list. Returning false lets the touch
            // also reach the field, so it still takes focus and places the cursor.
            neighborhoodAuto.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    neighborhoodAuto.showDropDown();
                    return false;
                }
            });

            // The normal end of the startup chain, where the overlay started in onCreate is taken
            // down.
            Common.stopLoading();
    }

}
