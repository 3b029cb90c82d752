/*
 * Shows a bottom sheet of five floating buttons, and each one calls a single method on the
 * order-detail activity and then closes the sheet. The activity reference comes from the
 * constructor. When the framework rebuilds the sheet with the no-argument constructor, it comes
 * from the host in onCreateView instead, so every click handler depends on that lookup having run
 * first. The sheet's appearance comes from the style returned by getTheme.
 */
package com.quaralia.halipratik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.OrderDetailActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class OrderDetailBottomButonDialogFragment extends BottomSheetDialogFragment {

    private View view;
    private OrderDetailActivity activity;

    private FloatingActionButton takeCarpetPictureBtn;
    private FloatingActionButton orderDetailBtn;
    private FloatingActionButton addCarpetBtn;
    private FloatingActionButton editCarPrinterBtn;
    private FloatingActionButton addNoteBtn;

    public OrderDetailBottomButonDialogFragment() {
    }

    /**
     * The click handlers call into this activity. The no-argument constructor, which the framework
     * uses to recreate the sheet, leaves activity null, and onCreateView then takes the host.
     */
    public OrderDetailBottomButonDialogFragment(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.order_detail_bottom_sheet_layout,container,false);
        // The cast assumes the sheet is only shown over an OrderDetailActivity; any other host
        // throws ClassCastException here.
        if (activity == null) activity = (OrderDetailActivity) getActivity();

        // Window features must be requested before the dialog's content is set, so this call
        // belongs here rather than in onStart.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        takeCarpetPictureBtn = view.findViewById(R.id.takeCarpetPictureBtn);
        orderDetailBtn = view.findViewById(R.id.orderDetailBtn);
        addCarpetBtn = view.findViewById(R.id.addCarpetBtn);
        editCarPrinterBtn = view.findViewById(R.id.editCarPrinterBtn);
        addNoteBtn = view.findViewById(R.id.addNoteBtn);


        // Each handler calls the activity first and dismisses afterwards. The activity method runs
        // while the sheet is still attached, and the sheet closes whatever that method does.
        takeCarpetPictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.takeCameraImage();
                dismiss();
            }
        });
        orderDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.orderDetailOpenDialog();
                dismiss();
            }
        });
        addCarpetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.addCarpetOpenDialog();
                dismiss();
            }
        });
        editCarPrinterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.carPrinterForNumberOpenDialog();
                dismiss();
            }
        });
        addNoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.orderAddNoteDialog();
                dismiss();
            }
        });

        return view;
    }

    /**
     * BottomSheetDialogFragment builds its dialog with this style, which sets the sheet's
     * appearance.
     */
    @Override public int getTheme() {
        return R.style.AppBottomSheetDialogTheme;

    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
}
