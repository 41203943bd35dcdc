/*
 * Reads and writes int, long and String values in one named, app-private SharedPreferences file,
 * looking the file up again through the context on every call.
 */
package com.fenrivia.electrician.question.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Prefs存储
 *
 */
public class PrefsHelper {
    private final Context context;
    private final String prefsName;

    public PrefsHelper(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    private SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }


    public long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }


    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    /**
     * Each put uses its own editor and apply(), which updates memory at once and writes to disk in
     * the background, so a following get already sees the new value.
     */
    public void putInt(String key, int value) {
        getEditor().putInt(key, value).apply();
    }


    public void putLong(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        getEditor().putString(key, value).apply();
    }

}
