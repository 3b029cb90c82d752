package com.quaralia.halipratik.service;

import android.os.AsyncTask;

import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.models.InvoceModel;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Runs one POST for an order's details off the main thread. onPostExecute gets the parsed model,
 * or null when the request or body read fails (those errors are only logged) or the server answers
 * with a status other than 200.
 */
public class OrderDetailService extends AsyncTask<String, Void, InvoceModel> {
    @Override
    protected InvoceModel doInBackground(String... strings) {
        InvoceModel result = null;

        // Only the first argument is used; it is appended as is to the query string.
        String orderid = strings[0];

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("https://www.orders-portal.example/Supplier/Design/android/orderdetail.aspx?orderid=" + orderid);

        HttpResponse response = null;
        try {
            response = httpclient.execute(httppost);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String value = null;
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            try {
                value = EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Frees the connection, whether or not its body was read.
        httpclient.getConnectionManager().shutdown();

        if (value != null) {
            result = Common.gson.fromJson(value, InvoceModel.class);
        }

        return result;
    }
}
