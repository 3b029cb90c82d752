/*
 * Holds a list of GetOrder summaries in its detail field.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public class GetOrderResponse {
    public List<GetOrder> detail;
}
