/*
 * Holds a list of Customer records in its bilgi field.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public class CustomerSearchResponse {
    public List<Customer> bilgi;
}
