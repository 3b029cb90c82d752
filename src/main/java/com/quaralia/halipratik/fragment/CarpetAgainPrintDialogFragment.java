/*
 * Lets the user pick individual carpet numbers from an invoice to print again, and hands them to
 * the activity. Numbers typed into numberCarpet are checked against the invoice's toplamadet and
 * against the numbers already chosen, then shown as removable rows. Print passes the chosen list
 * to carPrinterForNumberPrinting and closes the dialog. It has no effect while the list is empty.
 */
package com.quaralia.halipratik.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.OrderDetailActivity;
import com.quaralia.halipratik.models.InvoceModel;

import java.util.ArrayList;
import java.util.List;

public class CarpetAgainPrintDialogFragment extends DialogFragment {

    private View vw;
    private EditText numberCarpet;
    private Button closeBtn, printBtn;
    private OrderDetailActivity activity;
    private TextView countCarpet;
    private InvoceModel invoice;
    private ImageButton addPrintCarpet;
    private LinearLayout printingCarpetList;
    private List<Integer> carpetNumbers;
    private Resources resources;

    /**
     * Keeps the activity and invoice passed in; resources is taken from the activity at
     * construction time.
     */
    public CarpetAgainPrintDialogFragment(OrderDetailActivity activity, InvoceModel invoice) {
        this.activity = activity;
        this.invoice = invoice;
        resources = activity.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vw = inflater.inflate(R.layout.carpet_again_print_dialog_fragment, container, false);
        // Makes back presses and outside touches ignored, so only the close and print buttons end
        // the dialog.
        this.setCancelable(false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        carpetNumbers = new ArrayList<>();

        numberCarpet = vw.findViewById(R.id.numberCarpet);
        countCarpet = vw.findViewById(R.id.countCarpet);
        countCarpet.setText("/" + invoice.toplamadet);
        addPrintCarpet = vw.findViewById(R.id.addPrintCarpet);
        addPrintCarpet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is ignored, and numbers above toplamadet are refused. Repeats are
                // refused except for 0, which the check lets through any number of times.
                String carpetNum = numberCarpet.getText().toString();
                if(carpetNum.equals(""))
                    return;

                int carpetNumInt = Integer.parseInt(carpetNum);
                if(carpetNumInt > invoice.toplamadet) {
                    Toast.makeText(activity, "Hata:Halı numarası toplam halı sayısından büyük olamaz!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(carpetNumbers != null && (carpetNumInt != 0 && carpetNumbers.contains(Integer.parseInt(carpetNum)))) {
                    Toast.makeText(activity, "Hata:Girilen halı numarası listede mevcut.", Toast.LENGTH_SHORT).show();
                    return;
                }

                carpetNumbers.add(Integer.parseInt(carpetNum));
                numberCarpet.setText("");
                updateCarpetList();
            }
        });

        printingCarpetList = vw.findViewById(R.id.printingCarpetList);

        closeBtn = vw.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        printBtn = vw.findViewById(R.id.printBtn);
        printBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs at least one chosen number, otherwise the tap is ignored.
                if(carpetNumbers != null && !carpetNumbers.isEmpty()) {
                    activity.carPrinterForNumberPrinting(invoice, carpetNumbers);
                    dismiss();
                }
            }
        });

        return vw;
    }

    private void updateCarpetList() {
        if (printingCarpetList != null) {
            if (printingCarpetList.getChildCount() > 0)
                printingCarpetList.removeAllViews();
        }

        // Walks the list from the end, so the most recently added number is shown at the top. Each
        // row captures its list position, and remove(int) deletes by position, not by value.
        // Because the list is redrawn after every removal, those positions stay current.
        int size = carpetNumbers.size();
        for(int i = size - 1 ; i >= 0 ; i --) {
            final int carpetNumber = carpetNumbers.get(i);
            final int index = i;
            AddCarpetPrintLine addCarpetPrintLine = new AddCarpetPrintLine(activity, carpetNumber + "/" + invoice.toplamadet, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    carpetNumbers.remove(index);
                    updateCarpetList();
                }
            });
            printingCarpetList.addView(addCarpetPrintLine);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }
}
