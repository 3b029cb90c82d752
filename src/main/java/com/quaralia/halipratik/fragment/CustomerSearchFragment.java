/*
 * Customer search screen hosted in MenuActivity. Four radio buttons choose the search type string
 * ("name", "tel", "mno", "sipno") and set the keyboard and length limit for the search field. The
 * search button validates the input, then calls restService.searchCustomer with the user id, type
 * and value. The results go to cstmrList, and updateCustomer draws them as CustomerListItem rows,
 * each opening CustomerInformationContainerActivity with that customer as JSON. When the setting
 * IsCustomerView is 1, the search area is hidden and a permission message is shown in its place.
 */
package com.quaralia.halipratik.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.CreateCustomerActivity;
import com.quaralia.halipratik.activities.CustomerInformationContainerActivity;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.common.Setting;
import com.quaralia.halipratik.models.Customer;
import com.quaralia.halipratik.models.CustomerSearchResponse;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerSearchFragment  extends Fragment{
    private View vw;
    private RadioButton customerNameBtn,telNoBtn,customerNoBtn,orderNoBtn;
    /**
     * The type string sent to the server; it stays "name" until a radio button chooses another.
     */
    private String type = "name";
    private EditText searchEdit;
    private LinearLayout customerListLayout;
    private ScrollView customerLayout;
    private LinearLayout customerEmptyLayout;
    /**
     * Last search result, read by updateCustomer; a response with no list is stored as an empty
     * list.
     */
    private List<Customer> cstmrList;
    private Button searchBtn;
    private MenuActivity activity;
    private SessionManager sessionManager;
    private FloatingActionButton newCustomerBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be MenuActivity, whose action bar and hideMenus
        // are used here.
        activity = (MenuActivity)getActivity();
        activity.getSupportActionBar().setTitle(Common.resources.getString(R.string.customers));
        activity.getSupportActionBar().setSubtitle("");
        activity.hideMenus();
        sessionManager = new SessionManager(activity);
        vw = inflater.inflate(R.layout.customer_search_fragment, container, false);
        customerNameBtn = vw.findViewById(R.id.customerNameBtn);
        // These listeners use searchEdit, which is assigned further down, but they only run on a
        // click after onCreateView has finished, so it is set by then.
        customerNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                // Name search uses a text keyboard, the emoji filter and a 30-character limit;
                // each type change also clears the field.
                searchEdit.setFilters(new InputFilter[] {Functions.EMOJI_FILTER,new InputFilter.LengthFilter(30)});
                searchEdit.setText("");
                type = "name";
            }
        });
        telNoBtn = vw.findViewById(R.id.telNoBtn);
        telNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                searchEdit.setText("");
                // Phone search allows digits only, at most 11, which is the upper bound the search
                // button checks.
                searchEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
                type = "tel";
            }
        });
        customerNoBtn = vw.findViewById(R.id.customerNoBtn);
        customerNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                searchEdit.setText("");
                // Customer-number search allows digits only, at most 6.
                searchEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
                type = "mno";
            }
        });
        orderNoBtn = vw.findViewById(R.id.orderNoBtn);
        orderNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                searchEdit.setText("");
                // Order-number search has the same keyboard and limit as customer number and
                // differs only in the type string sent.
                searchEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
                type = "sipno";
            }
        });
        searchEdit = vw.findViewById(R.id.searchEdit);
        // Before any type button is pressed, the field has only the emoji filter and no length
        // limit.
        searchEdit.setFilters(new InputFilter[] {Functions.EMOJI_FILTER});
        customerListLayout = vw.findViewById(R.id.customerListLayout);
        customerLayout = vw.findViewById(R.id.customerLayout);
        customerEmptyLayout = vw.findViewById(R.id.customerEmptyLayout);
        newCustomerBtn = vw.findViewById(R.id.newCustomerBtn);
        newCustomerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,CreateCustomerActivity.class);
                activity.startActivity(intent);
            }
        });
        searchBtn = vw.findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = searchEdit.getText().toString();
                InputMethodManager imm =(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before any dialog or request.
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // One builder serves both validation dialogs; it cannot be cancelled, so the user
                // must press the button, which only dismisses it.
                builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                // An empty value is rejected first, for every search type.
                if(value.equals("")){
                    builder.setTitle("Boş bırakmayınız!")
                            .setMessage("Arama yapabilmek için boş bırakmayınız.")
                            .create().show();
                }
                else if(type.equals("tel")){
                    // Phone numbers must be 10 or 11 characters, e.g. "5551234567" passes and
                    // "555123456" (9) is rejected.
                    if(value.length()<10 || value.length()>11){
                        builder.setTitle("Yanlış giriş!")
                                .setMessage("Telefon numarası boş, 11 haneden büyük ya da 10 haneden küçük olamaz")
                                .create().show();
                    }
                    else{
                        // The result area is shown and the empty message hidden before the request
                        // goes out.
                        customerLayout.setVisibility(View.VISIBLE);
                        customerEmptyLayout.setVisibility(View.GONE);
                        Common.startLoading(activity.getSupportFragmentManager());

                        String appVersion =sessionManager.GetValue("appVersion");
                        // The request is sent only with a logged-in user whose id is not empty and
                        // a stored appVersion that is not empty; otherwise Functions.errorGoLogin
                        // is called.
                        if(Common.user != null && !Common.user.userid.equals("") && !appVersion.equals("")) {
                            Common.restService.searchCustomer(Common.user.userid, type, value).enqueue(new Callback<CustomerSearchResponse>() {
                                @Override
                                public void onResponse(Call<CustomerSearchResponse> call, Response<CustomerSearchResponse> response) {
                                    if(response.body()!= null){
                                        // A body without a customer list is treated as an empty
                                        // list, so updateCustomer shows the empty message.
                                        if(response.body().bilgi==null)
                                            cstmrList = new ArrayList<>();
                                        else
                                            cstmrList=response.body().bilgi;

                                        updateCustomer();
                                    }
                                    else{
                                        // A null body only stops the indicator, and the rows from
                                        // the previous search stay on screen.
                                        Common.stopLoading();
                                    }
                                }

                                @Override
                                public void onFailure(Call<CustomerSearchResponse> call, Throwable t) {
                                    if(t.getMessage()!=null) {
                                        Functions.showErrorMessage(activity, t.getMessage());
                                    }
                                    Common.stopLoading();
                                }
                            });
                        }
                        else Functions.errorGoLogin(activity);
                    }
                }
                else{
                    // Name, customer-number and order-number searches skip the length check and
                    // send the same request as the phone branch.
                    customerLayout.setVisibility(View.VISIBLE);
                    customerEmptyLayout.setVisibility(View.GONE);
                    Common.startLoading(activity.getSupportFragmentManager());

                    String appVersion =sessionManager.GetValue("appVersion");
                    if(Common.user != null && !Common.user.userid.equals("") && !appVersion.equals("")) {
                        Common.restService.searchCustomer(Common.user.userid, type, value).enqueue(new Callback<CustomerSearchResponse>() {
                            @Override
                            public void onResponse(Call<CustomerSearchResponse> call, Response<CustomerSearchResponse> response) {
                                if(response.body()!= null){
                                    if(response.body().bilgi==null)
                                        cstmrList = new ArrayList<>();
                                    else
                                        cstmrList=response.body().bilgi;

                                    updateCustomer();

                                }
                                else{
                                    Common.stopLoading();
                                }
                            }

                            @Override
                            public void onFailure(Call<CustomerSearchResponse> call, Throwable t) {
                                if(t.getMessage()!=null) {
                                    Functions.showErrorMessage(activity, t.getMessage());
                                }
                                Common.stopLoading();
                            }
                        });
                    }
                    else Functions.errorGoLogin(activity);
                }
            }
        });

        // The setting is loaded only while Common.setting is null, from the JSON saved under
        // "setting"; nothing saved gives a default Setting.
        if(Common.setting==null){
            String settingJson = sessionManager.GetValue("setting");
            if(settingJson.equals("")){
                Common.setting = new Setting();
            }
            else
            {
                Common.setting = Common.gson.fromJson(settingJson,Setting.class);
            }
        }
        // IsCustomerView equal to 1 hides the search area and shows the permission message
        // instead.
        if(Common.setting.IsCustomerView==1){
            LinearLayout searchContainLL = vw.findViewById(R.id.customerSearchContain);
            searchContainLL.setVisibility(View.GONE);

            LinearLayout permissionContainLL = vw.findViewById(R.id.permissionMessageContain);
            permissionContainLL.setVisibility(View.VISIBLE);
        }

        return vw;
    }

    private void updateCustomer(){
        if(customerListLayout !=null){
            // Old rows are removed on every update, so results from different searches never pile
            // up.
            if(customerListLayout.getChildCount()>0) customerListLayout.removeAllViews();
        }

        // Any null or empty result hides the result area and shows the empty message.
        if(cstmrList==null || cstmrList.isEmpty() || cstmrList.size()==0){
            customerLayout.setVisibility(View.GONE);
            customerEmptyLayout.setVisibility(View.VISIBLE);

            Common.stopLoading();
        }
        else {
            Toast.makeText(activity, Common.resources.getString(R.string.customers) + " " + Common.resources.getString(R.string.listSuccess), Toast.LENGTH_SHORT).show();

            int count = cstmrList.size();
            for (int i = 0; i < count; i++) {
                // Each row captures its own customer, so a tap opens the customer of that row.
                final Customer customer = cstmrList.get(i);
                CustomerListItem customerItem = new CustomerListItem(activity, customer);
                customerItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,CustomerInformationContainerActivity.class);
                        intent.putExtra("customer",Common.gson.toJson(customer));
                        activity.startActivity(intent);
                    }
                });
                customerListLayout.addView(customerItem);
            }

            // Both branches stop the loading indicator that the search button started.
            Common.stopLoading();
        }
    }

}
