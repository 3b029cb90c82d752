/*
 * An empty LinearLayout subclass with only a context constructor.
 */
package com.quaralia.halipratik.fragment;

import android.content.Context;
import android.widget.LinearLayout;

public class ConnectGroupView extends LinearLayout {
    public ConnectGroupView(Context context) {
        super(context);
    }
}
