/*
 * Tracks theme packs that the store marks as discontinued, warns the user about them, and deletes
 * downloaded ones once their discontinue date has passed. getAllDiscontinuedPackValue drives the
 * flow. It fetches the pack list and info settings from the store API, or uses the copy cached in
 * AppPreferences. It then builds packToRemove from the active subscriber's downloaded packs and
 * removes the expired ones. shouldShowDiscontinueView, getDiscontinueDateFromId and getCustomText
 * read the resulting state from the shared singleton, and removeDiscontinueView records that a
 * warning was handled. The static methods expect getInstance to have run first, since they use
 * mInstance without a null check.
 */
package com.veldaro.manager;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.object.APIError;
import com.veldaro.object.APIMessage;
import com.veldaro.object.UserProfile;
import com.veldaro.services.APIRequestSingleton;
import com.veldaro.services.APIServices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscontinuePackManager {

    private static DiscontinuePackManager mInstance;
    public static String DISCONTINUED_METHOD_KEYBOARD = "DiscontinuedPackFromKeyboard";
    public static String DISCONTINUED_METHOD_FAVORITES = "DiscontinuedPackFromFavorites";
    public static String DISCONTINUED_METHOD_PACK_FOOTER = "DiscontinuedPackFromPackFooter";
    public static int TAG_DISCONTINUE_VIEW = 8001;


    /**
     * Callback pair used by the chained steps below; in getAllDiscontinuedPackValue the caller's
     * listener is only ever told onResult with true or false.
     */
    public interface APIManagerListener {
        void onResult(Object object);
        void onError(APIError error);
    }

    /**
     * Pack data keyed by theme id, as restored from AppPreferences; getDateFromThemeId reads each
     * entry as a Gson LinkedTreeMap.
     */
    private JSONObject allDiscontinuedPack;
    /**
     * Day offsets from info.warning_days; each one gives a warning time that many days before a
     * pack's discontinue date.
     */
    private ArrayList<Integer> warningDateArray;
    /**
     * Theme ids that are both discontinued and among the subscriber's downloaded packs;
     * setAllPackIdToRemove fills it.
     */
    private ArrayList<String> packToRemove;

    private boolean shouldShowOnKeyboard;
    private boolean shouldShowOnFavorite;
    private boolean shouldShowOnPackFooter;
    private boolean shouldShowCustomText;
    private String customText;
    /**
     * Becomes true once any shouldShowDiscontinueView call passes true, and is cleared by the next
     * removeDiscontinueView, which then skips counting that view.
     */
    private boolean fromChangeTheme;

    public DiscontinuePackManager(Context context) {
    }

    /**
     * Fields are initialized here rather than in the constructor, so only the instance created by
     * this method starts with non-null lists, an empty JSONObject and false flags.
     */
    public static synchronized DiscontinuePackManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DiscontinuePackManager(context);
            mInstance.allDiscontinuedPack = new JSONObject();
            mInstance.packToRemove = new ArrayList<>(0);
            mInstance.warningDateArray = new ArrayList<>();
            mInstance.shouldShowOnKeyboard = false;
            mInstance.shouldShowOnFavorite = false;
            mInstance.shouldShowOnPackFooter = false;
            mInstance.shouldShowCustomText = false;
            mInstance.customText = "";
            mInstance.fromChangeTheme = false;
        }

        return mInstance;
    }

    /**
     * Returns a date only when the setting for method is on and themeId is in packToRemove. An
     * unrecognized method string keeps shouldShow false and yields null, and context is not read.
     */
    public static Date getDiscontinueDateFromId(Context context, String themeId, String method) {
        boolean shouldShow = false;
        if (method.equals(DISCONTINUED_METHOD_FAVORITES))
            shouldShow = mInstance.shouldShowOnFavorite;
        else if (method.equals(DISCONTINUED_METHOD_PACK_FOOTER))
            shouldShow = mInstance.shouldShowOnPackFooter;
        else if (method.equals(DISCONTINUED_METHOD_KEYBOARD))
            shouldShow = mInstance.shouldShowOnKeyboard;

        if (shouldShow) {
            if (mInstance.packToRemove.size() > 0) {
                if (mInstance.packToRemove.contains(themeId)) {
                    Date date = getDateFromThemeId(themeId);
                    return date;
                }
            }
        }

        return null;
    }

    /**
     * Reads the pack entry as a LinkedTreeMap, takes its nameValuePairs map, and parses
     * discontinue_date with Utils.DEFAULT_SERVER_DATE_FORMAT. A JSONException from get, as for an
     * id missing from allDiscontinuedPack, is logged and yields null.
     */
    private static Date getDateFromThemeId(String themeId) {
        if (mInstance.packToRemove.contains(themeId)) {
            try {
                LinkedTreeMap t = (LinkedTreeMap) mInstance.allDiscontinuedPack.get(themeId);
                LinkedTreeMap ct = (LinkedTreeMap) t.get("nameValuePairs");
                String dateString = (String) ct.get("discontinue_date");
                return Utils.stringToDate(dateString, Utils.DEFAULT_SERVER_DATE_FORMAT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The caller's listener gets true only after checkRemovePack has run on a non-empty
     * packToRemove; every error and the empty case give false.
     */
    public static void getAllDiscontinuedPackValue(Context context, APIManagerListener listener) {
        if (mInstance == null)
            mInstance = getInstance(context);

        // A fresh fetch happens when nothing is cached, or when
        // Helper.isLatestGetDiscontinuePacksMoreThan reports the last fetch is older than its
        // limit of 1.
        boolean shouldGetNewData = true;
        if (haveDiscontinuedPacks(context))
            shouldGetNewData = Helper.isLatestGetDiscontinuePacksMoreThan(context, 1);


        if (shouldGetNewData) {
            getDiscontinuePacks(context, new APIManagerListener() {
                @Override
                public void onResult(Object object) {
                    if (object != null) {
                        JSONObject pack = (JSONObject) object;
                        // Reloads from AppPreferences what getDiscontinuePacks just saved, so
                        // allDiscontinuedPack has the same Gson-restored form as on the cached
                        // path below.
                        mInstance.allDiscontinuedPack = getDiscontinuePacksData(context);

                        DiscontinuePackManager.setAllPackIdToRemove(new APIManagerListener() {
                            @Override
                            public void onResult(Object object) {
                                if (mInstance.packToRemove.size() > 0) {
                                    checkRemovePack(context, new APIManagerListener() {
                                        @Override
                                        public void onResult(Object object) {
                                            listener.onResult(true);
                                        }

                                        @Override
                                        public void onError(APIError error) {
                                            listener.onResult(false);
                                        }
                                    });
                                }
                                else {
                                    listener.onResult(false);
                                }
                            }

                            @Override
                            public void onError(APIError error) {
                                listener.onResult(false);
                            }
                        });
                    }
                    else
                        listener.onResult(false);
                }

                @Override
                public void onError(APIError error) {
                    listener.onResult(false);
                }
            });
        }
        else {
            // On this cached path, warningDateArray, the display flags and customText are not
            // refreshed; they keep the values from an earlier fetch in this process, or the
            // defaults from getInstance.
            DiscontinuePackManager.setAllPackIdToRemove(new APIManagerListener() {
                @Override
                public void onResult(Object object) {
                    if (mInstance.packToRemove.size() > 0) {
                        checkRemovePack(context, new APIManagerListener() {
                            @Override
                            public void onResult(Object object) {
                                listener.onResult(true);
                            }

                            @Override
                            public void onError(APIError error) {
                                listener.onResult(false);
                            }
                        });
                    }
                    else {
                        listener.onResult(false);
                    }
                }

                @Override
                public void onError(APIError error) {
                    listener.onResult(false);
                }
            });
        }
    }

    /**
     * For each id whose discontinue date is strictly before now, deletes the downloaded pack and
     * its announcement key. A null date, from a missing entry or an unparsable string, leaves the
     * pack alone. Reports onResult(null) whether or not anything was removed.
     */
    private static void checkRemovePack(Context context, APIManagerListener listener) {
        if (mInstance.packToRemove.size() > 0) {
            Date todayDate = Calendar.getInstance().getTime();

            AppPreferences preferences = AppPreferences.defaultPreferences(context);
            for (String id : mInstance.packToRemove) {
                Date discontinueDate = getDateFromThemeId(id);
                if (discontinueDate != null && todayDate.after(discontinueDate)) {
                    //remove pack
                    Helper.removeDownloadedPack(context, id);
                    preferences.removeKey("KeyDiscontinuedAnnouncedTimeForthemeId".replace("themeId", id));
                }
            }
        }

        listener.onResult(null);
    }

    /**
     * Fills packToRemove only while it is empty, so later calls keep the first result. Ids are
     * added only for a non-null profile with an active subscription and a non-empty list of
     * subscription-downloaded packs. Only keys found both in that list and in allDiscontinuedPack
     * are added, and duplicates are skipped. Every other branch reports onResult(null) with
     * nothing added.
     */
    private static void setAllPackIdToRemove(APIManagerListener listener) {
        if (mInstance.packToRemove.size() == 0) {
            UserProfile user = Setting.getUserProfile();
            if (user != null) {
                Iterator<String> is = mInstance.allDiscontinuedPack.keys();

                boolean userSubActive = user.isUserSubscriptionActive();
                List<String> packListSub = user.getSubscriptionDownloadedPackInAppIdList();
                if (userSubActive) {
                    if (packListSub.size() > 0) {
                        try {
                            while (is.hasNext()) {
                                String key = is.next();
                                if (packListSub.contains(key)) {
                                    if (!mInstance.packToRemove.contains(key)) {
                                        mInstance.packToRemove.add(key);
                                    }
                                }
                            }

                            listener.onResult(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failure while iterating reports onError with a null error; ids
                            // added before the failure stay in packToRemove.
                            listener.onError(null);
                        }
                    } else {
                        listener.onResult(null);
                    }
                } else {
                    listener.onResult(null);
                }
            } else
                listener.onResult(null);
        }
        else
            listener.onResult(null);
    }

    /**
     * Applies to a listed pack whose date is allowed on the keyboard. Passing
     * shouldShowForChangeTheme true returns true at once; otherwise the result depends on the
     * warning schedule and the last announcement time. A pack not in packToRemove, or one with no
     * date, returns false.
     */
    public static boolean shouldShowDiscontinueView(Context context, String themeId, boolean shouldShowForChangeTheme) {
        if (mInstance.packToRemove.contains(themeId)) {
            Date discontinueDate = getDiscontinueDateFromId(context, themeId, DISCONTINUED_METHOD_KEYBOARD);

            // Keeps fromChangeTheme true once it is set; a false argument never clears it.
            mInstance.fromChangeTheme = mInstance.fromChangeTheme ? mInstance.fromChangeTheme : shouldShowForChangeTheme;
            if (discontinueDate != null) {
                if (!shouldShowForChangeTheme) {
                    AppPreferences preferences = AppPreferences.defaultPreferences(context);

                    try {
                        LinkedTreeMap t = (LinkedTreeMap) mInstance.allDiscontinuedPack.get(themeId);
                        boolean shouldShow = false;
                        ArrayList<Date> warningDateTime = new ArrayList<>();
                        Calendar c = Calendar.getInstance();
                        // Example: warning_days [7, 3] and discontinue day D give warning times of
                        // D minus 7 days and D minus 3 days, at the same time of day as D.
                        for (Integer n : mInstance.warningDateArray) {
                            c.setTime(discontinueDate);
                            c.add(Calendar.DATE, -n);
                            warningDateTime.add(c.getTime());
                        }

                        // The comparator returns 0 for every pair and the sort is stable, so the
                        // list keeps warning_days order and get(0) below is the first configured
                        // offset.
                        Collections.sort(warningDateTime, new Comparator<Date>() {
                            @Override
                            public int compare(Date o1, Date o2) {
                                return 0;
                            }
                        });

                        // The literal text themeId in the template is replaced with the id, so
                        // pack 42 uses KeyDiscontinuedAnnouncedTimeFor42.
                        String keyAnnounceTime = "KeyDiscontinuedAnnouncedTimeForthemeId".replace("themeId", themeId);
                        Date todayDate = Calendar.getInstance().getTime();
                        long timeStamp = Helper.getLatestTimeStampForKey(context, keyAnnounceTime);
                        // A zero timestamp means no announcement has been recorded for this pack
                        // yet.
                        if (timeStamp != 0) {
                            //not first time
                            c.setTimeInMillis(timeStamp);
                            Date latestWarningTime = c.getTime();

                            // Shows the view if any warning time later than the last announcement
                            // has already passed or falls today. Example with D minus 7 and D
                            // minus 3: the last announcement falls between them and today is D
                            // minus 2, so D minus 3 qualifies and the result is true.
                            for (Date d : warningDateTime) {
                                if (latestWarningTime.before(d)) {
                                    if (todayDate.after(d)) {
                                        shouldShow = true;
                                        break;
                                    } else if (DateUtils.isToday(d.getTime())) {
                                        shouldShow = true;
                                        break;
                                    }
                                }
                            }
                        } else if (!warningDateTime.isEmpty()) {
                            // With no announcement recorded yet, only the first listed warning
                            // time is checked, and the view shows once that time is past or falls
                            // today.
                            Date firstWarningDate = warningDateTime.get(0);

                            if (todayDate.after(firstWarningDate)) {
                                shouldShow = true;
                            } else if (DateUtils.isToday(firstWarningDate.getTime())) {
                                shouldShow = true;
                            }
                        }

                        return shouldShow;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return false;
                }
                else
                    return true;
            }
        }

        return false;
    }

    /**
     * When the view came from a theme change, clears fromChangeTheme and records nothing.
     * Otherwise adds one to the int stored under the pack's announcement key, starting from 0.
     */
    public static void removeDiscontinueView(Context context, String themeId) {
        if (mInstance.fromChangeTheme) {
            mInstance.fromChangeTheme = false;
        }
        else  {
            AppPreferences preferences = AppPreferences.defaultPreferences(context);
            String key = "KeyDiscontinuedAnnouncedTimeForthemeId".replace("themeId", themeId);
            preferences.setInt(key, preferences.getInt(key, 0) + 1);
        }
    }

    /**
     * Returns null while should_display_custom_text is off or no fetch has set it; otherwise
     * returns the text chosen by device language at fetch time.
     */
    public static String getCustomText() {
        if (mInstance.shouldShowCustomText)
            return mInstance.customText;
        return null;
    }

    /**
     * Besides answering, replaces allDiscontinuedPack with the cached copy when that copy has at
     * least one entry.
     */
    private static boolean haveDiscontinuedPacks(Context context) {
        JSONObject pack = getDiscontinuePacksData(context);
        if (pack != null && pack.length() > 0) {
            mInstance.allDiscontinuedPack = pack;
            return true;
        }
        return false;
    }

    /**
     * Returns the object Gson restored from KeyDiscontinuedSavedData; haveDiscontinuedPacks treats
     * a null result as no cached data.
     */
    public static JSONObject getDiscontinuePacksData(Context context) {
        AppPreferences preferences = AppPreferences.defaultPreferences(context);
        JSONObject pack = (JSONObject) preferences.getObject("KeyDiscontinuedSavedData", new TypeToken<JSONObject>(){}.getType());

        return pack;
    }

    /**
     * On success, caches discontinue_packs, records the fetch time, then reads the info settings.
     * Any exception after the response arrives is logged, and reported through onError unless
     * the listener already had the result.
     */
    public static void getDiscontinuePacks(Context context, APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + "discontinuePacks";

        APIServices.callStringApi(APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue(), url, 0, null, null, null, null, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject obj, APIMessage message) {
                boolean delivered = false;
                try {
                    // The pack list is saved and the fetch time recorded before info is parsed, so
                    // a missing info field still leaves the cache and timestamp updated while the
                    // listener gets onError.
                    JSONObject pack = (JSONObject) obj.get("discontinue_packs");
                    AppPreferences preferences = AppPreferences.defaultPreferences(context);
                    preferences.setObject("KeyDiscontinuedSavedData", pack, new TypeToken<JSONObject>() {}.getType());


                    Helper.setLatestGetDiscontinuePacksTimeStamp(context);

                    JSONObject info = obj.getJSONObject("info");
                    JSONArray array = info.getJSONArray("warning_days");
                    mInstance.warningDateArray = new ArrayList<>();
                    for (int i =0; i < array.length(); i++) {
                        Integer n = array.getInt(i);
                        mInstance.warningDateArray.add(n);
                    }

                    // getBoolean and getString throw when a key is missing, which sends control to
                    // the catch below and ends in onError.
                    mInstance.shouldShowOnKeyboard = info.getBoolean("should_display_warning_on_keyboard");
                    mInstance.shouldShowOnFavorite = info.getBoolean("should_display_warning_on_favorite");
                    mInstance.shouldShowOnPackFooter = info.getBoolean("should_display_warning_on_footer");
                    mInstance.shouldShowCustomText = info.getBoolean("should_display_custom_text");
                    String key = "custom_text_en";
                    // A device language of th selects custom_text_th; every other language uses
                    // custom_text_en.
                    String lang = Locale.getDefault().getLanguage();
                    if (lang.equals("th"))
                        key = "custom_text_th";

                    mInstance.customText = info.getString(key);

                    delivered = true;
                    listener.onResult(pack);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    if (!delivered) {
                        listener.onError(null);
                    }
                }
            }

            @Override
            public void onResponse(JSONArray response, APIMessage message) {

            }

            @Override
            public void onError(APIError error) {
                // Network and API errors are passed on unchanged, unlike parse failures, which
                // give onError with null.
                listener.onError(error);
            }
        });
    }
}
