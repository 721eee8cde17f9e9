/*
 * Stores strings, booleans and Gson-serialized objects in a private SharedPreferences file named
 * "Utils_session". defaultPreference(Context) caches one instance in defaultService. The
 * no-argument overload only returns that cache, so it gives null until the Context version has run
 * with a non-null context. The SharedPreferences handle is static, so every instance reads and
 * writes the same file. Each write uses apply(), so memory is updated at once and the disk write
 * happens in the background.
 */
package com.veldaro.apputilslibrary.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class AppPreferences {
    public static final String utilsKey = "Utils_session";
    public static final String ratingKey = "Rating_session";
    public static final String ratingInterval = "Rating_interval";
    public static final String neverShowRatingKey = "Rating_never";
    /**
     * Cached singleton; it stays null until defaultPreference(Context) gets a non-null context.
     */
    static private AppPreferences defaultService;
    private static SharedPreferences sharedPreferences;
    private static String Tag = "AppPreferenceUtils";

    /**
     * Protected, so instances only come from defaultPreference(Context) or the app's subclass.
     * Each construction also replaces the static sharedPreferences.
     */
    protected AppPreferences(Context context) {
        sharedPreferences = context
                .getSharedPreferences(utilsKey, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call with a non-null context builds the instance, and later contexts are
     * ignored. A null context before any instance exists returns null.
     */
    static public AppPreferences defaultPreference(Context context) {
        if (defaultService == null && context != null) {
            defaultService = new AppPreferences(context);
        }
        return defaultService;
    }

    static public AppPreferences defaultPreference() {
        return defaultService;
    }

    public void setObject(String key, Object obj, Type type) {
        Gson gson = new Gson();
        // Passing the Type lets Gson keep generic element types, for example a TypeToken for a
        // List of FeatureItem, which the Object's runtime class alone would lose.
        final String json = gson.toJson(obj, type); //obj is any fo your object you want too store in shared preferencec
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, json);
        editor.apply();
    }

    public <T> T getObject(String key, Type type) {
        Gson gson = new Gson();
        final String json = sharedPreferences.getString(key, ""); //key is string same as u used while storing.

        // A missing key reads as "", which is treated like missing and gives null. The parsed
        // value is cast to T without a check, so a mismatched type fails at the caller's
        // assignment.
        if (!json.isEmpty()) return gson.fromJson(json, type);
        return null;
    }


    public void setString(String key, String value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getString(String key){
        // Returns null when the key has never been stored.
        return sharedPreferences.getString(key, null);
    }

    public void setBoolean(String key, boolean value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defaultValue){
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void removeKey(String key){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public boolean isContain(String key){
        return sharedPreferences.contains(key);
    }

    public Boolean isObjectNull(String key) {
        // True when the key is absent. SharedPreferences.getString throws ClassCastException if
        // the key holds a value that is not a String.
        String text = sharedPreferences.getString(key, null);
        return text == null;
    }
}
