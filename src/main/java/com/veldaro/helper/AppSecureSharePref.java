/*
 * Stores key-value strings in one SharedPreferences file for the whole process, obtained as a lazy
 * singleton. The constructor tries EncryptedSharedPreferences with an AES256-GCM master key. If
 * any exception occurs, it falls back to a plain private preference file of the same name. Maps
 * and arbitrary objects are saved as Gson JSON strings. Most writes use commit, which writes
 * synchronously, while setObject uses apply, which writes asynchronously.
 */
package com.veldaro.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;

public class AppSecureSharePref {
    private SharedPreferences sharedPreferences;
    private static AppSecureSharePref INSTANCE = null;

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public synchronized static AppSecureSharePref getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AppSecureSharePref(context);
        }
        return INSTANCE;
    }

    /**
     * Also public, so callers can build separate instances over the same file.
     */
    public AppSecureSharePref(Context context) {
        try {
            MasterKey masterKey = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            // Keys are encrypted deterministically with AES256-SIV so lookups by name still work;
            // values use AES256-GCM.
            sharedPreferences = EncryptedSharedPreferences.create(
                    context,
                    getSharedPreferencesFilename(),
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception e) {
            Log.e(
                    "AppEncryptedPreferences",
                    "Failed to create encrypted shared preferences! Failing back to standard SharedPreferences",
                    e
            );

            // Uses the same file name as the encrypted branch, so both branches address one
            // preference name.
            sharedPreferences = context.getSharedPreferences(getSharedPreferencesFilename(), Context.MODE_PRIVATE);
        }
    }

    public void setMap(final String key, final java.util.Map value) {
        Gson gson = new Gson();
        // The map is written as one JSON string under the key; commit blocks until the write is
        // done.
        String json = gson.toJson(value, HashMap.class);

        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, json);
        editor.commit();
    }

    public HashMap getMap(final String key) {
        if (sharedPreferences == null) return null;
        final String stringJson = sharedPreferences.getString(key, null);
        HashMap value;
        Gson gson = new Gson();
        // A missing key gives null JSON, which Gson turns into a null map. Numbers come back as
        // Double, so a stored 3 reads back as 3.0.
        value = gson.fromJson(stringJson, HashMap.class);
        return value;
    }

    public void setItem(final String key, final String value) {
        if (sharedPreferences == null) return;
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getItem(final String key) {
        if (sharedPreferences == null) return null;
        return sharedPreferences.getString(key, null);
    }

    public void setObject(final String key, final Object object, Type type) {

        Gson gson = new Gson();
        String json = gson.toJson(object, type);

        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, json);
        // apply returns at once and writes in the background, unlike the commit calls in the other
        // setters.
        editor.apply();
    }

    public Object getObject(final String key, Type type) {
        Gson gson = new Gson();
        // A missing key reads as "", which returns null without calling Gson.
        String json = sharedPreferences.getString(key, "");
        Object obj = null;
        if (!json.equals("")) {
            obj = gson.fromJson(json, type);
        }
        return obj;
    }

    public boolean containItem(final String key) {
        if (sharedPreferences == null)
            return false;
        else
            return sharedPreferences.contains(key);
    }

    public void removeItem(final String key) {
        if (sharedPreferences == null) return;
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public void clear() {
        if (sharedPreferences == null) return;
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    public String getSharedPreferencesFilename() {
        return "FlixerEncryptedSharePref";
    }
}
