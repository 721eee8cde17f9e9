/*
 * Keeps app-wide settings and session state in one private SharedPreferences file, which a
 * constructor opens into the static appConfig; a Setting must therefore be built before any static
 * getter or setter runs. Login stores tokens, the username and a Gson-serialized UserProfile,
 * isUserLoggedIn reads the guest flag and profile back, and userSignOut undoes all of it before
 * switching to guest mode. Event lists are stored as JSON, and getActiveEventInfo picks the one to
 * show. The class also builds service URLs from system properties and maps buddy-bar keys to
 * labels.
 */
package com.veldaro.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.veldaro.services.APIRequestSingleton;
import com.veldaro.helper.Helper;
import com.veldaro.helper.MenuBuddyBarHelper;
import com.veldaro.object.EventInfo;
import com.veldaro.object.SubscriptionDetail;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.room.AppDatabase;
import com.veldaro.room.QuickTextItem;
import com.veldaro.services.APIServices;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Setting {
    private static String TAG = "Setting";
    private static String PRE_KEY = "pastelkeyboard_session";
    /**
     * Name of the preferences file that both constructors open.
     */
    private static String PRE_FREE_KEY = "pastelkeyboard_free_session";
    /**
     * Shared by every static accessor below. It stays null until a constructor runs, and each new
     * Setting reassigns it to the same file.
     */
    public static SharedPreferences appConfig;

    public static final String FLAVOR_PAID = "paid";
    public static final String FLAVOR_FREE = "free";

    public static final String ENVIRONMENT_DEV = "dev";
    public static final String ENVIRONMENT_STAGING = "staging";
    public static final String ENVIRONMENT_PROD = "prod";

    // Default Constructor
    public Setting(Activity context) {
        Log.i("config", "Start Config");
        // Both constructors open the same private file, so building a second Setting only rebinds
        // appConfig to identical data.
        appConfig = context.getSharedPreferences(PRE_FREE_KEY, context.MODE_PRIVATE);
    }

    // Context Constructor
    public Setting(Context context) {
        appConfig = context.getSharedPreferences(PRE_FREE_KEY, context.MODE_PRIVATE);

        Log.i("config", "Start Config");
    }

    public static String getStoreAPIURL() {
        // Relies on the domain ending in a slash, so the result is the domain followed directly by
        // the versioned store path.
        return getAPIDomain() + "storepastel/services/v4/";
    }

    public static String getAPIDomain() {
        // Reads the JVM system property and falls back to the built-in default when the property
        // is unset.
        return System.getProperty("pastel.api.domain", "https://api.vendor.example/");
    }

    public static String getPackDownloadURL() {
        return System.getProperty("pastel.pack.url", "https://pack.vendor.example/ios/");
    }

    public static String getPhysicalStoreWebPageURL() {
        return System.getProperty("pastel.shop.url", "https://store.shop.example");
    }

    public static String getPhysicalStoreAPIURL() {
        // The shop URL carries no trailing slash, so the appended path starts with one.
        return getPhysicalStoreWebPageURL() + "/wp-json/veldaro/api/v1/";
    }

    public static String getAdUnitId() {
        // Fixed value; unlike the URLs above, it cannot be overridden by a system property.
        return "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    }

    public static String getDeviceID(Activity activity) {
        // Secure.ANDROID_ID is a per-device value; the Context overload below does the same lookup
        // for non-Activity callers.
        return Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    // close keyboard
    public static void hideKeyboard(Activity activity) {
        // Sets the window's soft-input mode to always hidden rather than dismissing the keyboard
        // directly, so it takes effect through the window's input state.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void setToken(String token) {
        SharedPreferences.Editor editor = appConfig.edit();
        editor.putString("token", token);
        // commit writes synchronously, so the token is on disk before the method returns.
        editor.commit();
    }

    public static void setLegacyToken(String token) {
        SharedPreferences.Editor editor = appConfig.edit();
        editor.putString("legacy_token", token);
        editor.commit();
    }

    public static void setRefreshToken(String refreshToken) {
        SharedPreferences.Editor editor = appConfig.edit();
        editor.putString("refreshToken", refreshToken);
        // apply updates memory at once and writes to disk in the background, unlike the commit
        // used for the two tokens above.
        editor.apply();
    }

    public static void setAutoLogin(String username, String password) {
        SharedPreferences.Editor editor = appConfig.edit();
        editor.putString("username", username);
        // The password is not kept on the device, and one kept before is cleared.
        editor.remove("password");
        // Marks the login flag; isUserLoggedIn does not read this flag, only the guest flag and
        // the stored profile.
        editor.putBoolean("isLogin", true);
        editor.commit();
    }

    public static Boolean isUserLoggedIn() {
        // The guest flag defaults to true, so a fresh install reports not logged in. It is true
        // only when guest_login is false and a profile parses.
        if (!getGuestLogin()) {
            UserProfile profile = getUserProfile();
            if (profile != null) { //logged in
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static String getUsername() {
        return appConfig.getString("username", "error");
    }

    public static String getPassword() {
        // Because setAutoLogin removes this key, the call returns "error" after any setAutoLogin.
        return appConfig.getString("password", "error");
    }

    public static String getToken() {
        return appConfig.getString("token", null);
    }

    public static String getLegacyToken() {
        return appConfig.getString("legacy_token", null);
    }

    public static String getRefreshToken() {
        return appConfig.getString("refreshToken", null);
    }

    public static String getUserID() {
        // Nothing in this class writes user_id; destroyToken only removes it, after which the
        // default text is returned.
        return appConfig.getString("user_id", "user_id error");
    }

    public static void destroyToken() {
        Log.i("Token", "TokenDestroy");
        // Clears the three tokens and the user id together. apply makes the removal visible in
        // memory immediately while the disk write finishes later.
        SharedPreferences.Editor editor = appConfig.edit();
        editor.remove("token");
        editor.remove("legacy_token");
        editor.remove("refreshToken");
        editor.remove("user_id");
        editor.apply();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // False when there is no active network at all, as well as when one exists but is not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void setFirstTime() {
        SharedPreferences.Editor editor = appConfig.edit();
        // The key is inverted: isFirstTime reads isSecondTime with default true, so it stays true
        // until this call stores false.
        editor.putBoolean("isSecondTime", false);
        editor.commit();
    }

    public static boolean isFirstTime() {
        return appConfig.getBoolean("isSecondTime", true);
    }

    public static int getAdLoopAppLaunchCount() {
        // Returns 0 when nothing is stored or after a reset, since the reset removes the key.
        return appConfig.getInt("AppLaunchCount", 0);
    }

    public static void resetAdLoopAppLaunchCount(){
        SharedPreferences.Editor editor = appConfig.edit();
        editor.remove("AppLaunchCount");
        editor.apply();
    }
    public static void setAdLoopAppLaunchCount(int count) {
        int c = appConfig.getInt("AppLaunchCount", 1);
        SharedPreferences.Editor editor = appConfig.edit();
        // Overwrites the stored count with the given value rather than adding to it; passing 3
        // makes getAdLoopAppLaunchCount return 3.
        editor.putInt("AppLaunchCount", count);
        editor.apply();
    }

    public static int getSubscriptionPageAppLaunchCount() {
        return appConfig.getInt("SubscriptionPageAppLaunchCount", 0);
    }

    public static void resetSubscriptionPageAppLaunchCount(){
        SharedPreferences.Editor editor = appConfig.edit();
        editor.remove("SubscriptionPageAppLaunchCount");
        editor.apply();
    }

    public static void setSubscriptionPageAppLaunchCount(int count) {
        int c = appConfig.getInt("SubscriptionPageAppLaunchCount", 1);
        SharedPreferences.Editor editor = appConfig.edit();
        // Same overwrite rule as the ad-loop counter, under its own key.
        editor.putInt("SubscriptionPageAppLaunchCount", count);
        editor.apply();
    }

    public static void userSignOut(final Context context) {
        // Sign-out order: request server logout, clear quick texts in the background, wipe tokens
        // and login fields, switch to guest, reset login type, log out of Facebook, then drop
        // packs other than the starter pack.
        String deviceId = getDeviceID(context);
        Map<String, Object> additionalParameterMap = new HashMap<>(0);
        // The caller's context travels to the logout request inside this parameter map.
        additionalParameterMap.put("context", context);

        //Logout your session from server
        APIServices.logoutAPI(
                APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue(),
                deviceId, additionalParameterMap);

        //Clear all available quicktext
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread because Room queries are not allowed on the main
                // thread.
                AppDatabase db = AppDatabase.getAppDatabase(context);
                db.quickTextDao().clearAllQuickText();
            }
        });

        //Clear session
        destroyToken();
        // destroyLogin removes userProfile; together with the guest flag set next, isUserLoggedIn
        // now returns false.
        destroyLogin();

        setGuestLogin(true);

        // 0 is also the value getLoginType returns when nothing is stored.
        setLoginType(0);

        //facebook log out
        LoginManager.getInstance().logOut();

        //Reposition pack
        List<String> packIdList = new ArrayList<>(0);
        // The starter pack id is the only entry in the keep list passed to removeNotOwnPack.
        packIdList.add(Helper.PACK_STARTER_PRODUCT_ID);
        Helper.removeNotOwnPack(context, packIdList, false);
    }

    /*********
     * Device Dimension
     **********/
    public static String getScreenDensity(Activity activity) {
        // Maps the density factor to a bucket name, for example 1.5 gives "hdpi", 2.625 gives
        // "xxhdpi", and any value above 2.0 gives "xxhdpi".
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        double val = metrics.density;
        String density;
        if (val <= 1.0) {
            density = "mdpi";
        } else if (val <= 1.5) {
            density = "hdpi";
        } else if (val <= 2.0) {
            density = "xhdpi";
        } else if (val <= 3.0) {
            density = "xxhdpi";
        } else {
            density = "xxhdpi";
        }
        return density;
    }

    public static String getScreenDensity(Context context) {
        // Same bucket mapping as the Activity overload, reading metrics from any Context.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double val = metrics.density;
        String density;
        if (val <= 1.0) {
            density = "mdpi";
        } else if (val <= 1.5) {
            density = "hdpi";
        } else if (val <= 2.0) {
            density = "xhdpi";
        } else if (val <= 3.0) {
            density = "xxhdpi";
        } else {
            density = "xxhdpi";
        }
        return density;
    }

    public static void setUserProfile(UserProfile userProfile) {
        SharedPreferences.Editor editor = appConfig.edit();
        Gson gson = new Gson();
        // The whole profile is kept as one JSON string under userProfile; getUserProfile reverses
        // this.
        String userProfileJSON = gson.toJson(userProfile);
        editor.putString("userProfile", userProfileJSON);
        editor.commit();
    }

    public static UserProfile getUserProfile() {
        // "error" is the marker for no stored profile. Null is returned both then and when the
        // stored JSON fails to parse.
        String userJSONString = appConfig.getString("userProfile", "error");
        UserProfile user = null;

        if (!userJSONString.equals("error")) {
            Gson gson = new Gson();
            try {
                user = gson.fromJson(userJSONString, UserProfile.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    public static void setGCMToken(String token) {
        // apply, so the token write reaches disk asynchronously.
        appConfig.edit().putString("GCMToken", token).apply();
    }

    public static String getGCMToken(){
        return appConfig.getString("GCMToken", null);
    }

    public static void setLoginType(int type) {
        SharedPreferences.Editor editor = appConfig.edit();
        editor.putInt("login_type", type);
        editor.commit();
    }

    public static int getLoginType() {
        // Returns 0 when nothing is stored, the same value userSignOut writes.
        return appConfig.getInt("login_type", 0);
    }

    public static void destroyLogin() {
        // Removes the stored profile along with the login fields, which makes getUserProfile
        // return null afterwards.
        Log.i("Login detail", "TokenDestroy");
        SharedPreferences.Editor editor = appConfig.edit();
        editor.remove("login_type");
        editor.remove("profile_name");
        editor.remove("profile_email");
        editor.remove("userProfile");
        editor.commit();
    }

    public static void setGuestLogin(boolean guestLogin) {
        SharedPreferences.Editor editor = appConfig.edit();
        // true marks guest mode, which makes isUserLoggedIn return false regardless of any stored
        // profile.
        editor.putBoolean("guest_login", guestLogin);
        editor.commit();
    }

    public static boolean getGuestLogin() {
        // Starts as true so any failure, such as getBoolean throwing when the key holds a
        // non-boolean, leaves the user treated as a guest.
        boolean guestLogin = true;
        try {
            guestLogin = appConfig.getBoolean("guest_login", true);
        } catch (Exception e) {
            e.printStackTrace();
            //set default to guest login
        }
        return guestLogin;
    }

    public static void setSNSSubscriptionDetail(String endpointARN) {
        SharedPreferences.Editor editor = appConfig.edit();
        // Stores the endpoint string passed in under the SNSSubscriptionDetail key.
        editor.putString("SNSSubscriptionDetail", endpointARN);
        editor.commit();
    }

    public static String getSNSSubscriptionDetail() {
        return appConfig.getString("SNSSubscriptionDetail", null);
    }

    public static void setEventInfoList(ArrayList<EventInfo> eventInfoList) {
        SharedPreferences.Editor editor = appConfig.edit();

        Gson gson = new Gson();
        // The TypeToken keeps the list's element type so getEventInfoList and getActiveEventInfo
        // can read back EventInfo objects.
        Type type = new TypeToken<ArrayList<EventInfo>>() {
        }.getType();

        String eventInfoJSON = gson.toJson(eventInfoList, type);
        editor.putString("eventInfoList", eventInfoJSON);
        editor.apply();
    }

    public static EventInfo getActiveEventInfo() {
        // Returns null when no list is stored. Otherwise two passes run, and later matches
        // overwrite earlier ones, so within each pass the last qualifying entry in the list wins.
        String eventInfoJSON = appConfig.getString("eventInfoList", "error");
        EventInfo eventInformation = null;

        if (!eventInfoJSON.equals("error")) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<EventInfo>>() {
            }.getType();
            ArrayList<EventInfo> eventInfoArrayList = gson.fromJson(eventInfoJSON, type);
            EventInfo eventInfo;

            // Both passes compare against the same instant taken once here.
            Date currentTime = Calendar.getInstance().getTime();
            int index = 0;
            boolean isDefault = true;

            //start checking
            while (index < eventInfoArrayList.size()) {
                eventInfo = eventInfoArrayList.get(index);

                String eventName = eventInfo.getEventName();
                Date startDate = eventInfo.getStartDate();
                Date endDate = eventInfo.getEndDate();
                Date timerExpiredDate = eventInfo.getCountDownEndDate();
                String status = eventInfo.getStatus();


                // First pass: an active "newyear" event whose start is past and whose countdown
                // end is still ahead. Its end date is not checked, only the countdown end.
                if (eventName.equals("newyear") &&
                        status.equals("active") &&
                        timerExpiredDate != null &&
                        currentTime.before(timerExpiredDate) &&
                        currentTime.after(startDate)) {
                    //newYear campaign has priority to show out
                    isDefault = false;
                    eventInformation = eventInfoArrayList.get(index);
                }


                index++;
            }

            // The second pass runs only when no new-year event qualified, so a qualifying new-year
            // event always takes precedence.
            if (isDefault) {
                index = 0;

                //start checking
                while (index < eventInfoArrayList.size()) {
                    eventInfo = eventInfoArrayList.get(index);

                    String eventName = eventInfo.getEventName();
                    Date startDate = eventInfo.getStartDate();
                    Date endDate = eventInfo.getEndDate();
                    String status = eventInfo.getStatus();


                    // Second pass: any active event strictly between its start and end dates. For
                    // entries [A, B], both active and in range, B is returned.
                    if (status.equals("active") &&
                            currentTime.before(endDate) &&
                            currentTime.after(startDate)) {
                        //newYear campaign is only picked in the first pass
                        if (!eventName.equals("newyear")) {
                            eventInformation = eventInfoArrayList.get(index);
                        }
                    }


                    index++;
                }
            }

        }

        return eventInformation;
    }

    public static ArrayList<EventInfo> getEventInfoList() {
        // Begins as an empty list, so callers get an empty list rather than null when nothing is
        // stored.
        ArrayList<EventInfo> eventInfoArrayList = null;
        eventInfoArrayList = new ArrayList<>(0);
        String eventInfoJSON = appConfig.getString("eventInfoList", "error");


        if (!eventInfoJSON.equals("error")) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<EventInfo>>() {
            }.getType();
            eventInfoArrayList = gson.fromJson(eventInfoJSON, type);
        }

        return eventInfoArrayList;
    }

    public static void setEventInfo(EventInfo eventInfo) {
        SharedPreferences.Editor editor = appConfig.edit();

        Gson gson = new Gson();

        // Stored under eventInfo, a key separate from the list used by getActiveEventInfo.
        String eventInfoJSON = gson.toJson(eventInfo);
        editor.putString("eventInfo", eventInfoJSON);
        editor.commit();
    }

    public static EventInfo getEventInfo() {
        // Returns null when nothing is stored under eventInfo.
        String eventInfoJSON = appConfig.getString("eventInfo", "error");
        EventInfo eventInfo = null;

        if (!eventInfoJSON.equals("error")) {
            Gson gson = new Gson();

            eventInfo = gson.fromJson(eventInfoJSON, EventInfo.class);
        }

        return eventInfo;
    }

    public static String getBuddyBarFullAppName(Context mContext, String appName) {
        // Maps a buddy-bar or text-selection key to its localized label. Matching is exact and
        // case-sensitive, and an unknown key yields an empty string.
        if (appName.equals("cutefont")) {
            return mContext.getString(R.string.app_item_cutefont);
        } else if (appName.equals("textart")) {
            return mContext.getString(R.string.app_item_textart);
        } else if (appName.equals("quicktext")) {
            return mContext.getString(R.string.app_item_quicktext);
        } else if (appName.equals("numberpad")) {
            return mContext.getString(R.string.app_item_numberpad);
        } else if (appName.equals("calculator")) {
            return mContext.getString(R.string.app_item_calculator);
        } else if (appName.equals("sticker")) {
            return mContext.getString(R.string.app_item_sticker);
        } else if (appName.equals("photo")) {
            return mContext.getString(R.string.app_item_photoalbum);
        } else if (appName.equals("datetime")) {
            return mContext.getString(R.string.app_item_datetime);
        } else if (appName.equals("settings")) {
            return mContext.getString(R.string.app_item_setting);
        } else if (appName.equals("contact")) {
            return mContext.getString(R.string.app_item_contact);
        } else if (appName.equals("symbol")) {
            return mContext.getString(R.string.app_item_symbol);
        } else if (appName.equals("giphy")) {
            return mContext.getString(R.string.app_item_giphy);
        } else if (appName.equals("textProcessing")) {
            return mContext.getString(R.string.app_item_suggestion);
        } else if (appName.equals("translation")) {
            return mContext.getString(R.string.app_item_translation);
        } else if (appName.equals("lotto")) {
            return mContext.getString(R.string.app_item_lotto);
        } else if (appName.equals("theme")) {
            return mContext.getString(R.string.app_item_theme);
        } else if (appName.equals("share")) {
            return mContext.getString(R.string.app_item_share);
        } else if (appName.equals("suggest")) {
            return mContext.getString(R.string.text_selection_suggest);
        } else if (appName.equals("cut")) {
            return mContext.getString(R.string.text_selection_cut);
        } else if (appName.equals("copy")) {
            return mContext.getString(R.string.text_selection_copy);
        } else if (appName.equals("paste")) {
            return mContext.getString(R.string.text_selection_paste);
        } else if (appName.equals("select_all")) {
            return mContext.getString(R.string.text_selection_select_all);
        } else if (appName.equals("duplicate")) {
            return mContext.getString(R.string.text_selection_duplicate);
        } else if (appName.equals("selection_translate")) {
            return mContext.getString(R.string.text_selection_translate);
        } else if (appName.equals("add_qt")) {
            return mContext.getString(R.string.text_selection_add_qt);
        } else if (appName.equals("selection_settings")) {
            return mContext.getString(R.string.text_selection_settings);
        } else if (appName.equals("copy_all")) {
            return mContext.getString(R.string.text_selection_copy_all);
        } else if (appName.equals("delete_all")) {
            return mContext.getString(R.string.text_selection_delete_all);
        } else if (appName.equals("adWeather")) {
            // The only label here returned as fixed text rather than a string resource.
            return "Weather";
        } else if (appName.equals("temperature")) {
            return mContext.getString(R.string.buddy_bar_weather_temp);
        } else if (appName.equals("weatherCondition")) {
            return mContext.getString(R.string.buddy_bar_weather_conditions);
        } else if (appName.equals("uv")) {
            return mContext.getString(R.string.buddy_bar_weather_uv);
        } else if (appName.equals("sun")) {
            return mContext.getString(R.string.buddy_bar_weather_sun);
        } else if (appName.equals("moon")) {
            return mContext.getString(R.string.buddy_bar_weather_moon);
        } else if (appName.equals("precipitation")) {
            return mContext.getString(R.string.buddy_bar_weather_rain);
        } else if (appName.equals("wind")) {
            return mContext.getString(R.string.buddy_bar_weather_wind);
        }
        return "";
    }

    public static void setDefaultQuicktext(Context context) {
    }

    private static void addDefaultQuickText(Context context, String quickTextId, String title, String content) {
        // Builds a quick text without a shortcut, stamped with the current time, and inserts it
        // off the main thread.
        QuickTextItem item = new QuickTextItem();
        item.setQuickTextId(quickTextId);
        item.setTitle(title);
        item.setHaveShortcut(false);
        // Locale.ENGLISH keeps the digits of the timestamp Western regardless of the device
        // locale.
        String modifyDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        item.setModifiedDate(modifyDate);
        item.setContent(content);

        InsertQuickTextAsync insertQuickTextAsync = new InsertQuickTextAsync(context);
        insertQuickTextAsync.execute(item);
    }

    /**
     * Appends the single item it receives at the end of the stored order.
     */
    private static class InsertQuickTextAsync extends AsyncTask<QuickTextItem, Void, Void> {
        /**
         * Static, so each new task replaces the context held for every instance.
         */
        private static WeakReference<Context> mActivity;

        public InsertQuickTextAsync(Context mainActivity) {
            this.mActivity = new WeakReference<>(mainActivity);
        }

        @Override
        protected Void doInBackground(QuickTextItem... items) {

            AppDatabase db = AppDatabase.getAppDatabase(mActivity.get());
            int itemCount = db.quickTextDao().getItemCount();
            // Places the item after the existing ones; with 3 stored items it gets order 4. Only
            // items[0] is inserted.
            items[0].setItemOrder(itemCount + 1);
            db.quickTextDao().addQuickText(items[0]);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    public static void prepareBuddyBarApp(Context mContext) {
        //apply default buddy bar
        AppPreferences.defaultPreferences(mContext);

        SubscriptionDetail sd = StoreManager.getUserSubscriptionDetail();
        boolean isSubscriptionActive = false;
        // The subscription counts as active only when a detail exists and reports active; a null
        // detail means inactive.
        if (sd != null && sd.isSubscriptionActive()){
            isSubscriptionActive = true;
        }else{
            isSubscriptionActive = false;
        }
        MenuBuddyBarHelper.checkUpdateVersion(mContext, isSubscriptionActive);
    }
}
