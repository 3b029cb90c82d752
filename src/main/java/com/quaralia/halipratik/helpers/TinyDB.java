package com.quaralia.halipratik.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Lists kept in the app's default SharedPreferences. A string list is stored as one JSON array;
 * an object list as a string list holding one Gson JSON string per object.
 */
public class TinyDB {

    private SharedPreferences preferences;
    private Gson gson = new Gson();

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Never returns null: a missing key gives a new empty list, which the caller may fill and put
     * back.
     */
    public ArrayList<String> getListString(String key) {
        String json = preferences.getString(key, null);
        ArrayList<String> list = null;
        if (json != null) {
            list = gson.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        }
        return list != null ? list : new ArrayList<String>();
    }

    public void putListString(String key, ArrayList<String> stringList) {
        preferences.edit().putString(key, gson.toJson(stringList)).apply();
    }

    /**
     * Each stored item is read back as an instance of mClass, so the caller can cast the items to
     * that class. A missing key gives an empty list.
     */
    public ArrayList<Object> getListObject(String key, Class<?> mClass) {
        ArrayList<String> objStrings = getListString(key);
        ArrayList<Object> objects = new ArrayList<>();
        for (String jObjString : objStrings) {
            objects.add(gson.fromJson(jObjString, mClass));
        }
        return objects;
    }

    public void putListObject(String key, ArrayList<Object> objArray) {
        ArrayList<String> objStrings = new ArrayList<>();
        for (Object obj : objArray) {
            objStrings.add(gson.toJson(obj));
        }
        putListString(key, objStrings);
    }
}
