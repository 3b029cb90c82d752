/*
 * Keeps process-wide static state that the rest of the app reads and assigns: the service host and
 * a REST client built once at class load, the current user and settings, two date strings, printer
 * and carpet counters, and references to the running menu activity and an order-refresh callback.
 * startLoading and stopLoading share the loadingFragment field, and both check
 * LoadingFragment.isStartLoading() before they show or dismiss anything. getDate and
 * changeTurkishCharater are self-contained helpers that touch no shared state.
 */
package com.quaralia.halipratik.common;

import android.content.res.Resources;

import androidx.fragment.app.FragmentManager;

import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.fragment.LoadingFragment;
import com.quaralia.halipratik.interfaces.IAllOrderRefresh;
import com.quaralia.halipratik.models.User;
import com.quaralia.halipratik.service.ApiUtils;
import com.quaralia.halipratik.service.IService;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Common {
    public static final String host = "www.app-service.example";
    /**
     * Functions.showErrorMessage compares error text against host, so host and HOST_URL must name
     * the same server.
     */
    public final static String HOST_URL = "https://" + host;

    public static final IService restService = ApiUtils.ApiDao();
    public static final Gson gson = new Gson();
    public static User user;
    public static Setting setting;
    /**
     * Both strings are computed once, when the class first loads. They keep those values unless
     * some caller reassigns them.
     */
    public static String mountYear = getDate(false);
    public static String day = getDate(true);

    /**
     * Holds the dialog that startLoading last created, so that stopLoading can dismiss that same
     * instance.
     */
    private static LoadingFragment loadingFragment;
    public static Resources resources;

    public static int printer = 0;
    public static int mini_printer = 2;
    public static List<Integer> carpetList =null;
    public static int addCarpetCount = 0;
    public static MenuActivity activity = null;
    public static IAllOrderRefresh orderRefresh =null;

    public static String getDate(boolean day) {
        // A true flag gives the two-digit day of the month. A false flag gives the two-digit month
        // followed directly by the four-digit year. Both use the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(day? "dd" : "MMyyyy");
        Date now = Calendar.getInstance().getTime();
        return sdf.format(now);
    }

    public static void startLoading(FragmentManager fm){
        try {
            // A new dialog is created only when LoadingFragment reports that none is already
            // started.
            if (!LoadingFragment.isStartLoading()){
                loadingFragment = new LoadingFragment();
                loadingFragment.show(fm.beginTransaction(), "Loading");
            }
        }catch (Exception ignored){
            // Any exception while showing the dialog is swallowed, and the stored reference is
            // dropped.
            loadingFragment = null;
        }
    }

    public static void stopLoading(){
        try {
            if (LoadingFragment.isStartLoading()){
                // Dismisses the instance that startLoading stored.
                loadingFragment.dismiss();
            }
        }catch (Exception ignored){
            loadingFragment = null;
        }
    }

    /**
     * Copies data one char at a time. Each of the twelve listed letters becomes its plain ASCII
     * counterpart with the same case, and every other char is kept as is; for example "Çiğ"
     * becomes "Cig". An empty input returns "".
     */
    public static String changeTurkishCharater(String data){
        int length = data.length();
        String newData = "";
        for (int i = 0; i < length; i++){
            switch (data.charAt(i)){
                case 'ğ':
                    newData += "g";
                    break;
                case 'ü':
                    newData += "u";
                    break;
                case 'ş':
                    newData += "s";
                    break;
                case 'ı':
                    newData += "i";
                    break;
                case 'ç':
                    newData += "c";
                    break;
                case 'Ç':
                    newData += "C";
                    break;
                case 'ö':
                    newData += "o";
                    break;
                case 'Ü':
                    newData += "U";
                    break;
                case 'Ö':
                    newData += "O";
                    break;
                case 'Ğ':
                    newData += "G";
                    break;
                case 'İ':
                    newData += "I";
                    break;
                case 'Ş':
                    newData += "S";
                    break;
                default:
                    newData += data.charAt(i);
            }
        }
        return newData;
    }
}
