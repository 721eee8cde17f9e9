package com.veldaro.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * The app's preference store: the "Utils_session" singleton of the utils library under the
 * factory name the app uses, plus the typed accessors the keyboard and app need. It is also a
 * SharedPreferences, so it can be read with the plain two-argument getters.
 */
public class AppPreferences extends com.veldaro.apputilslibrary.setting.AppPreferences implements SharedPreferences {

    /**
     * Lottery badge timestamps in seconds, kept in memory for the keyboard's lifetime only.
     */
    public static int KEY_BUDDY_BAR_LOTTO_TIME_STAMP = 0;
    public static int KEY_BUDDY_BAR_LOTTO_TIME_STAMP_IN_DEVICE = 0;
    public static int KEY_BUDDY_BAR_LOTTO_TIME_STAMP_FOR_OPEN_KEYBOARD = 0;

    static private AppPreferences defaultService;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        super(context);
        preferences = context.getSharedPreferences(utilsKey, Context.MODE_PRIVATE);
    }

    /**
     * Builds the instance only on the first call with a non-null context, and later contexts are
     * ignored. Returns null until such a call has happened.
     */
    static public AppPreferences defaultPreferences(Context context) {
        if (defaultService == null && context != null) {
            defaultService = new AppPreferences(context);
        }
        return defaultService;
    }

    /**
     * Returns null until defaultPreferences(Context) has succeeded once.
     */
    static public AppPreferences defaultPreferences() {
        return defaultService;
    }

    /**
     * Drops the clipboard text waiting in the quick-add row.
     */
    static public void clearPreferencesQuickAddText(Context context) {
        defaultPreferences(context).removeKey("SettingQuickAddText");
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void setFloat(String key, float value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    @Override
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    @Override
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return preferences.getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public Editor edit() {
        return preferences.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
