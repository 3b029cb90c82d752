/*
 * Application subclass that creates a SessionManager at startup, keeps the application context in
 * a static field for getContext, and installs multidex on API levels below LOLLIPOP_MR1.
 */
package com.quaralia.halipratik;

import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.quaralia.halipratik.common.SessionManager;

public class MyApplication extends MultiDexApplication {
    private SessionManager sessionManager;
    private static Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        sessionManager=new SessionManager(this);
        context=getApplicationContext();

        //---------multidex support on older API levels----------------
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            MultiDex.install(this);
        }
    }

    /**
     * Returns null until onCreate has run, because the field is only set there.
     */
    public static Context getContext() {
        return context;
    }

}
