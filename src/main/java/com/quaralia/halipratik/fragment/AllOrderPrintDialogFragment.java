/*
 * Shows a non-cancelable dialog with no title, three print choices and a close button. Each print
 * choice calls printsOps on the fragment passed to the constructor with code 1, 2 or 3, then
 * closes the dialog.
 */
package com.quaralia.halipratik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;

public class AllOrderPrintDialogFragment extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private Button allOrderPrintBtn, allOrderSummaryPrintBtn, selectionOrderPrintBtn, closeBtn;
    private TextView messageView;
    /**
     * Null when the no-arg constructor is used, which is how the system recreates fragments; the
     * print buttons then only dismiss.
     */
    private Fragment fragment = null;

    public AllOrderPrintDialogFragment() {
        super();
    }

    public AllOrderPrintDialogFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.all_order_print_dialog_fragment, container, false);
        // Back presses and outside taps cannot close the dialog, so closeBtn or a print choice is
        // the only way out.
        setCancelable(false);
        // requestFeature has to run before the dialog's content is set, and onCreateView runs
        // before that happens.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        messageView = rootView.findViewById(R.id.messageView);

        allOrderPrintBtn = rootView.findViewById(R.id.allOrderPrintBtn);
        allOrderPrintBtn.setOnClickListener(this);

        allOrderSummaryPrintBtn = rootView.findViewById(R.id.allOrderSummaryPrintBtn);
        allOrderSummaryPrintBtn.setOnClickListener(this);

        selectionOrderPrintBtn = rootView.findViewById(R.id.selectionOrderPrintBtn);
        selectionOrderPrintBtn.setOnClickListener(this);

        closeBtn = rootView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {

        if (getDialog() != null) {
            // Widens the window to full screen width once the dialog exists; the height wraps the
            // content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // The stored fragment must be an AllOrdersFragment; any other type throws
        // ClassCastException at the cast.
        if (v.getId() == R.id.allOrderPrintBtn) {
            if (fragment != null) {
                ((AllOrdersFragment) fragment).printsOps((byte) 1);
            }
            dismiss();
        } else if (v.getId() == R.id.allOrderSummaryPrintBtn) {
            if (fragment != null) {
                ((AllOrdersFragment) fragment).printsOps((byte) 2);
            }
            dismiss();
        } else if (v.getId() == R.id.selectionOrderPrintBtn) {
            if (fragment != null) {
                ((AllOrdersFragment) fragment).printsOps((byte) 3);
            }
            dismiss();
        } else if (v.getId() == R.id.closeBtn) {
            dismiss();
        }
    }
}
