/*
 * A plain LinearLayout subclass that can be built only from code, because it has no AttributeSet
 * constructor for XML inflation.
 */
package com.quaralia.halipratik.fragment;

import android.content.Context;
import android.widget.LinearLayout;

public class PhoneGroupView extends LinearLayout {

    public PhoneGroupView(Context context) {
        super(context);
    }
}
