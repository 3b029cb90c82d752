/*
 * Keeps string values in a SharedPreferences file named after the current date in yyyyMMdd form,
 * so each day's entries live in their own file. The constructor empties the previous day's file
 * and then opens today's. getValue and setValue then read and write through the preferences and
 * editor fields it set up.
 */
package com.quaralia.halipratik.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OrderManager {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public OrderManager(Context context) {
        if (context != null) {
            // Only the file for exactly one day back is cleared; a file two or more days old is
            // left as it is.
            context.getSharedPreferences(getYesterdayDate(), Context.MODE_PRIVATE)
                    .edit().clear().apply();
            // The date is read once, at construction, so an instance kept past midnight keeps
            // writing to the earlier day's file.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String date = simpleDateFormat.format(new Date());
            Log.e("hata5", "Bugun dosyası: " + date);
            preferences = context.getSharedPreferences(date, Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
    }

    public String getValue(String sessionKey) {
        Log.e("hata5", "getValue Order id: " + sessionKey);
        // Returns an empty string when the key was not set in today's file.
        return preferences.getString(sessionKey, "");
    }

    public void setValue(String sessionKey, String sessionValue) {
        Log.e("hata5", "Order id: " + sessionKey);
        // commit writes synchronously, so the value is stored when this returns.
        editor.putString(sessionKey, sessionValue).commit();
    }

    private String getYesterdayDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls over month and year boundaries, so the first of a month yields the
        // last day of the previous month.
        cal.add(Calendar.DATE, -1);
        return simpleDateFormat.format(cal.getTime());
    }
}
