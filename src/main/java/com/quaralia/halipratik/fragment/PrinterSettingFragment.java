/*
 * Edits the shared printer settings in Common.setting. onCreateView copies each boolean into a
 * switch and each string into its spinner by finding it in the spinner's resource array. The save
 * button writes every control back into Common.setting and stores the object as JSON under
 * "setting" through SessionManager. The in-car printer spinner controls visibility: TSC shows the
 * vertical-mm row, and "Milestone 1" shows the one-way switch. Nothing is written until save is
 * pressed, so changes are lost if the screen is left without saving.
 */
package com.quaralia.halipratik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.SessionManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class PrinterSettingFragment extends Fragment {
    private FloatingActionButton saveBtn;
    private View vw;
    private MenuActivity activity;
    private LinearLayout tscVerticalMMLayout;

    private Switch secondCopySwitch;
    private Switch addressShowSwitch;
    private Switch terminalNoShowSwitch;
    private Switch carpetNameShowSwitch;
    private Switch dateShowSwitch;
    private Switch orderNoShowSwitch;
    private Switch barcodeShowSwitch;
    private Switch companyNameShowSwitch;
    private Switch custmNoShowSwitch;
    private Switch phoneShowSwitch;
    private Switch m2ShowSwitch;
    private Switch oneWayDirection;

    private Spinner printerSelectedSpin;
    private Spinner tscVerticalMMSelectedSpin;
    private Spinner companyHeadSizeSpin;
    private Spinner inCarPrinterSelectedSpin;
    /**
     * Created in onCreateView from the hosting activity; it is used only to store the JSON on
     * save.
     */
    private SessionManager sessionManager;

    public PrinterSettingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      
        vw = inflater.inflate(R.layout.printer_setting_fragment, container, false);
        // The host must be MenuActivity, because getActivity is cast without a check before
        // hideMenus is called.
        activity = (MenuActivity) getActivity();
        activity.hideMenus();

        sessionManager = new SessionManager(activity);
        tscVerticalMMLayout = vw.findViewById(R.id.tscVerticalMMLayout);
        printerSelectedSpin = vw.findViewById(R.id.printerSelectedSpin);
        tscVerticalMMSelectedSpin = vw.findViewById(R.id.tscVerticalMMSelectedSpin);
        companyHeadSizeSpin = vw.findViewById(R.id.companyHeadSizeSpin);
        inCarPrinterSelectedSpin = vw.findViewById(R.id.inCarPrinterSelectedSpin);
        m2ShowSwitch = vw.findViewById(R.id.m2ShowSwitch);
        m2ShowSwitch.setChecked(Common.setting.m2Show);
        oneWayDirection = vw.findViewById(R.id.oneWayDirection);
        oneWayDirection.setChecked(Common.setting.oneWayDirection);


        carpetNameShowSwitch = vw.findViewById(R.id.carpetNameShowSwitch);
        carpetNameShowSwitch.setChecked(Common.setting.carpetNameShow);
        dateShowSwitch = vw.findViewById(R.id.dateShowSwitch);
        dateShowSwitch.setChecked(Common.setting.dateShow);
        barcodeShowSwitch = vw.findViewById(R.id.barcodeShowSwitch);
        barcodeShowSwitch.setChecked(Common.setting.barcodeShow);
        orderNoShowSwitch = vw.findViewById(R.id.orderNoShowSwitch);
        orderNoShowSwitch.setChecked(Common.setting.orderNoShow);
        custmNoShowSwitch = vw.findViewById(R.id.custmNoShowSwitch);
        custmNoShowSwitch.setChecked(Common.setting.custmNoShow);
        phoneShowSwitch = vw.findViewById(R.id.phoneShowSwitch);
        phoneShowSwitch.setChecked(Common.setting.phoneShow);
        companyNameShowSwitch = vw.findViewById(R.id.companyNameShowSwitch);
        companyNameShowSwitch.setChecked(Common.setting.companyNameShow);
        secondCopySwitch = vw.findViewById(R.id.secondCopySwitch);
        secondCopySwitch.setChecked(Common.setting.secondCopyShow);
        addressShowSwitch = vw.findViewById(R.id.addressShowSwitch);
        addressShowSwitch.setChecked(Common.setting.addressShow);
        terminalNoShowSwitch = vw.findViewById(R.id.terminalNoShowSwitch);
        terminalNoShowSwitch.setChecked(Common.setting.terminalNo);


        String[] printer_types = getResources().getStringArray(R.array.printers_array);
        // The saved text is looked up in the resource array and its index is used as the spinner
        // position. This picks the right entry only when the spinner shows that same array in the
        // same order.
        printerSelectedSpin.setSelection(ItemIndis(printer_types, Common.setting.mobilePrinterType));

        String[] plug_print_head_size_array = getResources().getStringArray(R.array.plug_print_head_size_array);
        companyHeadSizeSpin.setSelection(ItemIndis(plug_print_head_size_array, Common.setting.companyHeadSize));

        String[] array_tsc_type = getResources().getStringArray(R.array.tsc_type);
        String[] array_tsc_vertical_mm = getResources().getStringArray(R.array.tsc_vertical_mm);
        tscVerticalMMSelectedSpin.setSelection(ItemIndis(array_tsc_vertical_mm, Common.setting.tscVerticalMM));


        String[] array_vehicle_printers_type = getResources().getStringArray(R.array.vehicle_printers_array);
        inCarPrinterSelectedSpin.setSelection(ItemIndis(array_vehicle_printers_type, Common.setting.aracEtiketType));

        // Sets the one-way switch's starting visibility from the saved type; the listener below
        // recomputes it, along with the TSC row, whenever a selection is reported.
        if (Common.setting.aracEtiketType.equals("Milestone 1")) {
            oneWayDirection.setVisibility(View.VISIBLE);
        } else {
            oneWayDirection.setVisibility(View.GONE);
        }

        inCarPrinterSelectedSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Matching uses the item's displayed text, so these literals must match the
                // entries in the vehicle printers array exactly, including case and the space in
                // "Milestone 1".
                if (inCarPrinterSelectedSpin.getSelectedItem().toString().equals("TSC")) {
                    oneWayDirection.setVisibility(View.GONE);
                    tscVerticalMMLayout.setVisibility(View.VISIBLE);
                } else {
                    tscVerticalMMLayout.setVisibility(View.GONE);

                    if (inCarPrinterSelectedSpin.getSelectedItem().toString().equals("Milestone 1")) {
                        oneWayDirection.setVisibility(View.VISIBLE);
                    } else {
                        oneWayDirection.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        saveBtn = vw.findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden controls are saved too: oneWayDirection keeps its checked state even when
                // hidden, and the vertical-mm value is stored for every printer type.
                Common.setting.oneWayDirection = oneWayDirection.isChecked();
                Common.setting.carpetNameShow = carpetNameShowSwitch.isChecked();
                Common.setting.m2Show = m2ShowSwitch.isChecked();
                Common.setting.dateShow = dateShowSwitch.isChecked();
                Common.setting.barcodeShow = barcodeShowSwitch.isChecked();
                Common.setting.orderNoShow = orderNoShowSwitch.isChecked();
                Common.setting.custmNoShow = custmNoShowSwitch.isChecked();
                Common.setting.phoneShow = phoneShowSwitch.isChecked();
                Common.setting.companyNameShow = companyNameShowSwitch.isChecked();
                Common.setting.secondCopyShow = secondCopySwitch.isChecked();
                Common.setting.addressShow = addressShowSwitch.isChecked();
                Common.setting.terminalNo = terminalNoShowSwitch.isChecked();
                Common.setting.aracEtiketType = inCarPrinterSelectedSpin.getSelectedItem().toString();
                Common.setting.mobilePrinterType = printerSelectedSpin.getSelectedItem().toString();
                Common.setting.companyHeadSize = companyHeadSizeSpin.getSelectedItem().toString();
                // tscType is set to this fixed literal on every save, because this screen has no
                // control for it.
                Common.setting.tscType = "Dikey";
                Common.setting.tscVerticalMM = tscVerticalMMSelectedSpin.getSelectedItem().toString();

                // The success toast appears before the settings are serialised and stored, so it
                // does not reflect what SetValue does next.
                Toast.makeText(activity, Common.resources.getString(R.string.process_success), Toast.LENGTH_SHORT).show();
                // The whole settings object is serialised with Gson and replaces the earlier value
                // under the "setting" key.
                String stringSetting = Common.gson.toJson(Common.setting);
                sessionManager.SetValue("setting", stringSetting);


            }
        });


        return vw;
    }

    /**
     * Searches for the first exact, case-sensitive match of param and returns 0, the first spinner
     * entry, when nothing matches or param is null. For example, {"A","B","C"} with "B" gives 1,
     * and with "D" gives 0. The byte counter limits it to arrays of at most 127 entries.
     */
    private int ItemIndis(String[] array, String param) {
        for (byte i = 0; i < array.length; i++)
            if (array[i].equals(param))
                return i;

        return 0;
    }
}
