/*
 * Shows a dialog that collects a discount, a prepayment, a comment and an optional delivery date
 * for an order, and posts them with the order through Common.restService.orderReceive. The
 * constructor captures the order data, the host fragment and the caller's ButtonIF. onCreateView
 * hides each optional field that Common.setting turns off. onClick routes taps to sendData, close
 * or date, and onDateSet stores the picked date in deliveryDate, which sendData passes through
 * dateControl. On a response with result 0, the dialog clears three session keys and refreshes the
 * order list. It then either asks the host ClaimsDetailFragment to print (status 1) or dismisses
 * itself and backs out of the activity.
 */
package com.quaralia.halipratik.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.OrderDetailContainerActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.interfaces.ButtonIF;
import com.quaralia.halipratik.interfaces.TextChangeListener;
import com.quaralia.halipratik.models.OrderReceiveResponse;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The dialog implements both listeners itself, so onClick serves the three buttons and onDateSet
 * receives the picker's result.
 */
public class ClaimDetailSaveDialogFragment extends DialogFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private String orderId;
    private String orders;
    /**
     * Uses the form day.month.year with no zero padding, the same form as todayDate, so the two
     * can be compared as strings in dateControl.
     */
    private String deliveryDate;
    private String location;
    private Button dateBtn, sendBtn, closeBtn;
    private EditText discountEdit, prePayEdit, commentEdit;
    /**
     * Only the value 1 sends a successful save to the host's dataPrinting instead of dismissing
     * the dialog.
     */
    private int status;
    private OrderDetailContainerActivity activity;
    private Fragment fragment;
    /**
     * Upper bound for both the discount and the prepayment, together with the fixed 9999.99 cap.
     */
    private double totalPrice;
    /**
     * The caller's callback. enabled is called on close and on every path that ends a send
     * attempt, except a successful print path, which calls it before printing.
     */
    private ButtonIF buttonIF;
    private LinearLayout discountLayout, prePayLayout, commentLayout;
    private boolean withWhatsapp;
    /**
     * m2 is only used to fill the area placeholder in the WhatsApp message.
     */
    private String nameSurname, phone, m2, todayDate;
    private TextView commentInputCountView;
    /**
     * Set from the response body before WithWhatsappAction reads it.
     */
    private OrderReceiveResponse myOrderReceiveResponse;
    private SessionManager sessionManager;
    private View rootView;

    public ClaimDetailSaveDialogFragment() {
    }

    /**
     * These values live only in fields, not in an arguments Bundle, so they survive configuration
     * changes only because onCreate retains the instance.
     */
    public ClaimDetailSaveDialogFragment(String orderId, String orders, String location, int status, double totalPrice, Fragment fragment, ButtonIF buttonIF, boolean withWhatsapp, String nameSurname, String phone, String m2) {
        this.orderId = orderId;
        this.orders = orders;
        this.location = location;
        this.status = status;
        this.fragment = fragment;
        this.totalPrice = totalPrice;
        this.buttonIF = buttonIF;
        this.withWhatsapp = withWhatsapp;
        this.nameSurname = nameSurname;
        this.phone = phone;
        this.m2 = m2;

        Calendar calendar = Calendar.getInstance();
        // Month is zero-based in Calendar, hence the +1. deliveryDate starts equal to todayDate,
        // so if no date is picked, dateControl rejects it and an empty date is sent.
        todayDate = calendar.get(Calendar.DAY_OF_MONTH) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.YEAR);
        deliveryDate = calendar.get(Calendar.DAY_OF_MONTH) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.YEAR);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance across configuration changes, as the host fragment does, so the
        // values passed to the constructor survive.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.claims_detail_save_dialog_fragment, container, false);

        // The host fragment must be non-null and attached to an OrderDetailContainerActivity, or
        // this cast or call fails.
        activity = (OrderDetailContainerActivity) fragment.getActivity();
        sessionManager = new SessionManager(activity);

        // Back presses and outside touches don't dismiss the dialog, so the close button, which
        // also calls buttonIF.enabled, is the user's way out.
        setCancelable(false);
        // Requesting the no-title feature works here because the dialog's content has not been set
        // yet when onCreateView runs.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        discountEdit = rootView.findViewById(R.id.discountEdit);
        prePayEdit = rootView.findViewById(R.id.prePayEdit);
        dateBtn = rootView.findViewById(R.id.dateBtn);
        dateBtn.setOnClickListener(this);
        closeBtn = rootView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);
        sendBtn = rootView.findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(this);

        discountLayout = rootView.findViewById(R.id.discountLayout);
        prePayLayout = rootView.findViewById(R.id.prePayLayout);
        commentLayout = rootView.findViewById(R.id.commentLayout);

        // A hidden field stays empty, and sendData treats an empty field as zero.
        if (Common.setting.IsDiscount == 0) {
            discountLayout.setVisibility(View.GONE);
        }

        if (!Common.setting.receivingPrepayment) {
            prePayLayout.setVisibility(View.GONE);
        }

        commentEdit = rootView.findViewById(R.id.commentEdit);
        // Shows the length against 200, for example "37/200". The null check covers a call before
        // commentInputCountView is assigned below.
        commentEdit.addTextChangedListener(new TextChangeListener() {
            @Override
            public void textChanged() {
                if (commentInputCountView != null) {
                    commentInputCountView.setText(commentEdit.getText().length() + "/200");
                }
            }
        });
        commentInputCountView = rootView.findViewById(R.id.commentInputCountView);

        if (!Common.setting.addOrderNote) {
            commentLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // safety check
        if (dialog != null) {
            // Done in onStart, once the dialog window exists, to stretch the dialog to the full
            // screen width.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Validates both amounts, normalises the date, then sends the request. Every early return
     * calls buttonIF.enabled and re-enables the send button, so both become usable again.
     */
    private void sendData() {

        String comment = commentEdit.getText().toString();

        String prePay = prePayEdit.getText().toString();
        String discount = discountEdit.getText().toString();

        double discountAmount;

        // An empty field counts as 0. A comma is turned into a dot, so "12,5" parses as 12.5. Any
        // other non-numeric text makes parseDouble throw NumberFormatException.
        if (discount.equals("")) {
            discountAmount = 0;
        } else {
            discountAmount = Double.parseDouble(discount.replace(",", "."));
        }

        // Both limits apply. With totalPrice 500, a discount of 600 is rejected. With totalPrice
        // 20000, a discount of 10000 is still rejected by the 9999.99 cap.
        if (discountAmount > 9999.99 || discountAmount > totalPrice) {
            Toast.makeText(activity, "İndirim tutarı 9999.99 TL ve toplam tutardan fazla olamaz.", Toast.LENGTH_SHORT).show();
            buttonIF.enabled();
            sendBtn.setEnabled(true);
            sendBtn.setBackgroundResource(R.drawable.blue_button_background);
            return;
        }

        double prePayAmount;

        if (prePay.equals("")) {
            prePayAmount = 0;
        } else {
            prePayAmount = Double.parseDouble(prePay.replace(",", "."));
        }

        // Same rule as the discount, checked only after the discount has passed.
        if (prePayAmount > 9999.99 || prePayAmount > totalPrice) {
            Toast.makeText(activity, "Ön ödeme tutarı 9999.99 TL ve toplam tutardan fazla olamaz.", Toast.LENGTH_SHORT).show();
            buttonIF.enabled();
            sendBtn.setEnabled(true);
            sendBtn.setBackgroundResource(R.drawable.blue_button_background);
            return;
        }

        String appVersion = sessionManager.GetValue("appVersion");

        // Only a date strictly after now survives. Otherwise the empty string is sent; the chosen
        // date is kept for a retry.
        String sendDate = dateControl(deliveryDate) ? deliveryDate : "";

        // If orderId or orders is empty, no request is made and the user is sent to the login
        // flow.
        if (!orderId.equals("") && !orders.equals("")) {
            Common.startLoading(activity.getSupportFragmentManager());
            // discountAmount is assigned in two branches, so it is not effectively final. The
            // callback needs this final copy.
            double finalDiscountAmount = discountAmount;
            Common.restService.orderReceive(orderId, orders, discountAmount, prePayAmount, comment, sendDate, location, appVersion, "").enqueue(new Callback<OrderReceiveResponse>() {
                @Override
                public void onResponse(Call<OrderReceiveResponse> call, Response<OrderReceiveResponse> response) {
                    // The toast, and the WhatsApp message when requested, depend only on a
                    // non-null message, not on the result code.
                    if (activity != null && response.body() != null && response.body().message != null) {
                        Toast.makeText(activity, response.body().message, Toast.LENGTH_SHORT).show();
                        myOrderReceiveResponse = response.body();
                        if (withWhatsapp) {
                            WithWhatsappAction(finalDiscountAmount);
                        }
                    }
                    // Only result 0 takes the success path. Any other result, or no body,
                    // re-enables the caller's button and the send button.
                    if (response.body() != null && response.body().result == 0) {
                        buttonIF.enabled();

                        sessionManager.SetValue("all_order_1", "");
                        sessionManager.SetValue("all_order_bar_position", "");
                        sessionManager.SetValue("all_order_6", "");

                        if (Common.orderRefresh != null) {
                            int orderStatus;
                            // An empty stored status falls back to 1. Non-numeric text would make
                            // parseInt throw.
                            String status = sessionManager.GetValue("all_order_status");
                            if (status.equals("")) {
                                orderStatus = 1;
                            } else {
                                orderStatus = Integer.parseInt(status);
                            }
                            Common.orderRefresh.orderRefresh(orderStatus, false);
                        }

                        // The local String status declared above is out of scope here, so this
                        // compares the int field set by the constructor.
                        if (status == 1 && fragment != null && orderId != null) {
                            ((ClaimsDetailFragment) fragment).dataPrinting(orderId);
                        } else {
                            try {
                                // dismiss throws IllegalStateException once the host's state is
                                // saved. The fallback dismisses without that check.
                                dismiss();
                            } catch (IllegalStateException e) {
                                dismissAllowingStateLoss();
                            }
                            if (activity != null && !activity.isFinishing())
                                activity.onBackPressed();
                        }

                        ((ClaimsDetailFragment) fragment).getPath();
                    } else {
                        buttonIF.enabled();
                        sendBtn.setEnabled(true);
                        sendBtn.setBackgroundResource(R.drawable.blue_button_background);
                    }
                    // Runs on both the success and the failure branch, so the loading indicator
                    // started before the request is always stopped once a response arrives.
                    Common.stopLoading();
                }

                @Override
                public void onFailure(Call<OrderReceiveResponse> call, Throwable t) {
                    buttonIF.enabled();

                    sendBtn.setEnabled(true);
                    sendBtn.setBackgroundResource(R.drawable.blue_button_background);

                    Common.stopLoading();
                    if (t.getMessage() != null) {
                        Functions.showErrorMessage(activity, t.getMessage());
                    }
                }
            });
        } else {
            buttonIF.enabled();
            Functions.errorGoLogin(activity);
        }
    }

    /**
     * Fills the Common.user.msgAlindi template. Both the customer-number and order-number
     * placeholders receive OrderTicketId, and both price placeholders receive OrderTotal. The
     * delivery date comes from the server's response rather than from the picked date.
     */
    private void WithWhatsappAction(double discount) {

        if (myOrderReceiveResponse == null) return;

        String deliveryDate = myOrderReceiveResponse.DeliveryDate;

        String message = Common.user.msgAlindi.
                replace(getString(R.string.placeholder_customer_name), myOrderReceiveResponse.CustomerName).
                replace(getString(R.string.placeholder_customer_no), myOrderReceiveResponse.OrderTicketId).
                replace(getString(R.string.placeholder_order_no), myOrderReceiveResponse.OrderTicketId).
                replace(getString(R.string.placeholder_carpet_count), String.valueOf(myOrderReceiveResponse.CarpetCount)).
                replace(getString(R.string.placeholder_m2), m2).
                replace(getString(R.string.placeholder_price), String.valueOf(myOrderReceiveResponse.OrderTotal)).
                replace(getString(R.string.placeholder_price_2), String.valueOf(myOrderReceiveResponse.OrderTotal)).
                replace(getString(R.string.placeholder_delivery_date), deliveryDate).
                replace(getString(R.string.placeholder_delivery_date_2), deliveryDate);

        Functions.sendMessageWithWP(activity, phone, message);
    }

    /**
     * Splits a day.month.year string and returns true only when it is not today's string and lies
     * after the current moment. A date picked for tomorrow passes. Today or a past day returns
     * false. Text without exactly three dot-separated parts also returns false, while non-numeric
     * parts make parseInt throw.
     */
    private boolean dateControl(String deliveryDate) {
        boolean isControl = false;
        if (deliveryDate != null && deliveryDate.contains(".")) {
            String[] dateParts = deliveryDate.split("\\.");
            if (dateParts != null && dateParts.length == 3) {
                Calendar deliveryCalendar = Calendar.getInstance();
                // deliveryCalendar keeps the current time of day. A later calendar day is therefore
                // always after now, while today's date never is.
                deliveryCalendar.set(Integer.parseInt(dateParts[2]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[0]));

                Calendar now = Calendar.getInstance();

                if (!todayDate.equals(deliveryDate) && now.getTimeInMillis() < deliveryCalendar.getTimeInMillis()) {
                    isControl = true;
                }
            }
        }

        return isControl;
    }

    private void close() {
        buttonIF.enabled();
        dismiss();
    }

    private void date() {
        // The picker always opens at today's date, even after a date has already been chosen.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, this,
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sendBtn) {
            // The button is disabled before sending so repeated taps can't start a second request.
            // Every failed or rejected path in sendData turns it back on.
            sendBtn.setEnabled(false);
            sendBtn.setBackgroundResource(R.drawable.blue_button_background_disable);
            sendData();
        } else if (id == R.id.closeBtn) {
            close();
        } else if (id == R.id.dateBtn) {
            date();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based. Adding 1 produces the same form as todayDate, so
        // picking today still equals todayDate and is rejected by dateControl.
        deliveryDate = dayOfMonth + "." + (month + 1) + "." + year;
        dateBtn.setText(deliveryDate);
    }
}
