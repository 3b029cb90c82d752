/*
 * Builds one call-history row: inflates call_history_item_view, fills its name, phone and date
 * from a CallerHistory, and adds it to this LinearLayout. Text size is 16 times a scale read from
 * the "textScale" session value, with 0 treated as 1; it is applied at creation only when
 * Common.setting.textScale is on. The call button opens a PhoneBottomDialogFragment for the row's
 * number.
 */
package com.quaralia.halipratik.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.models.CallerHistory;

public class CallerHistoryListItem extends LinearLayout  {
    private ImageButton callBtn;

    private Activity activity;

    /**
     * Multiplier for defaultFontSize; stays 1 if no context is given or nothing is stored.
     */
    private float scale = 1;

    private TextView nameView = null;
    private TextView phoneView = null;
    private TextView timeView = null;
    /**
     * Base size in sp; for example, a scale of 1.25 gives 16 × 1.25 = 20 sp.
     */
    private int defaultFontSize = 16;

    public CallerHistoryListItem(Activity activity, CallerHistory callerHistory) {
        super(activity);
        this.activity = activity;
        init(activity, callerHistory);
    }
    private void init(final Context context, final CallerHistory callerHistory) {
        if (context != null) {
            SessionManager sessionManager = new SessionManager(context);
            scale = sessionManager.GetFloat("textScale");
            if (scale == 0) {
                scale = 1;
            }
        }

        // Inflating Info Layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.call_history_item_view, null);
        nameView = view.findViewById(R.id.nameView);
        phoneView = view.findViewById(R.id.phoneView);
        timeView = view.findViewById(R.id.timeView);
        callBtn = view.findViewById(R.id.callBtn);
        nameView.setText(callerHistory.isim);
        phoneView.setText(callerHistory.tel);
        timeView.setText(callerHistory.tarih);
        callBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                goPhone(context,callerHistory.tel);
            }
        });

        // The null check that follows still guards Common.setting before its textScale flag is
        // read.
        Functions.settingNullControl(context);
        if(Common.setting!=null && Common.setting.textScale)
            setScale(scale);

        this.addView(view);

    }

    private void goPhone(Context context,String phone)
    {
        PhoneBottomDialogFragment phoneDialogFragment = new PhoneBottomDialogFragment(activity,phone);
        // The constructor passes the same activity as context, so this cast requires the row's
        // host to be an AppCompatActivity.
        phoneDialogFragment.show(((AppCompatActivity)context).getSupportFragmentManager(), "");

    }


    /**
     * Public so CallHistoryFragment.setScale can resize existing rows; unlike the call in init, it
     * applies the scale whatever Common.setting.textScale says.
     */
    public void setScale(float scale) {
        this.scale = scale;
        viewSetScale(this.nameView);
        viewSetScale(this.phoneView);
        viewSetScale(this.timeView);
    }
    private void viewSetScale(TextView v) {

        if (v != null) {
            v.setTextSize(defaultFontSize * scale);
        }
    }

}
