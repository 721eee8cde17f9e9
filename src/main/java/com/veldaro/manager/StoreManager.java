package com.veldaro.manager;

import android.content.Context;
import android.util.Log;
import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.object.APIError;
import com.veldaro.object.APIMessage;
import com.veldaro.object.AdMobAdItem;
import com.veldaro.object.FeatureItem;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.object.StoreFeatureSections;
import com.veldaro.object.ThemeChartItems;
import com.veldaro.services.APIRequestSingleton;
import com.veldaro.services.APIServices;
import com.veldaro.services.DataServices;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is a process-wide store state holder. It caches pack lists, banners, prices and fetch
 * statuses, and loads them from the store API.
 */
public class StoreManager {
    public static final String CURRENCY_CODE_KEY = "currency_code";
    public static final String DISPLAY_PRICE_KEY = "display_price";
    public static final String DOWNLOAD_TYPE_FREE = "free";
    public static final String DOWNLOAD_TYPE_LIMIT_TIME = "limit_time";
    public static final String DOWNLOAD_TYPE_PURCHASED = "purchased";
    public static final String DOWNLOAD_TYPE_SUBSCRIPTION = "subscription";
    public static final String GUEST_SUBSCRIPTION_DETAIL = "GuestSubscriptionDetail";
    private static final String KEY_ENCRYPT = "YOUR_ENCRYPTION_KEY";
    public static final String OFFER_TOKEN_KEY = "offer_token";
    public static final String PRICE_DETAILS_KEY = "price_details";
    public static final String PRICE_MACRO_KEY = "price_macro";
    public static final String PRODUCT_ID_AIS = ".ais.";
    public static final String PRODUCT_ID_CONSUMABLE_SUFFIX = ".pack";
    public static final String PRODUCT_ID_MONTH_ALTERNATIVE_SUFFIX = ".subscription5";
    public static final String PRODUCT_ID_MONTH_ALTERNATIVE_TRANSLATE_SUFFIX = ".subscription6";
    public static final String PRODUCT_ID_MONTH_CRAFTER_SUFFIX = ".subscription9";
    public static final String PRODUCT_ID_MONTH_SUFFIX = ".subscription1";
    public static final String PRODUCT_ID_MONTH_TRANSLATE_SUFFIX = ".subscription3";
    public static final String PRODUCT_ID_STANDARD_SUFFIX = ".standard";
    public static final String PRODUCT_ID_TRANSLATION_SUFFIX = ".translation";
    public static final String PRODUCT_ID_YEAR_ALTERNATIVE_SUFFIX = ".subscription7";
    public static final String PRODUCT_ID_YEAR_CRAFTER_SUFFIX = ".subscription10";
    public static final String PRODUCT_ID_YEAR_SUFFIX = ".subscription2";
    public static final String PRODUCT_ID_YEAR_TRANSLATE_ALTERNATIVE_SUFFIX = ".subscription8";
    public static final String PRODUCT_ID_YEAR_TRANSLATE_SUFFIX = ".subscription4";
    public static final String PRODUCT_TYPE_KEY = "type";
    public static final String PURCHASE_STATUS_CANCEL = "cancel";
    public static final String PURCHASE_STATUS_FAIL = "fail";
    public static final String STORE_PAGE_THEME = "theme";
    public static final String STORE_PAGE_TODAY = "today";
    private static final String TAG = "StoreManager";
    private static StoreManager mInstance;
    private static final String FACEBOOK_GRAPH_FIELDS = "id,first_name,last_name,email,gender,name,age_range";
    private Context mContext;
    /**
     * These are the fetch-status values held in the get*ListStatus fields.
     */
    public static final int GET_PACK_STATUS_FETCHING = 1;
    public static final int GET_PACK_STATUS_DONE = 2;
    public static final int GET_PACK_STATUS_FAILED = 3;
    private static final int PROMO_OFFER_DELAY_BEFORE_ACTIVE_DAY = 30;
    private static final int PROMO_OFFER_MAIN_DURATION_IN_DAY = 90;
    private static final int PROMO_OFFER_BUBBLE_DURATION_DAY = 1;
    private int getPackListStatus, getProductListStatus, getTodayListStatus;
    private KeyboardPacks mEveryPackInStore, mAllStorePacks;
    private Map mAllItemPrice, mCurrentPackVersionList;
    private List<String> mNeedUpdatePackList;
    private BillingProvider mBillingProvider;
    public Boolean isPassFreeTrial = false;

    public int getGetTodayListStatus() {
        return getTodayListStatus;
    }

    public void setGetTodayListStatus(int getTodayListStatus) {
        this.getTodayListStatus = getTodayListStatus;
    }

    public int getGetPackListStatus() {
        return getPackListStatus;
    }

    public int getGetProductListStatus() {
        return getProductListStatus;
    }

    public List<String> redeemPack = null;

    public KeyboardPacks getmEveryPackInStore() {
        return mEveryPackInStore;
    }

    private StoreFeatureSections mStoreFeatures, mPhysicalStoreFeature, mTodayStoreFeature;
    private HashMap<String, JSONObject> mStoreStatus;

    private List<Map> mTopChartSegment;
    public ThemeChartItems allThemeChartItems;
    private AdMobAdItem mTopChartAdMobDetail;

    public List<Map> getTopChartSegment() {
        return mTopChartSegment;
    }

    public AdMobAdItem getTopChartAdMobDetail() {
        return mTopChartAdMobDetail;
    }

    public StoreFeatureSections getStoreFeatures() {
        return mStoreFeatures;
    }

    public StoreFeatureSections getPhysicalStoreFeature() {
        return mPhysicalStoreFeature;
    }

    public StoreFeatureSections getTodayStoreFeature() {
        return mTodayStoreFeature;
    }

    public HashMap<String, JSONObject> getStoreStatus() {
        return mStoreStatus;
    }

    public KeyboardPacks getAllStorePacks() {
        return mAllStorePacks;
    }

    public Map getAllItemPrice() {
        return mAllItemPrice;
    }

    /**
     * Synchronized so concurrent first calls create exactly one instance. The first caller's
     * context is kept for the life of the instance, and later context arguments are ignored.
     */
    public static synchronized StoreManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StoreManager(context);
            // These collections are created only here. An instance built directly with the
            // constructor starts with them null.
            mInstance.mAllItemPrice = new HashMap<>(0);
            mInstance.mTopChartSegment = new ArrayList<>(0);
            mInstance.mNeedUpdatePackList = new ArrayList<>(0);
        }
        return mInstance;
    }

    public StoreManager(Context pContext) {
        mContext = pContext;
    }

    public List<String> getNeedUpdatePackList() {
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        // Each call reads from preferences again. When nothing is stored, a new empty list is
        // returned, and changes to it are only saved when it is passed to setNeedUpdatePackList.
        List<String> needUpdatePackList = (List<String>) AppPreferences.defaultPreferences(mContext).getObject("KeyNeedUpdatePack", listType);
        if (needUpdatePackList == null) {
            needUpdatePackList = new ArrayList<String>(0);
        }
        return needUpdatePackList;
    }

    public void setNeedUpdatePackList(List<String> pNeedUpdateList) {
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        AppPreferences.defaultPreferences(mContext).setObject("KeyNeedUpdatePack", pNeedUpdateList, listType);
    }

    public Map getCurrentPackVersionList() {
        Type packListType = new TypeToken<Map>() {
        }.getType();
        // The cached field is overwritten from preferences on every call, so whatever is stored
        // always wins over the in-memory map.
        mCurrentPackVersionList = (Map) AppPreferences.defaultPreferences(mContext).getObject("KeyPackVersion", packListType);
        if (mCurrentPackVersionList == null) {
            mCurrentPackVersionList = new HashMap<String, String>(0);
        }
        return mCurrentPackVersionList;
    }

    public void setCurrentPackVersionList(Map pPackVersionList) {
        Type packListType = new TypeToken<Map>() {
        }.getType();
        // The map is saved before it is cached, so the next getCurrentPackVersionList call reads
        // back the same contents.
        AppPreferences.defaultPreferences(mContext).setObject("KeyPackVersion", pPackVersionList, packListType);
        mCurrentPackVersionList = pPackVersionList;
    }

    public interface APIManagerListener {
        void onResult(Object pResult);

        void onError(APIError pAPIError);
    }

    public void getAllPackDetails(final Context pContext, final APIManagerListener pListener) {
        String APIURL = Setting.getStoreAPIURL();
        String pAndroidAPPVersion = "2.11.0";
        // Appended to the store base URL, this builds
        // "allPackDetails/2.11.0/android/com.veldaro.pastelkeyboardfree".
        APIURL += String.format("allPackDetails/%s/android/%s", pAndroidAPPVersion, "com.veldaro.pastelkeyboardfree");
        Map pParams = new HashMap(0);
        Map pHeaders = new HashMap(0);
        // 0 = GET
        DataServices.callJSONApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                APIURL, 0, pParams, pHeaders, new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage pMessage) {
                        Log.d(TAG, "response another");
                    }

                    // Pack details are expected as a top-level JSON array, and an object response
                    // is only logged.
                    @Override
                    public void onResponse(JSONArray response, APIMessage pMessage) {
                        // Every pack is parsed inside one try block. If any required field is
                        // missing or has the wrong type, the whole list is discarded,
                        // mEveryPackInStore keeps its previous value, and the listener gets
                        // neither onResult nor onError.
                        try {
                            Log.d(TAG, "response themepacks");
                            KeyboardPacks themepackList = new KeyboardPacks();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject packObject = (JSONObject) response.get(i);
                                KeyboardPack themepack = new KeyboardPack();
                                themepack.setPackId(packObject.getInt("pack_id"));
                                themepack.setPackInappId(packObject.getString("pack_inapp_id"));
                                themepack.setPackName(packObject.getString("pack_name"));
                                themepack.setThumbnailPath(packObject.getString("pack_thumbnail_path"));
                                themepack.setThemeAmount(packObject.getInt("theme_amount"));

                                // The badge path is set only when it is present and non-empty, so
                                // an empty string leaves the pack's default value.
                                if (packObject.has("badge_image_path") && !packObject.getString("badge_image_path").equals("")) {
                                    themepack.setBadgeImagePath(packObject.getString("badge_image_path"));
                                }

                                themepack.setUpdateTime(packObject.getString("update_time"));

                                themepack.setUserDisplayName(packObject.getString("user_display_name"));
                                themepack.setUserId(packObject.getInt("user_id"));
                                themepack.setPackType(packObject.getString("pack_type"));
                                themepack.setChartOrder(packObject.getInt("chart_order"));
                                themepack.setRating(packObject.getInt("rating"));
                                themepack.setRateCount(packObject.getInt("rate_count"));
                                themepack.setFeaturePack(packObject.getInt("feature_pack"));
                                themepack.setDownloadSource(packObject.getString("download_source"));

                                if (packObject.has("consumable_product_inapp_id") && !packObject.isNull("consumable_product_inapp_id")) {
                                    themepack.setPackInAppIdConsumable(packObject.getString("consumable_product_inapp_id"));
                                }

                                // is_crafter_pack is read as a JSON boolean, while the
                                // subscription-only and animation flags arrive as integers and go
                                // through convertIntToBoolean.
                                if (packObject.has("is_crafter_pack") && !packObject.isNull("is_crafter_pack")) {
                                    themepack.setCrafterPack(packObject.getBoolean("is_crafter_pack"));
                                }
                                if (packObject.has("is_for_subscription_only") && !packObject.isNull("is_for_subscription_only")) {
                                    themepack.setForSubScriptionOnly(Helper.convertIntToBoolean(packObject.getInt("is_for_subscription_only")));
                                }

                                if (packObject.has("is_animation_theme") && !packObject.isNull("is_animation_theme")) {
                                    themepack.setAnimationTheme(Helper.convertIntToBoolean(packObject.getInt("is_animation_theme")));
                                }

                                themepack.setThemeThumbnailURLPrefix(packObject.getString("theme_thumbnail_prefix_url"));
                                // Only the first thumbnail file name is kept. An empty array
                                // stores "" rather than leaving the field unset.
                                if (packObject.getJSONArray("thumbnail_file_name").length() > 0) {
                                    themepack.setThemeThumbnailFileName(packObject.getJSONArray("thumbnail_file_name").getString(0));
                                } else {
                                    themepack.setThemeThumbnailFileName("");
                                }

                                themepack.setTopChartThemeThumbnailUrl(packObject.getString("top_chart_theme_thumbnail_url"));
                                themepack.setTopChartThemeName(packObject.getString("top_chart_theme_name"));

                                themepack.setFreePack(Helper.convertIntToBoolean(packObject.getInt("free_pack")));
                                themepack.setNeedDownload(Helper.convertIntToBoolean(packObject.getInt("need_download")));
                                themepack.setAvailable(Helper.convertIntToBoolean(packObject.getInt("available")));
                                themepack.setPackVersion(packObject.getString("version"));
                                if (packObject.has("expire_date")) {
                                    // org.json returns the text "null" for a JSON null, so it is
                                    // compared as a string. Absent and null expiry dates both
                                    // become "", and real dates are reformatted as day, full month
                                    // name and year.
                                    if (!"null".equals(packObject.getString("expire_date"))) {
                                        themepack.setPackOnStoreUntil(Utils.dateToString(Utils.stringToDate(packObject.getString("expire_date"), Utils.DEFAULT_RELEASE_DATE_FORMAT), "d MMMM yyyy"));
                                    } else {
                                        themepack.setPackOnStoreUntil("");
                                    }
                                } else {
                                    themepack.setPackOnStoreUntil("");
                                }
                                // isNull is also true when the key is absent, so a missing
                                // usage_limited_date marks the pack as not date-limited.
                                if (!packObject.isNull("usage_limited_date")) {
                                    themepack.setPackUsageLimitedDate(Utils.dateToString(Utils.stringToDate(packObject.getString("usage_limited_date"), Utils.DEFAULT_RELEASE_DATE_FORMAT), "d MMMM yyyy"));
                                    themepack.setLimitDatePack(true);
                                } else {
                                    themepack.setPackUsageLimitedDate("");
                                    themepack.setLimitDatePack(false);
                                }

                                if (packObject.has("release_date") && packObject.getString("release_date") != null) {
                                    themepack.setReleaseDate(Utils.dateToString(Utils.stringToDate(packObject.getString("release_date"), Utils.DEFAULT_RELEASE_DATE_FORMAT), "d MMMM yyyy"));
                                }

                                // This runs after the version, update time and dates are set, so
                                // the pack passed in already carries the server's values.
                                updateNeedUpdatePack(themepack);

                                // A missing or null usage_life_time means the pack is not
                                // time-limited, and the lifetime days are left unset.
                                if (!packObject.isNull("usage_life_time")) {
                                    themepack.setLimitTimePack(true);
                                    themepack.setLifeTimeDays(packObject.getInt("usage_life_time"));
                                } else {
                                    themepack.setLimitTimePack(false);
                                }

                                if (packObject.has("keywords")) {
                                    JSONArray keywords = packObject.getJSONArray("keywords");
                                    for (int k = 0; k < keywords.length(); k++) {
                                        String keyword = keywords.getString(k);
                                        // Empty keywords are skipped so they never end up in the
                                        // keyword list.
                                        if (!keyword.equals("")) {
                                            themepack.addKeyword(keyword);
                                        }
                                    }
                                }
                                themepackList.addPack(themepack);
                            }
                            // The parsed list replaces the stored one in a single assignment, so
                            // readers never see a half-built list.
                            mInstance.mEveryPackInStore = themepackList;

                            // The listener is only told that loading is done, with a null result.
                            // The packs themselves are read afterwards through
                            // getmEveryPackInStore.
                            if (pListener != null) {
                                pListener.onResult(null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(APIError pError) {
                        // The listener is optional for this request. Network errors are passed on
                        // only when one is given.
                        if (pListener != null) {
                            pListener.onError(pError);
                        }
                    }
                });
    }

    /**
     * The header is added only when a token exists. Both this method and setLegacyTokenHeader
     * write the same "Authorization" key, so whichever runs last decides the value.
     */
    private void setTokenHeader(Map pHeader) {
        if (Setting.getToken() != null) {
            pHeader.put("Authorization", Setting.getToken());
        }
    }

    public void setLegacyTokenHeader(Map pHeader) {
        if (Setting.getLegacyToken() != null) {
            pHeader.put("Authorization", Setting.getLegacyToken());
        }
    }

    public void getCreateTokenPhysicalProduct(final APIManagerListener pListener) {
        String lURL = Setting.getPhysicalStoreAPIURL() + "token/create";
        Map<String, String> lParams = new HashMap(0);
        Map<String, String> lHeaders = new HashMap(0);
        Map<String, Object> lOptionsParams = new HashMap<>(0);
        lOptionsParams.put("context", mContext);

        // This request is authorized with the legacy token, not the current one.
        setLegacyTokenHeader(lHeaders);

        // 1 = POST
        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                lURL, 1, lParams, lHeaders, null, lOptionsParams, new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage pMessage) {
                        // There is no null check here, so a listener must be supplied.
                        pListener.onResult(response);

                    }

                    @Override
                    public void onResponse(JSONArray response, APIMessage pMessage) {

                    }

                    // Errors are not forwarded, so the listener hears only about success.
                    @Override
                    public void onError(APIError error) {
                    }
                });
    }

    public void getTodayProductBanners(final APIManagerListener pListener) {
        // This is the same banner request as the theme page, with the today suffix added.
        getFeatureBanners(STORE_PAGE_TODAY, pListener);
    }

    public void getPhysicalProductBanners(final APIManagerListener pListener) {
        // The device type is "1" for a phone and "2" for a tablet, and it becomes the last path
        // segment.
        String deviceType = "1";
        if (Utils.isTablet(mContext)) {
            // - Tablet
            deviceType = "2";
        }
        String URL = Setting.getPhysicalStoreAPIURL() + "featureBanners/android/com.veldaro.pastelkeyboardfree/" + deviceType;
        Map<String, String> params = new HashMap(0);
        Map<String, String> headers = new HashMap(0);
        DataServices.callJSONApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                URL, 0, params, headers, new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage pMessage) {
                        try {
                            List<FeatureItem> adLinks = new ArrayList<FeatureItem>(0);
                            // "feature_banners" is required here, and a response without it
                            // produces no callback at all.
                            JSONArray jsonArray = (JSONArray) response.getJSONArray("feature_banners");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = (JSONObject) jsonArray.get(i);
                                FeatureItem adLinkObj = new FeatureItem();
                                String intentURL = obj.getString("banner_url");
                                if (intentURL != null && !intentURL.equals("")) {
                                    String[] urlParts = intentURL.split(":");
                                    if (urlParts.length > 1) {
                                        if (!urlParts[1].contains("//")) {
                                            adLinkObj.setItemId(Integer.parseInt(urlParts[1]));
                                        }
                                    }
                                }
                                adLinkObj.setBannerURL(obj.getString("image_url"));
                                adLinkObj.setLinkURL(obj.getString("banner_url"));
                                adLinks.add(adLinkObj);
                            }
                            pListener.onResult(adLinks);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(JSONArray response, APIMessage pMessage) {
                        Log.d("ssss", "ssss");
                    }

                    @Override
                    public void onError(APIError pError) {
                        pListener.onError(pError);
                    }
                });
    }

    public void getFeatureBanners(final APIManagerListener pListener) {
        getFeatureBanners(STORE_PAGE_THEME, pListener);
    }

    public void getFeatureBanners(String view, final APIManagerListener pListener) {
        String deviceType = "1";
        if (Utils.isTablet(mContext)) {
            // - Tablet
            deviceType = "2";
        }
        String pAndroidAPPVersion = "2.11.0";
        // Positional format arguments give, for a phone,
        // "featureBanners/com.veldaro.pastelkeyboardfree/2.11.0/1/android". The version comes
        // before the platform here, in the reverse order of the allPackDetails path.
        String URL = String.format("featureBanners/%1$s/%2$s/%3$s/android", "com.veldaro.pastelkeyboardfree", pAndroidAPPVersion, deviceType);
        // Only the today page gets the extra "/today" segment. Any other view string, including
        // STORE_PAGE_THEME, builds the plain theme banner URL.
        if (view == STORE_PAGE_TODAY) {
            URL += String.format("/%s", STORE_PAGE_TODAY);
        }

        URL = Setting.getStoreAPIURL() + URL;
        Map<String, String> params = new HashMap(0);
        Map<String, String> headers = new HashMap(0);
        DataServices.callJSONApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                URL, 0, params, headers, new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage pMessage) {
                        try {
                            List<FeatureItem> adLinks = new ArrayList<FeatureItem>(0);
                            // A response without "ad_links" still delivers an empty list, so
                            // callers can tell "no banners" apart from an error.
                            if (response.has("ad_links")) {
                                JSONArray jsonArray = (JSONArray) response.getJSONArray("ad_links");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = (JSONObject) jsonArray.get(i);
                                    FeatureItem adLinkObj = new FeatureItem();
                                    adLinkObj.setItemId(obj.getInt("ad_id"));
                                    adLinkObj.setBannerURL(obj.getString("image_url"));
                                    adLinkObj.setLinkURL(obj.getString("ad_url"));
                                    adLinkObj.setAppScheme(obj.getString("app_scheme"));
                                    // is_video_banner must be a real JSON boolean. Any other type
                                    // throws, and the whole list is dropped.
                                    adLinkObj.setVideoBanner(obj.getBoolean("is_video_banner"));
                                    adLinks.add(adLinkObj);
                                }
                            }
                            pListener.onResult(adLinks);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(JSONArray response, APIMessage pMessage) {

                    }

                    @Override
                    public void onError(APIError pError) {
                        pListener.onError(pError);
                    }
                });
    }
}
