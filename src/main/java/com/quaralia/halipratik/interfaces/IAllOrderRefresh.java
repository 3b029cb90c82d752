/*
 * Callback passing an order count and a dragView flag to implementers.
 */
package com.quaralia.halipratik.interfaces;

public interface IAllOrderRefresh {
    void orderRefresh(int orderCount, boolean dragView);
}
