/*
 * Callback for moving an item between two positions or dismissing one position.
 */
package com.quaralia.halipratik.interfaces;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
