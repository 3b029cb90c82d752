/*
 * Sends a ticket number, with a chosen lookup type, target status and optional message, to the
 * checkForDelivery service. It then shows the server's message in green for a result of 1 and in
 * red otherwise. Radio button clicks only set the type and statustypeid fields, and these are read
 * when the check button is pressed. The button disables itself while a request is pending and is
 * re-enabled on the empty-ticket path and in both callbacks. When Common.setting.TeslimataCek is
 * 0, the form is hidden and a permission message is shown in its place.
 */
package com.quaralia.halipratik.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.models.CheckDeliveryResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckForDeliveryFragment extends Fragment {

    private View rootView;
    private MenuActivity activity;

    private RadioButton orderNumberBtn;
    private RadioButton customerNumberBtn;
    private EditText messageText;
    private RadioButton delivery;
    private RadioButton ready;
    private EditText ticketEdit;
    private Button checkDeliveryBtn;
    private LinearLayout checkForDeliveryContain;
    private LinearLayout permissionMessageContain;

    private TextView messageView;

    /**
     * The defaults are the same values that the order-number and delivery buttons set, so they are
     * what gets sent if no radio button is tapped.
     */
    private String type = "0";
    private String statustypeid = "2";
    /**
     * Read from messageText on each press and sent with the request as entered, even when empty.
     */
    private String text;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activity = ((MenuActivity) getActivity());
        activity.getSupportActionBar().setTitle(Common.resources.getString(R.string.check_for_delivery));
        activity.getSupportActionBar().setSubtitle("");
        activity.hideMenus();

        rootView = inflater.inflate(R.layout.check_for_delivery_fragment, container, false);

        messageView = rootView.findViewById(R.id.messageView);

        orderNumberBtn = rootView.findViewById(R.id.orderNumberBtn);
        orderNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "0";
            }
        });
        customerNumberBtn = rootView.findViewById(R.id.customerNumberBtn);
        customerNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "1";
            }
        });
        messageText = rootView.findViewById(R.id.messageText);
        delivery = rootView.findViewById(R.id.delivery);
        delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statustypeid = "2";
            }
        });
        ready = rootView.findViewById(R.id.ready);
        ready.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statustypeid = "6";
            }
        });
        ticketEdit = rootView.findViewById(R.id.ticketEdit);

        checkDeliveryBtn = rootView.findViewById(R.id.checkDeliveryBtn);
        checkDeliveryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first blocks repeat presses from starting duplicate requests while one
                // is pending.
                checkDeliveryBtn.setEnabled(false);
                // Any message left from the previous check is hidden before the new attempt.
                messageView.setVisibility(View.GONE);
                text = messageText.getText().toString();
                String ticket = ticketEdit.getText().toString();
                // An empty ticket only shows a dialog; no request is made and the button is
                // re-enabled at once.
                if(ticket.equals("")){
                    new AlertDialog.Builder(activity)
                            .setTitle(Common.resources.getString(R.string.check_for_delivery_dialog_title))
                            .setMessage(Common.resources.getString(R.string.check_for_delivery_dialog_message))
                            .setPositiveButton(Common.resources.getString(R.string.check_for_delivery_dialog_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).setCancelable(false).show();
                    checkDeliveryBtn.setEnabled(true);
                    return;
                }
                Common.startLoading(activity.getSupportFragmentManager());
                // A missing or empty userid skips the request and sends the user to login.
                if (Common.user.userid != null && !Common.user.userid.equals("")) {
                    Common.restService.checkForDelivery(Common.user.userid,ticket,statustypeid,text,type).enqueue(new Callback<CheckDeliveryResponse>() {
                        @Override
                        public void onResponse(Call<CheckDeliveryResponse> call, Response<CheckDeliveryResponse> response) {

                            CheckDeliveryResponse checkDelivery = response.body();
                            if (checkDelivery != null && checkDelivery.result == 1) {
                                // A message that is null, empty or the literal text "null" is not
                                // shown, so the view stays hidden.
                                if(checkDelivery.message != null && !checkDelivery.message.equals("") && !checkDelivery.message.equals("null")){
                                    messageView.setText(checkDelivery.message);
                                    messageView.setTextColor(Common.resources.getColor(R.color.colorGreen));
                                    messageView.setVisibility(View.VISIBLE);
                                }
                            }else {
                                if (checkDelivery != null && checkDelivery.message != null && !checkDelivery.message.equals("") && !checkDelivery.message.equals("null")) {
                                    messageView.setText(checkDelivery.message);
                                    messageView.setTextColor(Common.resources.getColor(R.color.colorRed));
                                    messageView.setVisibility(View.VISIBLE);
                                }
                            }
                            checkDeliveryBtn.setEnabled(true);
                            Common.stopLoading();
                        }

                        @Override
                        public void onFailure(Call<CheckDeliveryResponse> call, Throwable t) {
                            // Guarded because the callback can arrive after the view fields are no
                            // longer usable.
                            if(checkDeliveryBtn!=null){
                                checkDeliveryBtn.setEnabled(true);
                            }
                            if (t.getMessage() != null) {
                                Functions.showErrorMessage(activity, t.getMessage());
                            }
                            Common.stopLoading();
                        }
                    });
                }else{
                    Functions.errorGoLogin(activity);
                }
            }
        });

        checkForDeliveryContain = rootView.findViewById(R.id.checkForDeliveryContain);
        permissionMessageContain = rootView.findViewById(R.id.permissionMessageContain);

        // Only the visibility changes; the listeners above are still set up but cannot be reached
        // while the form is hidden.
        if(Common.setting.TeslimataCek == 0){
            checkForDeliveryContain.setVisibility(View.GONE);
            permissionMessageContain.setVisibility(View.VISIBLE);
        }

        return rootView;
    }
}
