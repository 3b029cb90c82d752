/*
 * Shows one customer's name, address, notes and phone numbers, and offers buttons to start a new
 * order or edit the customer. The customer comes only from the constructor and is kept across
 * configuration changes by setRetainInstance. The phone field is split on commas into
 * CustomerPhoneLine rows. Tapping a row opens a PhoneBottomDialogFragment for that number, and a
 * long press copies the number to the clipboard. Both buttons pass the customer as JSON, made with
 * Common.gson, under the extra "customer" and then finish the host activity.
 */
package com.quaralia.halipratik.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.CreateOrderActivity;
import com.quaralia.halipratik.activities.CustomerInformationContainerActivity;
import com.quaralia.halipratik.activities.EditCustomerActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.models.Customer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CustomerInformationFragment extends Fragment {

    /**
     * Null when the no-argument constructor is used, in which case onCreateView shows an error and
     * backs out.
     */
    private Customer customer;
    private View rootView;
    private CustomerInformationContainerActivity activity;
    private TextView nameSurnameView, addressView, not1, not2;
    private LinearLayout phoneList;
    private FloatingActionButton newOrderBtn, editCustomerBtn;

    public CustomerInformationFragment() {}

    public CustomerInformationFragment(Customer customer) {
        this.customer = customer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.customer_information_fragment, container, false);

        // The host must be a CustomerInformationContainerActivity, or this cast throws.
        activity = (CustomerInformationContainerActivity) getActivity();

        if (customer == null) {
            if (activity != null && !activity.isFinishing()) {
                Toast.makeText(activity, "İşlem sırasında hata meydana geldi lütfen tekrar deneyin", Toast.LENGTH_SHORT).show();
                activity.onBackPressed();
            }
            // Returning null leaves the fragment without a view after the activity has been asked
            // to go back.
            return null;
        }

        nameSurnameView = rootView.findViewById(R.id.nameSurnameView);
        nameSurnameView.setText(customer.musadi);
        addressView = rootView.findViewById(R.id.addressView);
        not1 = rootView.findViewById(R.id.not1);
        not2 = rootView.findViewById(R.id.not2);
        addressView.setText(customer.MahalleAdi + " " + customer.adres);
        // The texts are always set. The views are only switched to visible for non-null notes,
        // otherwise they keep their visibility from the layout.
        not1.setText("Not 1: " + customer.not1);
        not2.setText("Not 2: " + customer.not2);
        if (customer.not1 != null) {
            not1.setVisibility(View.VISIBLE);
        }
        if (customer.not2 != null) {
            not2.setVisibility(View.VISIBLE);
        }

        phoneList = rootView.findViewById(R.id.phoneList);
        // A null or empty number adds no phone rows.
        if (customer.telno != null && !customer.telno.equals("")) {
            if (customer.telno.contains(",")) {
                // "5551,5552" gives two rows. Entries are not trimmed, so a space after a comma
                // stays in the number.
                String[] phoneArray = customer.telno.split(",");

                // Clears any rows the inflated layout already holds before adding the split
                // numbers.
                if (phoneList != null && phoneList.getChildCount() > 0) {
                    phoneList.removeAllViews();
                }

                for (int i = 0; i < phoneArray.length; i++) {
                    // A final copy per row, so each listener captures its own number rather than
                    // the loop index.
                    final String phone = phoneArray[i];

                    CustomerPhoneLine customerPhoneLine = new CustomerPhoneLine(activity, phone);

                    customerPhoneLine.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhoneBottomDialogFragment bottomDialogFragment = new PhoneBottomDialogFragment(activity, phone);
                            // The sheet is shown through the fragment's own FragmentManager.
                            bottomDialogFragment.show(getFragmentManager(), "");
                        }
                    });

                    customerPhoneLine.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (activity != null && !activity.isFinishing() && phone != null && !(phone.equals(""))) {
                                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("text", phone);
                                clipboard.setPrimaryClip(clip);

                                Toast.makeText(activity, "Numara kopyalandı.", Toast.LENGTH_SHORT).show();
                            }
                            // Returning true consumes the long press, so the tap does not open the sheet.
                            return true;
                        }
                    });
                    phoneList.addView(customerPhoneLine);
                }
            } else {
                // Without a comma, the whole telno string becomes a single row.
                CustomerPhoneLine customerPhoneLine = new CustomerPhoneLine(activity, customer.telno);

                customerPhoneLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity != null && !activity.isFinishing()) {
                            PhoneBottomDialogFragment bottomDialogFragment = new PhoneBottomDialogFragment(activity, customer.telno);
                            bottomDialogFragment.show(getFragmentManager(), "");
                        }
                    }
                });

                customerPhoneLine.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String phone = customer.telno;
                        if (activity != null && !activity.isFinishing() && phone != null && !(phone.equals(""))) {
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("text", phone);
                            clipboard.setPrimaryClip(clip);

                            Toast.makeText(activity, "Numara kopyalandı.", Toast.LENGTH_SHORT).show();
                            System.gc();
                        }
                        return true;
                    }
                });

                phoneList.addView(customerPhoneLine);
            }
        }

        newOrderBtn = rootView.findViewById(R.id.newOrderBtn);
        newOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && !activity.isFinishing()) {
                    Intent intent = new Intent(activity, CreateOrderActivity.class);
                    intent.putExtra("customer", Common.gson.toJson(customer));
                    activity.startActivity(intent);
                    // The host is finished after the new activity starts, so going back does not
                    // return to this screen.
                    activity.finish();
                }
            }
        });

        editCustomerBtn = rootView.findViewById(R.id.editCustomerBtn);

        // The edit button is made visible only when IsCustomerUpdate is 1. Its listener is
        // attached either way.
        if (Common.setting.IsCustomerUpdate == 1) {
            editCustomerBtn.setVisibility(View.VISIBLE);
        }

        editCustomerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && !activity.isFinishing()) {
                    Intent intent = new Intent(activity, EditCustomerActivity.class);
                    intent.putExtra("customer", Common.gson.toJson(customer));
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        });

        return rootView;
    }
}
