package com.veldaro.adlooplibrary;

import android.content.Context;

import com.veldaro.manager.AppPreferences;

/**
 * Static settings of the ad loop: the ad server address, and what is kept between launches (the
 * timestamp of the stored ad list and the next ad to present). The values are kept in
 * AppPreferences, which must have been opened with a context before they are read.
 */
public class Setting {

    private static final String KEY_AD_UPDATE_TIME_STAMP = "AdLoopUpdateTimeStamp";
    private static final String KEY_AD_PRESENT_INDEX = "AdLoopPresentIndex";

    /**
     * Base address without a trailing slash; the service paths start with "/services/v1/".
     */
    public static String getAPIURL(Context context) {
        return System.getProperty("pastel.adloop.url", "https://adloop.vendor.example");
    }

    /**
     * The server timestamp of the stored ad list, 0 before any list was stored.
     */
    public static int getAdUpdateTimeStamp() {
        return AppPreferences.defaultPreferences().getInt(KEY_AD_UPDATE_TIME_STAMP, 0);
    }

    public static void setAdUpdateTimeStamp(int timeStamp) {
        AppPreferences.defaultPreferences().setInt(KEY_AD_UPDATE_TIME_STAMP, timeStamp);
    }

    /**
     * Position in the ad list, ordered by ad_order, of the next ad to present.
     */
    public static int getAdPresentIndex() {
        return AppPreferences.defaultPreferences().getInt(KEY_AD_PRESENT_INDEX, 0);
    }

    public static void setAdPresentIndex(int index) {
        AppPreferences.defaultPreferences().setInt(KEY_AD_PRESENT_INDEX, index);
    }
}
