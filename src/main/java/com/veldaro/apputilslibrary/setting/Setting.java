/*
 * Static helpers read and write the rating flags in the same "Utils_session" file that
 * AppPreferences uses, through the static appConfig handle. A constructor or getSharedPreferences
 * must run first, because the static getters and setters dereference appConfig without a null
 * check.
 */
package com.veldaro.apputilslibrary.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Setting {
    private static String Tag = "SettingUtils";
    /**
     * Shared by all instances; each constructor call replaces it.
     */
    public static SharedPreferences appConfig;
    private Context context;

    public Setting(Activity activity) {
        appConfig = activity.getSharedPreferences("Utils_session", Context.MODE_PRIVATE);
    }

    public Setting(Context context) {
        appConfig = context.getSharedPreferences("Utils_session", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // Initialized lazily, so once appConfig is set the context argument is ignored.
        if (appConfig == null)
            appConfig = context.getSharedPreferences("Utils_session", Context.MODE_PRIVATE);
        return appConfig;
    }

    public static void setNeverShowRating(boolean value) {
        SharedPreferences.Editor editor = appConfig.edit();
        editor.putBoolean(AppPreferences.neverShowRatingKey, value);
        editor.apply();
    }

    public static boolean getNeverShowRating() {
        return appConfig.getBoolean(AppPreferences.neverShowRatingKey, false);
    }

    public static int getAppLaunchCount() {
        // Defaults to 5 when nothing has been stored under the rating-interval key.
        return appConfig.getInt(AppPreferences.ratingInterval, 5);
    }

    public static void setAppLaunchCount(int value) {
        SharedPreferences.Editor editor = appConfig.edit();
        editor.putInt(AppPreferences.ratingInterval, value);
        editor.apply();
    }



}
