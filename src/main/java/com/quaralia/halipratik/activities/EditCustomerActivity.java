/*
 * Edits one customer, passed in as JSON under the "customer" extra, and saves it through
 * Common.restService.customerUpdate. Address data loads as a chain: the city list fills citySpin,
 * a city selection fetches districts, and a district selection fetches neighborhoods for the
 * auto-complete field. While firstData is true, each step preselects the customer's saved city,
 * district and neighborhood; once the first neighborhood load finishes, later loads select the
 * first entry and clear the neighborhood. Phone numbers are kept in phonesList and redrawn by
 * phoneUpdate. On save, unchanged name, address and phone list are sent as empty strings.
 */
package com.quaralia.halipratik.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.InputFilter;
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
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.adapter.AutoCompleteAddressAdapter;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.fragment.CustomerPhoneEditText;
import com.quaralia.halipratik.fragment.EditCustomerPhoneLine;
import com.quaralia.halipratik.interfaces.SpeechRecognizerListener;
import com.quaralia.halipratik.models.City;
import com.quaralia.halipratik.models.CityResponse;
import com.quaralia.halipratik.models.Customer;
import com.quaralia.halipratik.models.CustomerUpdateResponse;
import com.quaralia.halipratik.models.District;
import com.quaralia.halipratik.models.DistrictResponse;
import com.quaralia.halipratik.models.User;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditCustomerActivity extends AppCompatActivity {

    /**
     * Parsed once in onCreate. Its ilID, ilceID and mahalleID pick the initial selections, and its
     * telno, adres and musadi are compared on save to detect unchanged values.
     */
    private Customer customer;
    /**
     * Holds this activity so the anonymous listeners and callbacks below can use it as their
     * Context.
     */
    private EditCustomerActivity activity;
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;
    private CustomerPhoneEditText phoneNumberEdit;
    private ImageButton addPhoneBtn;
    private LinearLayout phoneList;
    private Spinner citySpin , districtSpin;
    private AutoCompleteTextView neighborhoodAuto;
    private AutoCompleteAddressAdapter adapter;
    private EditText nameSurnameEdit, addressInformationEdit;
    private TextView nameSurnameLB, phoneNumberLB, addressInformationLB;
    private ImageButton nameSurnameMicBtn, addressInformationMicBtn;
    private FloatingActionButton updateCustomerBtn;
    private NestedScrollView phoneScrollView;
    private ScrollView mainScrollView;
    /**
     * Spinner and list positions used as indexes into districtInfo, neighborhoodInfo and cityInfo.
     * The save check treats a neighborhoodSelected of 0 as no selection.
     */
    private int districtSelected = 0;
    private int neighborhoodSelected = 0;
    private int citySelected = 0;

    /**
     * phonesList is the working list of numbers the save builds from. neighborhoodNamesRealList
     * keeps the same order as neighborhoodInfo, so an index in one is an index in the other.
     */
    private List<String> cityNames, districtNames, neighborhoodNames, neighborhoodNamesRealList, phonesList;
    private List<City> cityInfo;
    private List<District> districtInfo, neighborhoodInfo;
    /**
     * Stays true until the first neighborhood list is shown. While it is true, the update methods
     * select the customer's saved values instead of position 0.
     */
    private boolean firstData = true;
    private ImageView neighborhoodMore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_customer);

        // The loading indicator stays up until updateNeighborhood finishes the address chain, or
        // until one of its steps fails and stops it.
        Common.startLoading(getSupportFragmentManager());

        //Back
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Title
        getSupportActionBar().setTitle(getResources().getString(R.string.edit_customer_title));

        activity = this;

        Bundle bundle = getIntent().getExtras();
        // With no extras there is no customer to edit, so the screen is left at once.
        if(bundle == null) { onBackPressed(); return; }

        String customerJson = bundle.getString("customer");
        // An empty string or the literal text "null" is treated as a missing customer, the same as
        // no value.
        if(customerJson== null || customerJson.equals("") || customerJson.equals("null")) { onBackPressed(); return; }

        customer = Common.gson.fromJson(customerJson , Customer.class);

        phonesList = new ArrayList<>();
        // telno holds one or more numbers separated by commas. For example,
        // "05321112233,05324445566" becomes two entries; a value with no comma is added whole as
        // one entry.
        if(customer != null){
            if(customer.telno != null && customer.telno.contains(",")){
                String[] temp = customer.telno.split(",");
                for(String s : temp){
                    phonesList.add(s);
                }
            }else{
                phonesList.add(customer.telno);
            }
        }

        // Resizing the window for the keyboard lets the delayed scroll in the phone field's focus
        // listener bring the lower fields into view.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        nameSurnameLB = findViewById(R.id.nameSurnameLB);

        mainScrollView = findViewById(R.id.mainScrollView);
        phoneScrollView = findViewById(R.id.phoneScrollView);

        phoneList = findViewById(R.id.phoneList);

        phoneNumberLB = findViewById(R.id.phoneNumberLB);
        addressInformationLB = findViewById(R.id.addressInformationLB);

        nameSurnameEdit = findViewById(R.id.nameSurnameEdit);
        nameSurnameEdit.setFilters(new InputFilter[] {Functions.EMOJI_FILTER});

        // This and the next two focus listeners make a floating label. The focused field shows its
        // label and drops its hint, and any other empty field clears its label and gets its hint
        // back. hasFocus is not checked, so these run on both focus gain and focus loss.
        nameSurnameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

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

                // Scrolls only when the phone field gains focus. The 400 ms delay gives the
                // keyboard resize time to finish before scrolling toward the bottom of the form.
                if(phoneNumberEdit.isFocused()){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainScrollView.setScrollY(mainScrollView.getBottom());
                        }
                    },400);
                }
            }
        });

        addressInformationEdit = findViewById(R.id.addressInformationEdit);
        addressInformationEdit.setFilters(new InputFilter[] {Functions.EMOJI_FILTER});

        addressInformationEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                String phoneNumber = phoneNumberEdit.getText().toString();

                if(nameSurnameEdit.getText().toString().equals("")){
                    nameSurnameLB.setText("");
                    nameSurnameEdit.setHint(getResources().getString(R.string.name_suraname));
                }
                if(phoneNumber.equals("")){
                    phoneNumberLB.setText("");
                    phoneNumberEdit.setHint(getResources().getString(R.string.phone_number));
                }

                addressInformationLB.setText(getResources().getString(R.string.address_information));
                addressInformationEdit.setHint("");

            }
        });

        // Both fields are requested to take focus after filling them, so their focus listeners run
        // with text present. Both labels end up shown, and the address field keeps the focus.
        nameSurnameEdit.setText(customer.musadi);
        nameSurnameEdit.requestFocus();
        addressInformationEdit.setText(customer.adres);
        addressInformationEdit.requestFocus();

        nameSurnameMicBtn = findViewById(R.id.nameSurnameMicBtn);

        // Push to talk: pressing the button starts recognition and releasing it stops it.
        // Returning false leaves the button's normal touch handling in place.
        nameSurnameMicBtn.setOnTouchListener(new View.OnTouchListener() {

           @Override
           public boolean onTouch(View view, MotionEvent motionEvent) {
               switch (motionEvent.getAction())
               {
                   case MotionEvent.ACTION_UP:
                       mSpeechRecognizer.stopListening();
                       nameSurnameEdit.setHint(getResources().getString(R.string.name_suraname));
                       break;

                   case MotionEvent.ACTION_DOWN:
                       // Hides the keyboard before listening, so it does not cover the field that
                       // receives the result.
                       InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                       imm.hideSoftInputFromWindow(nameSurnameEdit.getWindowToken(), 0);

                       nameSurnameEdit.setHint("Dinliyorum...");
                       // The field is emptied first, so the recognized speech replaces the old
                       // value instead of being added to it.
                       nameSurnameEdit.setText("");
                       nameSurnameEdit.requestFocus();
                       // A new listener is bound on each press, so results go to the field whose
                       // button was pressed. mSpeechRecognizer is created later in onCreate,
                       // before any touch can arrive.
                       mSpeechRecognizer.setRecognitionListener(new SpeechRecognizerListener(nameSurnameEdit));
                       mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                       break;
               }

               return false;
           }
           });

        addressInformationMicBtn = findViewById(R.id.addressInformationMicBtn);

        addressInformationMicBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        mSpeechRecognizer.stopListening();
                        addressInformationEdit.setHint(getResources().getString(R.string.address_information));
                        break;

                    case MotionEvent.ACTION_DOWN:
                        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(addressInformationEdit.getWindowToken(), 0);

                        addressInformationEdit.setHint("Dinliyorum...");
                        addressInformationEdit.setText("");
                        addressInformationEdit.requestFocus();
                        mSpeechRecognizer.setRecognitionListener(new SpeechRecognizerListener(addressInformationEdit));
                        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                        break;
                }

                return false;
            }
        });

        addPhoneBtn = findViewById(R.id.addPhoneBtn);
        addPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(phoneNumberEdit != null){
                   String phoneNumber = phoneNumberEdit.getText().toString();
                   // Numbers shorter than 11 characters are rejected with a toast. A valid number
                   // is cleared from the field even when it is already listed; a duplicate is just
                   // not added again.
                   if(phoneNumber != null && phoneNumber.length() >= 11) {
                       phoneNumberEdit.setText("");
                        phoneNumberEdit.requestFocus();
                       if(!phonesList.contains(phoneNumber)){
                           phonesList.add(phoneNumber);
                           // Redraws the rows so the new number appears at the top.
                           phoneUpdate();
                       }
                   }else {
                       Toast.makeText(activity,getResources().getString(R.string.phone_number_not_11_short),Toast.LENGTH_SHORT).show();
                   }
               }

            }
        });


        citySpin = findViewById(R.id.citySpin);
        // Setting the city adapter in updateCity fires this listener, which continues the chain
        // into getDistrict and then into getNeighborhood.
        citySpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                citySelected = position;
                // cityInfo and the spinner items are built from the same list, so position is also an
                // index into cityInfo.
                getDistrict(cityInfo.get(position).id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        districtSpin = findViewById(R.id.districtSpin);
        districtSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                districtSelected =  position;
                // Each district change reloads neighborhoods, and updateNeighborhood resets the
                // neighborhood selection and text.
                getNeighborhood(districtInfo.get(position).id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        neighborhoodAuto = findViewById(R.id.neighborhoodAuto);
        neighborhoodMore = findViewById(R.id.neighborhoodMore);

        updateCustomerBtn = findViewById(R.id.updateCustomerBtn);
        updateCustomerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to stop double submits. Each failed check below turns it back on before
                // returning, and the network callbacks turn it back on on error.
                updateCustomerBtn.setEnabled(false);

                String nameSurname =  nameSurnameEdit.getText().toString();
                String addressInformation =  addressInformationEdit.getText().toString();

                // One builder serves all checks, so only the first failing check's message is
                // shown.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.setTitle("Hata!!!");

                if(nameSurname == null || nameSurname.equals("")){
                    builder.setMessage(getResources().getString(R.string.not_name_suraname)).create().show();
                    updateCustomerBtn.setEnabled(true);
                   return;
                }

                if(phonesList == null || phonesList.isEmpty()){
                    builder.setMessage(getResources().getString(R.string.not_phone_number)).create().show();
                    updateCustomerBtn.setEnabled(true);
                   return;
                }

                String neighborhood = neighborhoodAuto.getText().toString().trim();

                // The typed text must equal the name at the chosen index after trimming. A name
                // typed by hand but never picked, or picked and then edited, fails this check.
                if(neighborhoodSelected == 0 || neighborhood.isEmpty() ||
                        !neighborhoodInfo.get(neighborhoodSelected).adi.trim().equals(neighborhood)){
                    builder.setMessage(getResources().getString(R.string.please_neighborhood_selected)).create().show();
                    updateCustomerBtn.setEnabled(true);
                    return;
                }

                if(addressInformation == null || addressInformation.equals("")){
                    builder.setMessage(getResources().getString(R.string.not_address_information)).create().show();
                    updateCustomerBtn.setEnabled(true);
                    return;
                }

                Common.startLoading(activity.getSupportFragmentManager());
                // phones is built as a comma-joined list with a trailing comma. phonesUnchanged
                // stays true only while every listed number occurs in the saved telno, checked as
                // a substring match.
                String phones = "";
                boolean phonesUnchanged =  true;
                for(int i = 0 ; i < phonesList.size() ; i++){
                    if(phonesUnchanged && customer.telno!= null && customer.telno.contains(phonesList.get(i))){
                        phonesUnchanged = true;
                    }else {
                        phonesUnchanged = false;
                    }
                    phones += phonesList.get(i) + ",";
                }

                // Unchanged phone list is sent as an empty string
                if(phonesUnchanged){
                    // contains counts the saved numbers. For example, with telno "A,B" and
                    // phonesList [A,B], contains is 2 and equals the size, so "" is sent. If B was
                    // removed, phonesList is [A], contains 2 does not equal 1, and "A" is sent.
                    // telno is non-null here, because phonesList is non-empty and the loop only
                    // keeps phonesUnchanged true when telno is non-null.
                    int contains = 1;
                    if(customer.telno.contains(",")){
                        String [] containsControl = customer.telno.split(",");
                        contains = containsControl.length;
                    }
                    if (contains == phonesList.size()) {
                        phones ="";
                    }else {
                        phones = phones.substring(0 , phones.length()-1);
                    }
                }else{
                    // phonesList is non-empty here, so phones ends in a comma, and cutting one
                    // character removes it.
                    phones = phones.substring(0 , phones.length()-1);
                }

                // Guards the index lookups just below. If any lookup list or the customer is
                // missing, the screen is left with a toast.
                if((cityInfo == null || cityInfo.isEmpty() ||
                neighborhoodInfo == null || neighborhoodInfo.isEmpty() ||
                districtInfo == null || districtInfo.isEmpty() ||
                customer == null) &&
                !isFinishing()){
                    Toast.makeText(EditCustomerActivity.this, "İşlem sırasında bir sorun oluştu. Lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                    return;
                }

                // Unchanged values are replaced with these empty strings, the same way as the
                // unchanged phone list.
                String addressOld = "";
                String nameSurnameOld = "";

                // Each selected position indexes the list built in the same order as its spinner
                // or name list.
                int ilID = cityInfo.get(citySelected).id;
                int mahalleID = neighborhoodInfo.get(neighborhoodSelected).id;
                int ilce = districtInfo.get(districtSelected).id;

                if(customer.adres.equals(addressInformation))
                    addressInformation = addressOld;

                if(customer.musadi.equals(nameSurname))
                    nameSurname = nameSurnameOld;


                // A result of 0 means success: the server message is shown and the screen closes.
                // Any other result shows the message when present and re-enables the save button.
                // The loading indicator is stopped on every path.
                Callback<CustomerUpdateResponse> updateCallback = new Callback<CustomerUpdateResponse>() {
                    @Override
                    public void onResponse(Call<CustomerUpdateResponse> call, Response<CustomerUpdateResponse> response) {
                        if(response.body() != null && response.body().result == 0){
                            Toast.makeText(activity, response.body().message, Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }else {
                            if(response.body() != null)
                                Toast.makeText(activity, response.body().message, Toast.LENGTH_SHORT).show();
                            if(updateCustomerBtn != null) updateCustomerBtn.setEnabled(true);
                        }
                        Common.stopLoading();
                    }

                    @Override
                    public void onFailure(Call<CustomerUpdateResponse> call, Throwable t) {

                        if(updateCustomerBtn != null) updateCustomerBtn.setEnabled(true);

                        if(t.getMessage() != null ){
                            Functions.showErrorMessage(activity, t.getMessage());
                        }
                        Common.stopLoading();
                    }
                };

                if(neighborhoodSelected == 0) {
                    Common.restService.customerUpdate(customer.customerid, phones, ilID, ilce, "", nameSurname, addressInformation).enqueue(updateCallback);
                }else {
                    // Sends the neighborhood id looked up from neighborhoodSelected, together with
                    // the phone, name and address values prepared above.
                    Call<CustomerUpdateResponse> call = Common.restService.customerUpdate(customer.customerid, phones, ilID, ilce, mahalleID, nameSurname, addressInformation);
                    call.enqueue(updateCallback);
                  }
            }
        });

        // Recognition uses the free-form model with Turkish as the language. The touch listeners
        // above reuse this one recognizer.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "tr_TR");

        // After a process restore no user is held in memory; it is read back from the session.
        if(Common.user == null) Common.user = Common.gson.fromJson(new SessionManager(activity).GetValue("user"), User.class);
        // Starts the city, district and neighborhood chain, and draws the phones parsed from
        // telno.
        getCitys();
        phoneUpdate();

    }





    /**
     * The action bar's up arrow behaves the same as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){onBackPressed();}
        return super.onOptionsItemSelected(item);
    }


    /**
     * Rebuilds every phone row from phonesList on each call. The scroll view is hidden when the
     * list is empty.
     */
    public void phoneUpdate() {

        if(phoneList != null && phoneList.getChildCount() > 0)
            phoneList.removeAllViews();

        if(phonesList != null && phonesList.isEmpty()){
            phoneScrollView.setVisibility(View.GONE);
            return;
        }else {
            phoneScrollView.setVisibility(View.VISIBLE);
        }

        // Rows are added in reverse order, so the most recently added number is shown first.
        for (int i = phonesList.size()-1 ; i >= 0 ; i--) {
            String telNumber = phonesList.get(i);
            final int index = i;
            EditCustomerPhoneLine customerPhoneLine = new EditCustomerPhoneLine(activity, telNumber, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index stays correct because every removal calls phoneUpdate, which rebuilds
                    // all rows with fresh indexes.
                    phonesList.remove(index);
                    phoneUpdate();
                }
            });

            phoneList.addView(customerPhoneLine);
        }

    }

    /**
     * Without a user id no request is made. A null body or a network failure only stops the
     * loading indicator.
     */
    private void getCitys(){
        if(Common.user == null || Common.user.userid == null || Common.user.userid.equals("")) return;
        Common.restService.getCity(Common.user.userid).enqueue(new Callback<CityResponse>() {
            @Override
            public void onResponse(Call<CityResponse> call, Response<CityResponse> response) {
                if(response.body() != null){
                    cityInfo = response.body().info;
                    updateCity();
                }else{
                    Common.stopLoading();
                }
            }

            @Override
            public void onFailure(Call<CityResponse> call, Throwable t) {
                Common.stopLoading();
            }
        });
    }

    /**
     * Names are added in cityInfo order, so spinner position equals cityInfo index. pos is the
     * last index whose id matches the saved ilID, or 0 if none matches. For example, ids [6,34,35]
     * with ilID 34 give pos 1.
     */
    private void updateCity() {
        int pos = 0;
        cityNames = new ArrayList<>();
        if (cityInfo != null && !cityInfo.isEmpty()) {
            if(updateCustomerBtn != null) updateCustomerBtn.setEnabled(true);

            for (int i = 0; i < cityInfo.size(); i++) {
                cityNames.add(cityInfo.get(i).adi);
                if(cityInfo.get(i).id == customer.ilID) pos = i;
            }
        }else {
            Common.stopLoading();
            Toast.makeText(activity, "İL bilgisi sistemden çekilemedi.", Toast.LENGTH_SHORT).show();
            // Saving stays disabled while no city data is present.
            if(updateCustomerBtn != null) updateCustomerBtn.setEnabled(false);
            return;
        }
        ArrayAdapter<String> cityAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, cityNames);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpin.setAdapter(cityAdapter);

        // setSelection fires the city listener, which fetches districts for the chosen city.
        if(firstData)
            citySpin.setSelection(pos);
        else
            citySpin.setSelection(0);

    }

    /**
     * Needs the user id for the request. With no user in memory, it goes to Functions.errorGoLogin
     * instead.
     */
    private void getDistrict(int ilID) {

        if(Common.user !=null ) {
            Call<DistrictResponse> districtCall = Common.restService.getDistrict(ilID, Common.user.userid);
            districtCall.enqueue(new Callback<DistrictResponse>() {
                @Override
                public void onResponse(Call<DistrictResponse> call, Response<DistrictResponse> response) {
                    if (response.body() != null) {
                        districtInfo = response.body().info;
                        updateDistrict();
                    }else{
                        Common.stopLoading();
                        Toast.makeText(activity, "İLÇE bilgisi sistemden çekilemedi.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<DistrictResponse> call, Throwable t) {
                    if(t.getMessage() != null ){
                        Functions.showErrorMessage(activity, t.getMessage());
                    }
                    Common.stopLoading();
                }
            });
        }else{
            Functions.errorGoLogin(activity);
        }
    }

    /**
     * Works like updateCity, using the saved ilceID. The selection fires the district listener,
     * which loads neighborhoods.
     */
    private void updateDistrict() {
        int pos = 0;
        districtNames = new ArrayList<>();
        if (districtInfo != null && !districtInfo.isEmpty()) {
            if(updateCustomerBtn != null) updateCustomerBtn.setEnabled(true);

            for (int i = 0; i < districtInfo.size(); i++) {
                districtNames.add(districtInfo.get(i).adi);
                if(customer.ilceID == districtInfo.get(i).id) pos = i;
            }
        }else {
            Common.stopLoading();
            Toast.makeText(activity, "İLÇE bilgisi sistemden çekilemedi.", Toast.LENGTH_SHORT).show();
            if(updateCustomerBtn != null) updateCustomerBtn.setEnabled(false);
            return;
        }
        ArrayAdapter<String> districtAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, districtNames);
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        districtSpin.setAdapter(districtAdapter);

        if(firstData)
            districtSpin.setSelection(pos);
        else
            districtSpin.setSelection(0);
    }

    /**
     * Loads neighborhoods for one district. Only a non-null body reaches updateNeighborhood.
     */
    private void getNeighborhood(int ilceID) {
        Common.restService.getNeighboorhood(ilceID).enqueue(new Callback<DistrictResponse>() {
            @Override
            public void onResponse(Call<DistrictResponse> call, Response<DistrictResponse> response) {
                if(response.body() != null) {
                    neighborhoodInfo = response.body().info;
                    updateNeighborhood();
                }else{
                    Common.stopLoading();
                }
            }

            @Override
            public void onFailure(Call<DistrictResponse> call, Throwable t) {
                if(t.getMessage() != null ){
                    Functions.showErrorMessage(activity, t.getMessage());
                }
                Common.stopLoading();
            }
        });
    }

    /**
     * Clears the old selection and text first, so a neighborhood from the previous district is
     * never kept. The saved mahalleID then sets the index, which stays 0 when nothing matches.
     */
    private void updateNeighborhood() {

        neighborhoodSelected = 0;
        neighborhoodAuto.setText("");


            neighborhoodNames = new ArrayList<>();
            // A separate copy of the names is kept as the index source for neighborhoodInfo. The adapter
            // gets its own list, whose order is not relied on.
            neighborhoodNamesRealList = new ArrayList<>();
            if (neighborhoodInfo != null && !neighborhoodInfo.isEmpty()) {
                if (updateCustomerBtn != null) updateCustomerBtn.setEnabled(true);
                for (int i = 0; i < neighborhoodInfo.size(); i++) {
                    neighborhoodNames.add(neighborhoodInfo.get(i).adi);
                    neighborhoodNamesRealList.add(neighborhoodInfo.get(i).adi);
                    if(customer.mahalleID == neighborhoodInfo.get(i).id) neighborhoodSelected = i;
                }
            } else {
                Toast.makeText(activity, "MAHALLE bilgisi sistemden çekilemedi.", Toast.LENGTH_SHORT).show();
                if (updateCustomerBtn != null) updateCustomerBtn.setEnabled(false);
                Common.stopLoading();
                return;
            }


            // The adapter gets neighborhoodNames and filters as the user types, so a clicked
            // position may not match neighborhoodInfo.
            adapter = new AutoCompleteAddressAdapter(activity, neighborhoodNames);
        neighborhoodAuto.setAdapter(adapter);
        neighborhoodAuto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position refers to the adapter's items. It is mapped back to an index into
                // neighborhoodInfo by looking up the name in the unchanged copy.
                String name = adapter.getItem(position);
                // indexOf returns the first entry with that name, or -1 if the name is absent.
                neighborhoodSelected = neighborhoodNamesRealList.indexOf(name);
                }
            });

        neighborhoodMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Opens the full list only when there are names to show.
            if(neighborhoodNames != null && !neighborhoodNames.isEmpty()){
                neighborhoodAuto.showDropDown();
            }
            }
        });

        neighborhoodAuto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens the list on any touch. Returning false keeps normal focus and cursor
                // handling.
                neighborhoodAuto.showDropDown();
                return false;
            }
        });

            if (firstData){
                // Passing false for filter sets the saved neighborhood's name without opening
                // filtered suggestions. Clearing firstData makes later city and district changes
                // select position 0.
                neighborhoodAuto.setText(neighborhoodInfo.get(neighborhoodSelected).adi, false);
                firstData = false;
            }

            // This is where the loading indicator ends when every step of the chain succeeds.
            Common.stopLoading();
    }

}
