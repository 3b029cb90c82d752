/*
 * Shows a bottom sheet of six buttons that each act on one phone number through Functions and then
 * close the sheet: dial it, copy it, pass it to sendMessageWhatSapp with either flag value, or
 * pass it to callWithNetsipp with one of two package-style strings. onCreateView reads the number
 * from the arguments bundle under "phone", so the two-argument constructor or setArguments must
 * come before the sheet is shown. getTheme supplies the sheet's style.
 */
package com.quaralia.halipratik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.common.Functions;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class PhoneBottomDialogFragment extends BottomSheetDialogFragment {
    private String phone;
    private Context context;

    public PhoneBottomDialogFragment() {
    }

    /**
     * The phone is also kept in the arguments bundle, so an instance the framework recreates
     * through the empty constructor reads it back in onCreateView.
     */
    public PhoneBottomDialogFragment(Context context, String phone) {
        this.phone = phone;
        this.context=context;
        Bundle arguments = new Bundle();
        arguments.putString("phone", phone);
        setArguments(arguments);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.phone_bottom_sheet_layout, container, false);
        phone = getArguments().getString("phone");
        // Hides the dialog's title bar; requestFeature takes effect only before the window content
        // is set, and that has not happened yet while the view is being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final ImageButton phoneBtn = vw.findViewById(R.id.phoneBtn);
        final ImageButton phoneNumberCopyBtn = vw.findViewById(R.id.phoneNumberCopyBtn);
        final ImageButton whatsappBtn = vw.findViewById(R.id.whatsappBtn);
        final ImageButton businessWhatsappBtn = vw.findViewById(R.id.businessWhatsappBtn);
        final ImageButton netsippBtn = vw.findViewById(R.id.netsippBtn);
        final ImageButton netsippPlusBtn = vw.findViewById(R.id.netsippPlusBtn);

        phoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every handler uses the inflated view's context instead of the context field, and
                // it closes the sheet once the helper returns.
                Functions.callPhone(vw.getContext(), phone);
                dismiss();
            }
        });
        phoneNumberCopyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Functions.copyPhoneNumber(vw.getContext(), phone);
                dismiss();
            }
        });
        whatsappBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both WhatsApp buttons use the same helper and differ only in the boolean: true
                // here and false for the business button.
                Functions.sendMessageWhatSapp(vw.getContext(), phone, true);
                dismiss();
            }
        });
        businessWhatsappBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Functions.sendMessageWhatSapp(vw.getContext(), phone, false);
                dismiss();
            }
        });
        netsippBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two callWithNetsipp buttons differ only in the third argument, so adding
                // another one means passing a new string here.
                Functions.callWithNetsipp(vw.getContext(), phone, "net.com.netsipp");
                dismiss();
            }
        });
        netsippPlusBtn.setOnClickListener(view -> {
            Functions.callWithNetsipp(vw.getContext(), phone, "com.netsippplus.android");
            dismiss();
        });
        return vw;
    }

    @Override
    public int getTheme() {
        // Gives the sheet the AppBottomSheetDialogTheme style in place of the default bottom sheet
        // theme.
        return R.style.AppBottomSheetDialogTheme;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
