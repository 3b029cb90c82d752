/*
 * Callback pair telling a view holder it was selected or cleared.
 */
package com.quaralia.halipratik.interfaces;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
