/*
 * Returns an IService implementation from the RetrofitClient set up with the fixed base address.
 */
package com.quaralia.halipratik.service;

public class ApiUtils {
    public static final String BASE_URL = "https://www.service-host.example/Supplier/Design/";

    public static IService ApiDao()
    {
        return RetrofitClient.getClient(BASE_URL).create(IService.class);
    }
}
