/*
 * Builds one order row by inflating orders_item_view and filling its text fields. The constructor
 * picks one of three formats: an order with an int status, an order with a boolean selection flag,
 * or a daily report entry. Each builder reads a text scale from the session, replaces a stored 0
 * with 1 and shortens the customer name. It applies the scale only when the global setting's
 * textScale flag is on. Phone and note lines are hidden when empty, and callers reach the inner
 * layout through getMainLayout.
 */
package com.quaralia.halipratik.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.models.DailyReport;
import com.quaralia.halipratik.models.OrderDetail;

public class OrderListItem extends LinearLayout {

    private LinearLayout mainLayout = null;
    /**
     * Multiplier on defaultFontSize, applied to every text view by setScale.
     */
    private float scale = 1.0f;

    private TextView customerNoView = null;
    private TextView addressView = null;
    private TextView phoneView = null;
    private TextView noteView = null;
    private TextView usernameView = null;
    private TextView amountView = null;
    /**
     * Base text size that setScale multiplies; for example, 16 * 1.25 gives 20 sp.
     */
    private int defaultFontSize = 16;

    /**
     * The int status picks the format of the customer-number line; only 6 adds the order type.
     */
    public OrderListItem(Context context, OrderDetail model, int status) {
        super(context);
        init(context,model,status);
    }
    /**
     * The boolean status picks a green background instead of the default one.
     */
    public OrderListItem(Context context, OrderDetail model, boolean status) {
        super(context);
        init(context,model,status);
    }

    public OrderListItem(Context context, DailyReport model) {
        super(context);
        dailyReport(context,model);
    }

    private void init(Context context, OrderDetail model, int status) {
        if(context != null)
        {
            SessionManager sessionManager = new SessionManager(context);
            scale = sessionManager.GetFloat("textScale");
            // A stored value of 0 is replaced by 1, so the text keeps its base size instead of
            // being set to size 0.
            if (scale == 0) {
                scale = 1;
            }
        }
        String usernameStr = "";
        LayoutInflater vi;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) vi.inflate(R.layout.orders_item_view, null);
        mainLayout = view.findViewById(R.id.mainLayout);
        LayoutParams mParam = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        // Names longer than 30 characters keep their first 29 and gain "..", so a 35-character
        // name becomes 31 characters, while a name of exactly 30 is shown whole. A null adsoyad
        // throws here.
        if(model.adsoyad.length()<=30){
            usernameStr = model.adsoyad;
        }else {
            usernameStr = model.adsoyad.substring(0,29) + "..";
        }

        usernameView = view.findViewById(R.id.usernameView);
        amountView = view.findViewById(R.id.amountView);
        addressView = view.findViewById(R.id.addressView);
        phoneView = view.findViewById(R.id.phoneView);
        noteView = view.findViewById(R.id.noteView);
        customerNoView = view.findViewById(R.id.customerNoView);
        usernameView.setText(usernameStr);
        amountView.setText(" | Tutar:" + model.tutar);
        // Common.setting is read only after Functions.settingNullControl has run. When the setting
        // is null or its textScale flag is off, setScale is skipped and the text keeps the sizes
        // from the layout.
        Functions.settingNullControl(context);
        if(Common.setting != null) {
            if (Common.setting.textScale) {
                setScale(scale);
            }
        }
        String typeText = "";
        // tip values other than 1 to 3 leave typeText empty, so the status-6 line ends in " | ".
        switch (model.tip){
            case 1:
                typeText = "Tipi: A";
                break;
            case 2:
                typeText = "Tipi: T";
                break;
            case 3:
                typeText = "Tipi: V";
                break;
        }
        // Both formats drop the S.No part when sipno is null or empty. For example, musno 12,
        // sipno "" and adet 3 with status 1 give "M.No:12 | Adedi:3", and status 6 with tip 2 adds
        // " | Tipi: T".
        if(status == 6){
            customerNoView.setText("M.No:" + model.musno +
                            (model.sipno != null && !model.sipno.equals("") ? " | S.No:" + model.sipno : "") +
                            " | Adedi:" + model.adet + " | " + typeText);
        }else {
            customerNoView.setText("M.No:" + model.musno +
                            (model.sipno != null && !model.sipno.equals("") ? " | S.No:" + model.sipno : "") +
                            " | Adedi:" + model.adet);

        }

        addressView.setText(model.adres);
        phoneView.setText(model.telefon);
        noteView.setText("Not: " + model.not);

        // Empty phone and note lines are removed with GONE, so they take no space in the row. The
        // note is tested on its raw value, not on the "Not: " text already set.
        if(model.telefon == null || model.telefon.equals("")){
            phoneView.setVisibility(GONE);
        }

        if(model.not == null || model.not.equals("")){
            noteView.setVisibility(GONE);
        }

        // The row fills the parent's width and stacks the inflated view vertically.
        this.setLayoutParams(mParam);
        this.setOrientation(LinearLayout.VERTICAL);
        this.addView(view);
    }
    /**
     * Unlike the other two builders, this one sets no layout params or orientation on the row
     * itself. It also prints sipno unconditionally, so a null value appears as the text null.
     */
    private void init(Context context, OrderDetail model, boolean status) {
        if(context != null)
        {
            SessionManager sessionManager = new SessionManager(context);
            scale = sessionManager.GetFloat("textScale");
            if (scale == 0) {
                scale = 1;
            }
        }
        LayoutInflater vi;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) vi.inflate(R.layout.orders_item_view, null);

        LayoutParams marginParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        marginParams.setMargins(5, 10, 0, 0);

        mainLayout = view.findViewById(R.id.mainLayout);
        // The background goes on the inner mainLayout, the same view that getMainLayout returns.
        if(status){
            mainLayout.setBackgroundResource(R.drawable.lines_selector_background_green);
        }else {
            mainLayout.setBackgroundResource(R.drawable.lines_selector_background);
        }
        usernameView = view.findViewById(R.id.usernameView);
        amountView = view.findViewById(R.id.amountView);
        addressView = view.findViewById(R.id.addressView);
        phoneView = view.findViewById(R.id.phoneView);
        noteView = view.findViewById(R.id.noteView);
        customerNoView = view.findViewById(R.id.customerNoView);
        Functions.settingNullControl(context);
        if(Common.setting != null) {
            if (Common.setting.textScale) {
                setScale(scale);
            }
        }

        String usernameStr = "";
        if(model.adsoyad.length()<=30){
            usernameStr = model.adsoyad;
        }else {
            usernameStr = model.adsoyad.substring(0,29) + "..";
        }

        usernameView.setText(usernameStr);
        amountView.setText(" | Tutar:" + model.tutar);
        customerNoView.setText("Müş.No: " + model.musno
                + " | Sip.No: " + model.sipno
                + " | Ürün Adedi: " + model.adet);
        addressView.setText(model.adres);
        phoneView.setText(model.telefon);
        noteView.setText("Not: " + model.not);

        if(model.telefon == null || model.telefon.equals("")){
            phoneView.setVisibility(GONE);
        }

        if(model.not == null || model.not.equals("")){
            noteView.setVisibility(GONE);
        }
        this.addView(view);
    }



    /**
     * Uses the same line format as the status-6 order row, but takes the type from orderType
     * instead of tip. It always sets full width and vertical orientation on the row.
     */
    private void dailyReport(Context context, DailyReport model) {
        if(context != null)
        {
            SessionManager sessionManager = new SessionManager(context);
            scale = sessionManager.GetFloat("textScale");
            if (scale == 0) {
                scale = 1;
            }
        }
        String usernameStr = "";
        LayoutInflater vi;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) vi.inflate(R.layout.orders_item_view, null);

        LayoutParams mParam = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        if(model.adsoyad.length()<=30){
            usernameStr = model.adsoyad;
        }else {
            usernameStr = model.adsoyad.substring(0,29) + "..";
        }

        usernameView = view.findViewById(R.id.usernameView);
        amountView = view.findViewById(R.id.amountView);
        addressView = view.findViewById(R.id.addressView);
        phoneView = view.findViewById(R.id.phoneView);
        noteView = view.findViewById(R.id.noteView);
        customerNoView = view.findViewById(R.id.customerNoView);
        Functions.settingNullControl(context);
        if(Common.setting != null) {
            if (Common.setting.textScale) {
                setScale(scale);
            }
        }
        usernameView.setText(usernameStr);
        amountView.setText(" | Tutar:" + model.tutar);
        String typeText = "";
        switch (model.orderType){
            case 1:
                typeText = "Tipi: A";
                break;
            case 2:
                typeText = "Tipi: T";
                break;
            case 3:
                typeText = "Tipi: V";
                break;
        }

        customerNoView.setText("M.No:" + model.musno +
                        (model.sipno != null && !model.sipno.equals("") ? " | S.No:" + model.sipno : "") +
                        " | Adedi:" + model.adet + " | " + typeText);

        addressView.setText(model.adres);
        phoneView.setText(model.telefon);
        noteView.setText("Not: " + model.not);

        if(model.telefon == null || model.telefon.equals("")){
            phoneView.setVisibility(GONE);
        }

        if(model.not == null || model.not.equals("")){
            noteView.setVisibility(GONE);
        }

        this.setLayoutParams(mParam);
        this.setOrientation(LinearLayout.VERTICAL);
        this.addView(view);
    }

    /**
     * Public so a caller can resize an existing row; viewSetScale skips any view not yet looked
     * up.
     */
    public void setScale(float scale) {
        this.scale = scale;
        viewSetScale(usernameView);
        viewSetScale(amountView);
        viewSetScale(addressView);
        viewSetScale(phoneView);
        viewSetScale(noteView);
        viewSetScale(customerNoView);
    }
    private void viewSetScale(TextView mView) {
        if(mView != null) {
            mView.setTextSize(defaultFontSize * scale);
        }
    }

    /**
     * Returns the inflated inner layout, not this wrapper; every constructor runs a builder that
     * sets it.
     */
    public LinearLayout getMainLayout() {
        return mainLayout;
    }
}
