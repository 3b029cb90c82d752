/*
 * Loads the current user's daily report from the REST service, lists each entry as an
 * OrderListItem row, and can print the report over Bluetooth. A successful load fills both
 * dailyReports and a DailyOrderListPrinter holding the summary totals. The print button later adds
 * one printable line per entry and passes the printer object to BluetoothActivity. The refresh
 * button repeats the load. The text scale is read from SessionManager when the view is created and
 * written back from setScale, and onDestroy resets the activity's scale target.
 */
package com.quaralia.halipratik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.BluetoothActivity;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.interfaces.IViewScale;
import com.quaralia.halipratik.models.DailyOrderListPrinter;
import com.quaralia.halipratik.models.DailyReport;
import com.quaralia.halipratik.models.DailyReportResponse;
import com.quaralia.halipratik.models.OrderDetailPrinter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DailyReportFragment extends Fragment implements IViewScale {

    private View rootView;
    private MenuActivity activity;
    private SessionManager sessionManager;

    private LinearLayout dailyReportList;
    private FloatingActionButton refreshBtn;
    private FloatingActionButton printBtn;

    /**
     * Built anew on each successful load with the report's summary fields. printer() then adds the
     * terminal number, patern and the printable lines before hand-off.
     */
    private DailyOrderListPrinter printer;

    /**
     * Set only in the same branch that creates printer, so a non-empty list means printer is not
     * null.
     */
    private List<DailyReport> dailyReports;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.daily_report_fragment, container, false);

        activity = (MenuActivity) getActivity();
        sessionManager = new SessionManager(activity);
        // The loading indicator started here is stopped in updateList, in the null-body branch or
        // in onFailure, whichever the first load reaches.
        Common.startLoading(activity.getSupportFragmentManager());


        activity.getSupportActionBar().setTitle(Common.resources.getString(R.string.daily_report));
        activity.getSupportActionBar().setSubtitle("");
        activity.hideMenus();

        dailyReportList = rootView.findViewById(R.id.dailyReportList);
        refreshBtn = rootView.findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.startLoading(activity.getSupportFragmentManager());
                getDailyReports();
            }
        });


        printBtn = rootView.findViewById(R.id.printBtn);
        printBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printer();
            }
        });

        // A stored value of 0 is taken as "never set" and replaced by 1f, the unscaled size.
        float textScale = sessionManager.GetFloat("textScale");
        if (textScale == 0)
            textScale = 1f;
        activity.setViewScale(this, textScale);

        getDailyReports();

        return rootView;
    }

    /**
     * Needs a logged-in user with a non-empty userid and postId, otherwise it sends the user to
     * login. The request also carries the stored app version. The reply is handled asynchronously,
     * so the rows appear only after onResponse runs updateList.
     */
    private void getDailyReports() {
        String appVersion = sessionManager.GetValue("appVersion");
        if (Common.user == null || Common.user.userid.equals("") || Common.user.postId.equals("")){
            Functions.errorGoLogin(activity);
            return;
        }
        Common.restService.dailyReport(Common.user.userid, Common.user.postId, appVersion).enqueue(new Callback<DailyReportResponse>() {
            @Override
            public void onResponse(Call<DailyReportResponse> call, Response<DailyReportResponse> response) {

                DailyReportResponse report = response.body();

                // A missing body, for example on a non-success HTTP status, only stops the loader
                // and keeps the previous rows and printer.
                if (report != null) {

                    printer = new DailyOrderListPrinter();
                    printer.adetAlinacak = report.adetAlinacak;
                    printer.adetIslemde = report.adetIslemde;
                    printer.adetTamamlandi = report.adetTamamlandi;
                    printer.adetTeslimat = report.adetTeslimat;
                    printer.adetVeresiye = report.adetVeresiye;
                    printer.toplamTamamlanandi = report.toplamTamamlanandi;
                    printer.toplamVeresiye = report.toplamVeresiye;
                    printer.raporTarihi = report.raporTarihi;

                    dailyReports = report.lst;
                    updateList();
                } else
                    Common.stopLoading();

            }

            @Override
            public void onFailure(Call<DailyReportResponse> call, Throwable t) {

                if (t.getMessage() != null) {
                    Functions.showErrorMessage(activity, t.getMessage());
                }
                Common.stopLoading();
            }
        });
    }

    @Override
    public void onDestroy() {

        if (activity != null) {
            // Detaches this fragment from the activity's scale callbacks and restores scale 1f, so
            // later scale changes do not reach destroyed views.
            activity.setViewScale(null, 1f);
        }
        super.onDestroy();
    }

    /**
     * Applies the scale to every OrderListItem row and skips any other child view.
     */
    @Override
    public void setScale(float scale) {
        if (dailyReportList != null && dailyReportList.getChildCount() > 0) {
            int count = dailyReportList.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = dailyReportList.getChildAt(i);
                if (view == null || !(view instanceof OrderListItem))
                    continue;
                ((OrderListItem) view).setScale(scale);
            }

            // The scale is saved only when at least one row exists, so a change made on an empty
            // list does not persist.
            if (sessionManager != null)
                sessionManager.SetValue("textScale", scale);
        }
    }

    private void updateList() {

        // Old rows are removed first so that a refresh replaces the list instead of appending to
        // it.
        if (dailyReportList != null && dailyReportList.getChildCount() > 0) {
            dailyReportList.removeAllViews();
        }

        // A null list shows the "empty" toast. A non-null but empty list still shows the success
        // toast and adds no rows.
        if (dailyReports == null) {
            Toast.makeText(activity, Common.resources.getString(R.string.daily_report) + " " + Common.resources.getString(R.string.listEmtpy), Toast.LENGTH_LONG).show();
            Common.stopLoading();
            return;
        } else {
            Toast.makeText(activity, Common.resources.getString(R.string.daily_report) + " " + Common.resources.getString(R.string.listSuccess), Toast.LENGTH_SHORT).show();
        }

        int l = dailyReports.size();
        if (l > 0) {
            for (int i = 0; i < l; i++) {

                DailyReport dailyReport = dailyReports.get(i);

                OrderListItem item = new OrderListItem(activity, dailyReport);
                dailyReportList.addView(item);
            }
        }

        Common.stopLoading();
    }


    /**
     * Does nothing until a non-empty report has loaded. Because dailyReports and printer are set
     * together, printer is filled when this check passes.
     */
    private void printer() {

        if (dailyReports == null || dailyReports.size() == 0)
            return;

        Common.printer = 0;
        Common.mini_printer = 1;

        printer.terminalNo = Common.user.postId;
        printer.patern = 1;

        List<OrderDetailPrinter> printerLines = new ArrayList<>();
        int l = dailyReports.size();
        for (int i = 0; i < l; i++) {

            DailyReport dailyReport = dailyReports.get(i);
            OrderDetailPrinter line = new OrderDetailPrinter();
            // Name, address and order type are converted to ASCII with commas removed. The phone
            // number is copied as is.
            line.name = changeTurkishCharater(dailyReport.adsoyad);
            line.tel_no = dailyReport.telefon;
            line.addres = changeTurkishCharater(dailyReport.adres);
            line.orderTName = changeTurkishCharater(dailyReport.orderTName);
            printerLines.add(line);
        }

        printer.printerLines = printerLines;

        // If a printer address was stored after an earlier successful print, it is used directly.
        // Otherwise BluetoothActivity is opened with the printer data as a JSON extra so a device
        // can be chosen.
        String miniLastAddress = sessionManager.GetValue("mini_last_success_address");
        if (miniLastAddress != null && !miniLastAddress.equals("")) {
            new BluetoothActivity(miniLastAddress, printer, activity);
        } else {
            Intent intent = new Intent(activity, BluetoothActivity.class);
            intent.putExtra("dailyOrderList", Common.gson.toJson(printer));
            activity.startActivity(intent);
        }

    }


    /**
     * Replaces each Turkish letter with its plain ASCII counterpart and each comma with a space.
     * For example, "Üsküdar, Kadıköy" becomes "Uskudar  Kadikoy", with two spaces because the
     * comma's space is kept.
     */
    private String changeTurkishCharater(String data) {

        return data.replace('ö', 'o')
                .replace('ü', 'u').replace('ş', 's').replace('ğ', 'g').replace('ç', 'c')
                .replace('ı', 'i').replace('Ç', 'C').replace('Ö', 'O')
                .replace('Ü', 'U').replace('Ş', 'S').replace('Ğ', 'G')
                .replace('İ', 'I').replace(',', ' ');
    }


}
