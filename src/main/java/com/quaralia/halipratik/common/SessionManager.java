/*
 * Wraps one fixed SharedPreferences file, halipratik_session, with typed getters and setters for
 * string, int, long, float and boolean values. The constructor opens the file and creates one
 * editor that every setter reuses. Each getter falls back to an empty string, 0 or false when the
 * key is absent.
 */
package com.quaralia.halipratik.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        if (context != null) {
            // The file name does not depend on the date, so values here persist across days,
            // unlike the dated order files.
            preferences = context.getSharedPreferences("halipratik_session", Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
    }

    public String GetValue(String sessionKey) {
        return preferences.getString(sessionKey, "");
    }

    public int GetInt(String sessionKey) {
        return preferences.getInt(sessionKey, 0);
    }

    public long GetLong(String sessionKey) {
        return preferences.getLong(sessionKey, 0);
    }

    public float GetFloat(String sessionKey) {
        // Reading a key that was stored with a different type, such as an int read through
        // GetFloat, makes SharedPreferences throw ClassCastException.
        return preferences.getFloat(sessionKey, 0);
    }

    public boolean GetBoolean(String sessionKey) {
        return preferences.getBoolean(sessionKey, false);
    }

    public void SetValue(String sessionKey, String sessionValue) {
        // Each overload commits synchronously through the shared editor, so the value is on disk
        // when the call returns.
        editor.putString(sessionKey, sessionValue).commit();
    }

    public void SetValue(String sessionKey, int sessionValue) {
        editor.putInt(sessionKey, sessionValue).commit();
    }

    public void SetValue(String sessionKey, long sessionValue) {
        editor.putLong(sessionKey, sessionValue).commit();
    }

    public void SetValue(String sessionKey, float sessionValue) {
        editor.putFloat(sessionKey, sessionValue).commit();
    }

    public void SetValue(String sessionKey, boolean sessionValue) {
        editor.putBoolean(sessionKey, sessionValue).commit();
    }
}
