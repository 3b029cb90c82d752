/*
 * Phone input field that, after a context-menu paste, rereads the clipboard and rewrites pasted
 * numbers longer than 10 characters. It removes spaces and, when "+9" appears, drops the first two
 * characters, so an international number becomes a local-style one.
 */
package com.quaralia.halipratik.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomerPhoneEditText extends EditText {
    private final Context mcontext;


    public CustomerPhoneEditText(Context context) {
        super(context);
        this.mcontext = context;
    }

    public CustomerPhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mcontext = context;
    }

    public CustomerPhoneEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mcontext = context;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The default paste runs first and onTextPaste then overwrites its result; the return
        // value of the default handling is passed on unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id){
            case android.R.id.paste:
                onTextPaste();
                break;
        }
        return consumed;
    }

    public void onTextPaste(){
        ClipboardManager clipboardManager = (ClipboardManager) mcontext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboardManager.getPrimaryClip();
        // An empty clipboard pastes nothing.
        if (clip == null)
            return;
        // Only the first clipboard item is used, as text, the way the default paste reads it.
        ClipData.Item item = clip.getItemAt(0);
        String phone = item.coerceToText(mcontext).toString();

        // Text of 10 characters or fewer keeps the default paste result as it is.
        if(phone.length()>10){
            if(phone.contains(" ")){
                String digits ="";
                for (int i=0;i<phone.length();i++){
                    if(phone.charAt(i)!=' ')
                        digits+=phone.charAt(i);
                }
                // Example: "+90 555 123 45 67" loses its spaces to "+905551234567", and dropping
                // the first two characters leaves "05551234567".
                if(digits.contains("+9"))
                    digits = digits.substring(2);
                this.setText(digits);
            }
            else{
                // Example: "+905551234567" has no spaces, so it only loses its first two
                // characters, giving "05551234567".
                if(phone.contains("+9"))
                    phone = phone.substring(2);
                this.setText(phone);
            }
        }

    }
}
