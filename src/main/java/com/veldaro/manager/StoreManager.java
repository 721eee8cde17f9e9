/*
 * Puts the app's calls to its store, physical-shop, account, review, event and quick-text
 * endpoints behind one lazily created StoreManager singleton. Each request method fills parameter
 * and header maps, sends them through DataServices or APIServices on the shared Volley queue,
 * parses the JSON reply in an anonymous APIServices.APIListener and reports back through
 * APIManagerListener. Store listings are cached in instance fields. getKeyboardPack fills
 * mAllStorePacks, the price map and the feature sections, and the today, physical-store and
 * theme-chart parsers look packs up in that cache, so it has to run before them. Account state
 * lives in Setting's user profile and in two preference stores, which the login, restore,
 * validation and promo-offer methods read and rewrite. Nested AsyncTasks apply profile replies and
 * sync quick texts with the local database off the main thread.
 */
package com.veldaro.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.widget.Toast;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldaro.component.PopupDialog;
import com.veldaro.helper.AppSecureSharePref;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.object.APIError;
import com.veldaro.object.APIMessage;
import com.veldaro.object.AdMobAdItem;
import com.veldaro.object.CommentDetail;
import com.veldaro.object.EventInfo;
import com.veldaro.object.FeatureItem;
import com.veldaro.object.FreeDownloadItem;
import com.veldaro.object.InAppItemDetail;
import com.veldaro.object.InAppPreviewItem;
import com.veldaro.object.InappCategoryItem;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.object.OfferItemDetail;
import com.veldaro.object.PhysicalAttributesDataItem;
import com.veldaro.object.PhysicalAttributesItem;
import com.veldaro.object.PhysicalCartData;
import com.veldaro.object.PhysicalProductItem;
import com.veldaro.object.PhysicalProductVariationColor;
import com.veldaro.object.PhysicalProductVariationItem;
import com.veldaro.object.PhysicalProductYouMayLike;
import com.veldaro.object.PhysicalVariationAttributeItem;
import com.veldaro.object.PromoOfferCondition;
import com.veldaro.object.StoreFeatureItem;
import com.veldaro.object.StoreFeatureSection;
import com.veldaro.object.StoreFeatureSections;
import com.veldaro.object.SubscriptionDetail;
import com.veldaro.object.ThemeChartItem;
import com.veldaro.object.ThemeChartItems;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.room.AppDatabase;
import com.veldaro.room.QuickTextItem;
import com.veldaro.services.APIRequestSingleton;
import com.veldaro.services.APIServices;
import com.veldaro.services.DataServices;
import com.veldaro.services.ObservingService;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one shared instance in mInstance. The Context it keeps is the one passed to the first
 * getInstance call. getKeyboardPack and isUserOwnPack(String) cast a Context to BillingProvider,
 * so the contexts used there must implement that interface when they run.
 */
public class StoreManager {
    /**
     * Keys of the per-product price maps stored in mAllItemPrice. The SKU callback in
     * getKeyboardPack writes "currency_code", "display_price", "price_macro" and "type" as literal
     * strings with the same text as these constants.
     */
    public static final String CURRENCY_CODE_KEY = "currency_code";
    public static final String DISPLAY_PRICE_KEY = "display_price";
    /**
     * Download-type labels. downloadPack sends its downloadType argument unchanged as a form
     * field, so whatever the caller passes reaches the server exactly as written.
     */
    public static final String DOWNLOAD_TYPE_FREE = "free";
    public static final String DOWNLOAD_TYPE_LIMIT_TIME = "limit_time";
    public static final String DOWNLOAD_TYPE_PURCHASED = "purchased";
    public static final String DOWNLOAD_TYPE_SUBSCRIPTION = "subscription";
    /**
     * Secure-preference key for the subscription of a user who is not logged in. The static guest
     * helpers near the end of the class use the same text literally.
     */
    public static final String GUEST_SUBSCRIPTION_DETAIL = "GuestSubscriptionDetail";
    private static final String KEY_ENCRYPT = "YOUR_ENCRYPTION_KEY";
    /**
     * Entry names inside the offer maps built by postInAppPreviewDetail. Each offer map holds
     * offer_token, display_price and price_macro, and the product map keeps those offer maps under
     * price_details.
     */
    public static final String OFFER_TOKEN_KEY = "offer_token";
    public static final String PRICE_DETAILS_KEY = "price_details";
    public static final String PRICE_MACRO_KEY = "price_macro";
    /**
     * Fragments matched against product identifiers. The .subscription9 and .subscription10
     * endings are the ones this class tests with endsWith: in
     * removeNotInPackageSubscriptionDownloadedPack, uploadSubscriptionLogToServer and
     * isUserSubscriptionCrafterUnlimitedActive. Those tests write the suffixes literally rather
     * than through these constants.
     */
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
    /**
     * Status words for consumableUpdatePurchaseStatus, which appends its status argument to the
     * request path. For example, PURCHASE_STATUS_CANCEL gives the path
     * consumable/updatePaymentStatus/cancel.
     */
    public static final String PURCHASE_STATUS_CANCEL = "cancel";
    public static final String PURCHASE_STATUS_FAIL = "fail";
    /**
     * Page names for getFeatureBanners. Only the exact STORE_PAGE_TODAY object adds a /today
     * suffix to the banner path.
     */
    public static final String STORE_PAGE_THEME = "theme";
    public static final String STORE_PAGE_TODAY = "today";
    private static final String TAG = "StoreManager";
    /**
     * Sole instance handed out by getInstance. The static subscription and guest helpers read
     * mInstance.mContext, so they depend on getInstance having run at least once.
     */
    private static StoreManager mInstance;
    /**
     * Graph API field list. facebookLogin and facebookLink pass the same text literally as the
     * fields parameter of their me request.
     */
    private static final String FACEBOOK_GRAPH_FIELDS = "id,first_name,last_name,email,gender,name,age_range";
    /**
     * Context given to the first getInstance call. It is kept for the life of the singleton and is
     * used for preferences, resources, toasts and the request queue.
     */
    private Context mContext;
    /**
     * Progress values for the three status fields below, which start at 0 before any request. A
     * field holds 1 while a request is in flight, 2 after a reply was parsed and 3 after a
     * failure. The request methods write these numbers literally.
     */
    public static final int GET_PACK_STATUS_FETCHING = 1;
    public static final int GET_PACK_STATUS_DONE = 2;
    public static final int GET_PACK_STATUS_FAILED = 3;
    /**
     * Promo-offer timing in days. A main offer starts 30 days after a reference date and runs 90
     * days, and a bubble offer runs 1 day. The promo methods near the end of the class use the
     * literal numbers instead of these constants.
     */
    private static final int PROMO_OFFER_DELAY_BEFORE_ACTIVE_DAY = 30;
    private static final int PROMO_OFFER_MAIN_DURATION_IN_DAY = 90;
    private static final int PROMO_OFFER_BUBBLE_DURATION_DAY = 1;
    /**
     * Written by getKeyboardPack, getProductListStatus's getPhysicalStore and getTodayStore
     * respectively. The getters below expose them so callers can tell whether a list is loading
     * (1), loaded (2) or failed (3).
     */
    private int getPackListStatus, getProductListStatus, getTodayListStatus;
    /**
     * mEveryPackInStore holds the list from getAllPackDetails, and mAllStorePacks holds the list
     * from getKeyboardPack. Lookups by id use mAllStorePacks, except
     * getKeyboardPackDetailWithPackId and isGetStorePackCompleted, which use mEveryPackInStore.
     */
    private KeyboardPacks mEveryPackInStore, mAllStorePacks;
    /**
     * mAllItemPrice maps a product id to its price map from the billing queries; nothing in this
     * class clears it. mCurrentPackVersionList caches the id-to-version map last read from or
     * written to preferences under KeyPackVersion.
     */
    private Map mAllItemPrice, mCurrentPackVersionList;
    /**
     * In-memory list of pack in-app ids whose server version is newer than the recorded one.
     * getInstance starts it empty and does not load it from preferences, while
     * getNeedUpdatePackList reads the persisted copy instead.
     */
    private List<String> mNeedUpdatePackList;
    /**
     * Set just before use by casting a Context to BillingProvider, in getKeyboardPack and in
     * isUserOwnPack(String).
     */
    private BillingProvider mBillingProvider;
    /**
     * Copied from the subscription's pass-trial flag each time UpdateProfileAsync applies a
     * profile reply that contains a subscription. Otherwise it keeps its last value, false at
     * start.
     */
    public Boolean isPassFreeTrial = false;

    public int getGetTodayListStatus() {
        return getTodayListStatus;
    }

    /**
     * Lets callers overwrite the value that getTodayStore manages. The other two status fields
     * have getters only.
     */
    public void setGetTodayListStatus(int getTodayListStatus) {
        this.getTodayListStatus = getTodayListStatus;
    }

    public int getGetPackListStatus() {
        return getPackListStatus;
    }

    public int getGetProductListStatus() {
        return getProductListStatus;
    }

    /**
     * Pack in-app ids from the redeem array of the last profileWithReceipt reply. It is null until
     * the first reply arrives and is replaced by a fresh list, possibly empty, on each later one.
     */
    public List<String> redeemPack = null;

    /**
     * Null until getAllPackDetails has parsed its first reply in full.
     */
    public KeyboardPacks getmEveryPackInStore() {
        return mEveryPackInStore;
    }

    /**
     * Section lists parsed from the features arrays of getKeyboardPack, getPhysicalStore and
     * getTodayStore. Each stays null until its request succeeds and is replaced whole on the next
     * success.
     */
    private StoreFeatureSections mStoreFeatures, mPhysicalStoreFeature, mTodayStoreFeature;
    /**
     * Holds a single entry, storePhysicalStatus, with the store_status object of the last
     * getKeyboardPack reply.
     */
    private HashMap<String, JSONObject> mStoreStatus;

    /**
     * Top-chart tab segments as maps with name and display_name. The list starts empty and is
     * replaced when a getKeyboardPack reply contains a segment array.
     */
    private List<Map> mTopChartSegment;
    /**
     * Cache for getThemeChart. Once it holds items, the chart is served from here without a
     * request.
     */
    public ThemeChartItems allThemeChartItems;
    /**
     * Ad shown on the top chart, read from topchart_advertisement_details. It keeps its previous
     * value when a reply has no usable details.
     */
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
     * Synchronized, so concurrent first calls still create one instance. The collections are
     * created here rather than in the constructor. The context argument matters only on the first
     * call; later calls return the existing instance with its original context.
     */
    public static synchronized StoreManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StoreManager(context);
            mInstance.mAllItemPrice = new HashMap<>(0);
            mInstance.mTopChartSegment = new ArrayList<>(0);
            mInstance.mNeedUpdatePackList = new ArrayList<>(0);
        }
        return mInstance;
    }

    /**
     * Sets only the context. An instance built directly rather than through getInstance has null
     * mAllItemPrice, mTopChartSegment and mNeedUpdatePackList.
     */
    public StoreManager(Context pContext) {
        mContext = pContext;
    }

    public List<String> getNeedUpdatePackList() {
        // Gson needs the full generic type to rebuild an ArrayList<String>, and the anonymous
        // TypeToken subclass captures that type.
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        List<String> needUpdatePackList = (List<String>) AppPreferences.defaultPreferences(mContext).getObject("KeyNeedUpdatePack", listType);
        // When nothing is stored yet, an empty list is returned rather than null, so callers can
        // iterate directly.
        if (needUpdatePackList == null) {
            needUpdatePackList = new ArrayList<String>(0);
        }
        return needUpdatePackList;
    }

    public void setNeedUpdatePackList(List<String> pNeedUpdateList) {
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        // Replaces the stored list wholesale, so callers pass the complete list and not just the
        // changes.
        AppPreferences.defaultPreferences(mContext).setObject("KeyNeedUpdatePack", pNeedUpdateList, listType);
    }

    public Map getCurrentPackVersionList() {
        Type packListType = new TypeToken<Map>() {
        }.getType();
        // Reloaded from preferences on every call, so the field matches the stored map. For
        // example, a map of {"some.id": "1.2"} records version 1.2 for that in-app id.
        mCurrentPackVersionList = (Map) AppPreferences.defaultPreferences(mContext).getObject("KeyPackVersion", packListType);
        if (mCurrentPackVersionList == null) {
            // An empty map means no pack versions are recorded, which makes updateNeedUpdatePack
            // skip every pack.
            mCurrentPackVersionList = new HashMap<String, String>(0);
        }
        return mCurrentPackVersionList;
    }

    public void setCurrentPackVersionList(Map pPackVersionList) {
        Type packListType = new TypeToken<Map>() {
        }.getType();
        // Persists first and then updates the cache, so the stored map and the field hold the same
        // map afterwards.
        AppPreferences.defaultPreferences(mContext).setObject("KeyPackVersion", pPackVersionList, packListType);
        mCurrentPackVersionList = pPackVersionList;
    }

    /**
     * Single callback type for every request method in this class. The type of onResult's argument
     * depends on the method (null, a JSONObject, a list, a map, a Boolean and so on), so each
     * caller casts to what that particular method passes.
     */
    public interface APIManagerListener {
        void onResult(Object pResult);

        void onError(APIError pAPIError);
    }

    /**
     * Downloads the full pack catalogue into mEveryPackInStore. The reply is a JSON array of
     * packs. Success calls onResult(null), and the data is then read through getmEveryPackInStore.
     * The context argument is not used; the request goes through the singleton's context.
     */
    public void getAllPackDetails(final Context pContext, final APIManagerListener pListener) {
        // Store base URL from Setting; the path built below is appended to it.
        String APIURL = Setting.getStoreAPIURL();
        // The app version is written into this path directly. getKeyboardPackRecommend and
        // postInAppPreviewDetail send other version strings in their own requests.
        String pAndroidAPPVersion = "2.11.0";
        // Appended to the store base URL, this builds
        // "allPackDetails/2.11.0/android/com.veldaro.pastelkeyboardfree".
        APIURL += String.format("allPackDetails/%s/android/%s", pAndroidAPPVersion, "com.veldaro.pastelkeyboardfree");
        // No parameters and no headers are sent, so this call carries no token.
        Map pParams = new HashMap(0);
        Map pHeaders = new HashMap(0);
        // 0 = GET
        DataServices.callJSONApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                APIURL, 0, pParams, pHeaders, new APIServices.APIListener() {
                    // An object reply is only logged, and the listener is not called.
                    @Override
                    public void onResponse(JSONObject response, APIMessage pMessage) {
                        Log.d(TAG, "response another");
                    }

                    // The catalogue arrives as a bare array, with one JSON object per pack.
                    @Override
                    public void onResponse(JSONArray response, APIMessage pMessage) {
                        try {
                            Log.d(TAG, "response themepacks");
                            // Packs are built in a local list and assigned to the field only after
                            // every pack has parsed. A failure midway therefore leaves the
                            // previous catalogue in place.
                            KeyboardPacks themepackList = new KeyboardPacks();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject packObject = (JSONObject) response.get(i);
                                KeyboardPack themepack = new KeyboardPack();
                                // Fields read with getInt or getString are required. A missing key
                                // throws, lands in the catch below, and the listener is never
                                // called.
                                themepack.setPackId(packObject.getInt("pack_id"));
                                themepack.setPackInappId(packObject.getString("pack_inapp_id"));
                                themepack.setPackName(packObject.getString("pack_name"));
                                themepack.setThumbnailPath(packObject.getString("pack_thumbnail_path"));
                                themepack.setThemeAmount(packObject.getInt("theme_amount"));

                                // An empty badge path is treated as no badge, and the pack keeps
                                // its default.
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

                                // Optional keys are tested with both has and isNull, so an absent
                                // key and an explicit JSON null both leave the default value.
                                if (packObject.has("consumable_product_inapp_id") && !packObject.isNull("consumable_product_inapp_id")) {
                                    themepack.setPackInAppIdConsumable(packObject.getString("consumable_product_inapp_id"));
                                }

                                if (packObject.has("is_crafter_pack") && !packObject.isNull("is_crafter_pack")) {
                                    themepack.setCrafterPack(packObject.getBoolean("is_crafter_pack"));
                                }
                                // is_for_subscription_only and is_animation_theme arrive as
                                // integers and go through Helper.convertIntToBoolean before being
                                // stored.
                                if (packObject.has("is_for_subscription_only") && !packObject.isNull("is_for_subscription_only")) {
                                    themepack.setForSubScriptionOnly(Helper.convertIntToBoolean(packObject.getInt("is_for_subscription_only")));
                                }

                                if (packObject.has("is_animation_theme") && !packObject.isNull("is_animation_theme")) {
                                    themepack.setAnimationTheme(Helper.convertIntToBoolean(packObject.getInt("is_animation_theme")));
                                }

                                themepack.setThemeThumbnailURLPrefix(packObject.getString("theme_thumbnail_prefix_url"));
                                // Only the first thumbnail file name is kept. An empty array gives
                                // an empty name instead of throwing.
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
                                    // expire_date is compared with the text "null" because
                                    // org.json's getString returns that word for a JSON null. A
                                    // real date is reformatted from the release-date format to
                                    // day, full month name and year.
                                    if (!"null".equals(packObject.getString("expire_date"))) {
                                        themepack.setPackOnStoreUntil(Utils.dateToString(Utils.stringToDate(packObject.getString("expire_date"), Utils.DEFAULT_RELEASE_DATE_FORMAT), "d MMMM yyyy"));
                                    } else {
                                        themepack.setPackOnStoreUntil("");
                                    }
                                } else {
                                    themepack.setPackOnStoreUntil("");
                                }
                                // A non-null usage_limited_date marks the pack as date-limited and
                                // stores the date in display form. Otherwise the flag is cleared
                                // and the date text is empty.
                                if (!packObject.isNull("usage_limited_date")) {
                                    themepack.setPackUsageLimitedDate(Utils.dateToString(Utils.stringToDate(packObject.getString("usage_limited_date"), Utils.DEFAULT_RELEASE_DATE_FORMAT), "d MMMM yyyy"));
                                    themepack.setLimitDatePack(true);
                                } else {
                                    themepack.setPackUsageLimitedDate("");
                                    themepack.setLimitDatePack(false);
                                }

                                // release_date is reformatted like the other dates. When the key
                                // is absent, the pack keeps its default release date.
                                if (packObject.has("release_date") && packObject.getString("release_date") != null) {
                                    themepack.setReleaseDate(Utils.dateToString(Utils.stringToDate(packObject.getString("release_date"), Utils.DEFAULT_RELEASE_DATE_FORMAT), "d MMMM yyyy"));
                                }

                                // Must follow setPackVersion above, because it compares that
                                // server version with the recorded one and may add the pack to the
                                // persisted needs-update list.
                                updateNeedUpdatePack(themepack);

                                // A non-null usage_life_time marks the pack as a limited-time pack
                                // and is stored as its day count. Otherwise the limited-time flag
                                // is cleared.
                                if (!packObject.isNull("usage_life_time")) {
                                    themepack.setLimitTimePack(true);
                                    themepack.setLifeTimeDays(packObject.getInt("usage_life_time"));
                                } else {
                                    themepack.setLimitTimePack(false);
                                }

                                // Blank keywords are dropped; the rest are added in reply order.
                                if (packObject.has("keywords")) {
                                    JSONArray keywords = packObject.getJSONArray("keywords");
                                    for (int k = 0; k < keywords.length(); k++) {
                                        String keyword = keywords.getString(k);
                                        if (!keyword.equals("")) {
                                            themepack.addKeyword(keyword);
                                        }
                                    }
                                }
                                themepackList.addPack(themepack);
                            }
                            // Written through mInstance rather than this; the two are the same
                            // object when the singleton is used.
                            mInstance.mEveryPackInStore = themepackList;

                            // The listener may be null here, unlike in several other methods of
                            // this class.
                            if (pListener != null) {
                                pListener.onResult(null);
                            }

                        } catch (Exception e) {
                            // Any parse error is only printed, so neither onResult nor onError
                            // reaches the caller.
                            e.printStackTrace();
                        }
                    }

                    // Network and server errors pass straight through to the listener when one was
                    // given.
                    @Override
                    public void onError(APIError pError) {
                        if (pListener != null) {
                            pListener.onError(pError);
                        }
                    }
                });
    }

    /**
     * Adds the access token from Setting under Authorization when one is stored. With no token,
     * the request goes out without that header.
     */
    private void setTokenHeader(Map pHeader) {
        if (Setting.getToken() != null) {
            pHeader.put("Authorization", Setting.getToken());
        }
    }

    /**
     * Uses the same header name as setTokenHeader, but with the legacy token. The physical-shop,
     * cart and usage-log requests use this header.
     */
    public void setLegacyTokenHeader(Map pHeader) {
        if (Setting.getLegacyToken() != null) {
            pHeader.put("Authorization", Setting.getLegacyToken());
        }
    }

    /**
     * Asks the physical shop to create a token with a POST carrying the legacy token header. The
     * raw reply object goes to the listener, which must not be null. Errors and array replies are
     * dropped silently.
     */
    public void getCreateTokenPhysicalProduct(final APIManagerListener pListener) {
        String lURL = Setting.getPhysicalStoreAPIURL() + "token/create";
        Map<String, String> lParams = new HashMap(0);
        Map<String, String> lHeaders = new HashMap(0);
        Map<String, Object> lOptionsParams = new HashMap<>(0);
        // Passed as the extras map. The other callStringApi callers in this class also pass the
        // context under the key context.
        lOptionsParams.put("context", mContext);

        setLegacyTokenHeader(lHeaders);

        // 1 = POST
        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                lURL, 1, lParams, lHeaders, null, lOptionsParams, new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage pMessage) {
                        pListener.onResult(response);

                    }

                    @Override
                    public void onResponse(JSONArray response, APIMessage pMessage) {

                    }

                    @Override
                    public void onError(APIError error) {
                    }
                });
    }

    /**
     * Today-page banners: the same request as getFeatureBanners, but with the /today suffix added.
     */
    public void getTodayProductBanners(final APIManagerListener pListener) {
        getFeatureBanners(STORE_PAGE_TODAY, pListener);
    }

    /**
     * Banner list for the physical shop. deviceType is 1 for phones and 2 for tablets, so a tablet
     * requests .../featureBanners/android/<bundle>/2.
     */
    public void getPhysicalProductBanners(final APIManagerListener pListener) {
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
                            JSONArray jsonArray = response.getJSONArray("feature_banners");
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
                                // Every banner keeps its image and its raw link, whether or not an
                                // id was found.
                                adLinkObj.setBannerURL(obj.getString("image_url"));
                                adLinkObj.setLinkURL(obj.getString("banner_url"));
                                adLinks.add(adLinkObj);
                            }
                            // The listener must be non-null. It receives a List<FeatureItem>,
                            // which is empty when the array is empty.
                            pListener.onResult(adLinks);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Array replies are only logged.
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

    /**
     * Store-front banners for the theme page.
     */
    public void getFeatureBanners(final APIManagerListener pListener) {
        getFeatureBanners(STORE_PAGE_THEME, pListener);
    }

    /**
     * Fetches the banners for one store page. view selects whether the path gets a page suffix.
     */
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
        // This is a reference comparison. It matches when the caller passes the constant itself,
        // as getTodayProductBanners does, and the path then ends in /today.
        if (view == STORE_PAGE_TODAY) {
            URL += String.format("/%s", STORE_PAGE_TODAY);
        }

        // The base URL is prefixed only after the suffix, so the path stays relative until this
        // point.
        URL = Setting.getStoreAPIURL() + URL;
        Map<String, String> params = new HashMap(0);
        Map<String, String> headers = new HashMap(0);
        DataServices.callJSONApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                URL, 0, params, headers, new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage pMessage) {
                        try {
                            List<FeatureItem> adLinks = new ArrayList<FeatureItem>(0);
                            // A reply without ad_links still reaches the listener, with an empty
                            // list.
                            if (response.has("ad_links")) {
                                JSONArray jsonArray = response.getJSONArray("ad_links");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = (JSONObject) jsonArray.get(i);
                                    FeatureItem adLinkObj = new FeatureItem();
                                    // Every field of an ad link is required. One bad entry throws,
                                    // and the listener then gets nothing for the whole reply.
                                    adLinkObj.setItemId(obj.getInt("ad_id"));
                                    adLinkObj.setBannerURL(obj.getString("image_url"));
                                    adLinkObj.setLinkURL(obj.getString("ad_url"));
                                    adLinkObj.setAppScheme(obj.getString("app_scheme"));
                                    adLinkObj.setVideoBanner(obj.getBoolean("is_video_banner"));
                                    adLinks.add(adLinkObj);
                                }
                            }
                            pListener.onResult(adLinks);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Array replies are ignored.
                    @Override
                    public void onResponse(JSONArray response, APIMessage pMessage) {

                    }

                    @Override
                    public void onError(APIError pError) {
                        pListener.onError(pError);
                    }
                });
    }

    // region API

    public void getTodayStore(final Context context, final APIManagerListener listener) {
        // Loads the today page's feature sections into mTodayStoreFeature; the context argument is
        // unused. The status goes to 1 before the request, to 2 on success and to 3 on a JSON
        // error or a failed request. Pack lookups below read mAllStorePacks, which getKeyboardPack
        // must already have filled.
        getTodayListStatus = 1;
        Setting.getStoreAPIURL();
        // The path carries the bundle id, the app version, the platform and the today page name.
        String todayUrl = Setting.getStoreAPIURL() + "features/com.veldaro.pastelkeyboardfree/2.11.0/android/today";
        Map param = new HashMap(0);
        Map header = new HashMap(0);
        // Sent with the access token when one is stored.
        setTokenHeader(header);
        DataServices.callJSONApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                todayUrl, 0, param, header, new APIServices.APIListener() {
            // Object replies are ignored; the today feed arrives as an array of sections.
            @Override
            public void onResponse(JSONObject response, APIMessage apiMessage) {

            }

            @Override
            public void onResponse(JSONArray response, APIMessage apiMessage) {
                // Sections are collected locally and published only after the whole array has
                // parsed.
                StoreFeatureSections sections = new StoreFeatureSections();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject sectionJSON = (JSONObject) response.get(i);
                        StoreFeatureSection section = new StoreFeatureSection();
                        // A parallel section with the same title, type and product type collects
                        // only the items flagged see_first. It is added to the see-first list only
                        // when it ends up with at least one item.
                        StoreFeatureSection seeFirstSection = new StoreFeatureSection();
                        String type = sectionJSON.getString("set_type");
                        section.setTitle(sectionJSON.getString("set_title"));
                        section.setType(type);
                        section.setProductType(sectionJSON.getString("set_product_type"));
                        seeFirstSection.setTitle(sectionJSON.getString("set_title"));
                        seeFirstSection.setType(type);
                        seeFirstSection.setProductType(sectionJSON.getString("set_product_type"));
                        // A section without an items key is still added, with no items.
                        if(sectionJSON.has("items")){
                            JSONArray itemsJSON = sectionJSON.getJSONArray("items");
                            for (int j = 0; j < itemsJSON.length(); j++) {
                                JSONObject itemJSON = (JSONObject) itemsJSON.get(j);
                                StoreFeatureItem item = new StoreFeatureItem();
                                String itemType = itemJSON.getString("item_type");
                                String url = itemJSON.getString("item_url");
                                item.setUrl(url);
                                item.setType(itemType);
                                // Optional item fields use isNull, which is true both for a
                                // missing key and for a JSON null.
                                if(!itemJSON.isNull("pack_name")){
                                    item.setPackName(itemJSON.getString("pack_name"));
                                }
                                if(!itemJSON.isNull("pack_thumbnail_url")){
                                    item.setPackThumbnailImageUrl(itemJSON.getString("pack_thumbnail_url"));
                                }
                                if(!itemJSON.isNull("item_detail")){
                                    // Advertisement sections carry an ad object in item_detail,
                                    // which is turned into an AdMobAdItem marked available. Every
                                    // other section type keeps item_detail as a plain string.
                                    if(type.equals("advertisement")){
                                        JSONObject jsonObject = itemJSON.getJSONObject("item_detail");

                                        String title = jsonObject.getString("Title");
                                        String unitId = jsonObject.getString("ad_unit_id");
                                        String appId = jsonObject.getString("app_id");
                                        int width =  jsonObject.getInt("ad_width");
                                        int height =  jsonObject.getInt("ad_height");
                                        // The Size object only carries the two numbers through;
                                        // the item receives the same width and height that were
                                        // read.
                                        Size size = new Size(width, height);

                                        AdMobAdItem admobAdItem = new AdMobAdItem(title, appId, unitId, size.getWidth(), size.getHeight(), true);
                                        item.setAdmobAdDetail(admobAdItem);
                                    }
                                    else {
                                        item.setDetail(itemJSON.getString("item_detail"));
                                    }
                                }
                                if(!itemJSON.isNull("banner_image_url")){
                                    item.setBannerImageUrl(itemJSON.getString("banner_image_url"));
                                }
                                if(!itemJSON.isNull("is_animation_theme")){
                                    item.setAnimationTheme(itemJSON.getBoolean("is_animation_theme"));
                                }

                                // see_first arrives as an integer and is required; a missing key
                                // throws.
                                boolean seeFirst = Helper.convertIntToBoolean(itemJSON.getInt("see_first"));
                                item.setSeeFirst(seeFirst);

                                // For single circle items, item_url looks like pack:2, and the
                                // part after the colon, 2, is the pack id. When the pack is
                                // cached, its thumbnail and name become the item's image and
                                // title, and the JSON title and image are not read.
                                if(type.equals("circle") && itemType.equals("single")){
                                    String [] packStringID = url.split(":");   //pack:2
                                    int packID = Integer.valueOf(packStringID[1]);
                                    KeyboardPack keyboardPack = mInstance.getAllStorePacks().getPack(packID);
                                    if(keyboardPack != null) {
                                        item.setItemImageUrl(keyboardPack.getThumbnailPath());
                                        item.setTitle(keyboardPack.getPackName());
                                    }
                                }
                                else if(type.equals("theme") && itemType.equals("single")){
                                    // Single theme items show the pack name as their subtitle and
                                    // keep their own title and image from the JSON.
                                    String [] packStringID = url.split(":");   //pack:2
                                    int packID = Integer.valueOf(packStringID[1]);
                                    KeyboardPack keyboardPack = mInstance.getAllStorePacks().getPack(packID);
                                    if(keyboardPack != null) {
                                        item.setSubtitle(keyboardPack.getPackName());
                                    }
                                    if(!itemJSON.isNull("item_title")){
                                        item.setTitle(itemJSON.getString("item_title"));
                                    }
                                    if(!itemJSON.isNull("item_image_url")){
                                        item.setItemImageUrl(itemJSON.getString("item_image_url"));
                                    }
                                }
                                else{
                                    // Every other combination uses the title and image sent with
                                    // the item.
                                    if(!itemJSON.isNull("item_title")){
                                        item.setTitle(itemJSON.getString("item_title"));
                                    }
                                    if(!itemJSON.isNull("item_image_url")){
                                        item.setItemImageUrl(itemJSON.getString("item_image_url"));
                                    }
                                }
                                // The same item object goes into the full section and, when
                                // flagged, into the see-first section as well.
                                section.addItem(item);
                                if(seeFirst){
                                    seeFirstSection.addItem(item);
                                }
                            }
                        }
                        sections.addItem(section);
                        if(seeFirstSection.getFeatureItems().size() > 0){
                            sections.addSeeFirstItem(seeFirstSection);
                        }
                    }
                    // Publishes, marks the list done and then notifies, so a listener that reads
                    // getTodayStoreFeature inside onResult sees the new data.
                    mInstance.mTodayStoreFeature = sections;
                    getTodayListStatus = 2;
                    if(listener != null) {
                        listener.onResult(null);
                    }
                } catch (JSONException e) {
                    // Only JSON errors set the failed status, and the listener is not told about
                    // them.
                    e.printStackTrace();
                    getTodayListStatus = 3;
                }
            }

            // The listener is called without a null check here, so this path needs a non-null
            // listener.
            @Override
            public void onError(APIError error) {
                Log.d("","");
                getTodayListStatus = 3;
                listener.onError(error);
            }
        });
    }

    // endregion

    // region Physical Store API
    public void getPhysicalStore(final Context context, final APIManagerListener listener){
        // Loads the physical shop's feature sections into mPhysicalStoreFeature and tracks
        // progress in getProductListStatus; the context argument is unused. The pack lookups below
        // need mAllStorePacks from getKeyboardPack.
        getProductListStatus = 1;
        Setting.getStoreAPIURL();
        // Built on the physical-shop base URL, unlike the other store feeds.
        String baseUrl = Setting.getPhysicalStoreAPIURL()+"features/android/com.veldaro.pastelkeyboardfree";
        Map param = new HashMap(0);
        Map header = new HashMap(0);
        setTokenHeader(header);
        DataServices.callJSONApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                baseUrl, 0, param, header, new APIServices.APIListener() {
            // Array replies are ignored; this feed arrives as an object holding a features array.
            @Override
            public void onResponse(JSONArray results, APIMessage apiMessage) {

            }

            @Override
            public void onResponse(JSONObject results, APIMessage apiMessage) {
                // Without a features key nothing happens: the status stays at 1 and the listener
                // is not called.
                if(results.has("features")) {
                    StoreFeatureSections sections = new StoreFeatureSections();
                    JSONArray featuresJSON = null;
                    try {
                        featuresJSON = results.getJSONArray("features");
                        for (int i = 0; i < featuresJSON.length(); i++) {
                            JSONObject sectionJSON = (JSONObject) featuresJSON.get(i);
                            StoreFeatureSection section = new StoreFeatureSection();
                            // Same see-first split as in getTodayStore, but these sections carry
                            // no product type.
                            StoreFeatureSection seeFirstSection = new StoreFeatureSection();
                            String type = sectionJSON.getString("set_type");
                            section.setTitle(sectionJSON.getString("set_title"));
                            section.setType(type);
                            seeFirstSection.setTitle(sectionJSON.getString("set_title"));
                            seeFirstSection.setType(type);
                            if (sectionJSON.has("items")) {
                                JSONArray itemsJSON = sectionJSON.getJSONArray("items");
                                for (int j = 0; j < itemsJSON.length(); j++) {
                                    JSONObject itemJSON = (JSONObject) itemsJSON.get(j);
                                    StoreFeatureItem item = new StoreFeatureItem();
                                    String itemType = itemJSON.getString("item_type");
                                    String url = itemJSON.getString("item_url");
                                    item.setUrl(url);
                                    item.setType(itemType);
                                    // is_on_sale is required for every item in this feed.
                                    item.setOnSale(itemJSON.getBoolean("is_on_sale"));
                                    if (!itemJSON.isNull("pack_name")) {
                                        item.setPackName(itemJSON.getString("pack_name"));
                                    }
                                    if (!itemJSON.isNull("pack_thumbnail_url")) {
                                        item.setPackThumbnailImageUrl(itemJSON.getString("pack_thumbnail_url"));
                                    }
                                    // Ad items get an AdMobAdItem; all other items keep the detail
                                    // text.
                                    if (!itemJSON.isNull("item_detail")) {
                                        if (type.equals("advertisement")) {
                                            JSONObject jsonObject = itemJSON.getJSONObject("item_detail");

                                            String title = jsonObject.getString("Title");
                                            String unitId = jsonObject.getString("ad_unit_id");
                                            String appId = jsonObject.getString("app_id");
                                            int width = jsonObject.getInt("ad_width");
                                            int height = jsonObject.getInt("ad_height");
                                            Size size = new Size(width, height);

                                            AdMobAdItem admobAdItem = new AdMobAdItem(title, appId, unitId, size.getWidth(), size.getHeight(), true);
                                            item.setAdmobAdDetail(admobAdItem);
                                        } else {
                                            item.setDetail(itemJSON.getString("item_detail"));
                                        }
                                    }
                                    if (!itemJSON.isNull("banner_image_url")) {
                                        item.setBannerImageUrl(itemJSON.getString("banner_image_url"));
                                    }
                                    boolean seeFirst = Helper.convertIntToBoolean(itemJSON.getInt("see_first"));
                                    item.setSeeFirst(seeFirst);

                                    // Uses the same pack:ID lookup and the same fallback rules as
                                    // the today feed.
                                    if (type.equals("circle") && itemType.equals("single")) {
                                        String[] packStringID = url.split(":");   //pack:2
                                        int packID = Integer.valueOf(packStringID[1]);
                                        KeyboardPack keyboardPack = mInstance.getAllStorePacks().getPack(packID);
                                        if (keyboardPack != null) {
                                            item.setItemImageUrl(keyboardPack.getThumbnailPath());
                                            item.setTitle(keyboardPack.getPackName());
                                        }
                                    } else if (type.equals("theme") && itemType.equals("single")) {
                                        String[] packStringID = url.split(":");   //pack:2
                                        int packID = Integer.valueOf(packStringID[1]);
                                        KeyboardPack keyboardPack = mInstance.getAllStorePacks().getPack(packID);
                                        if (keyboardPack != null) {
                                            item.setSubtitle(keyboardPack.getPackName());
                                        }
                                        if (!itemJSON.isNull("item_title")) {
                                            item.setTitle(itemJSON.getString("item_title"));
                                        }
                                        if (!itemJSON.isNull("item_image_url")) {
                                            item.setItemImageUrl(itemJSON.getString("item_image_url"));
                                        }
                                    } else {
                                        if (!itemJSON.isNull("item_title")) {
                                            item.setTitle(itemJSON.getString("item_title"));
                                        }
                                        if (!itemJSON.isNull("item_image_url")) {
                                            item.setItemImageUrl(itemJSON.getString("item_image_url"));
                                        }
                                    }

                                    section.addItem(item);
                                    if (seeFirst) {
                                        seeFirstSection.addItem(item);
                                    }
                                }
                            }
                            sections.addItem(section);
                            if(seeFirstSection.getFeatureItems().size() > 0){
                                sections.addSeeFirstItem(seeFirstSection);
                            }
                        }
                        // Published before the status change and the callback, as in
                        // getTodayStore.
                        mInstance.mPhysicalStoreFeature = sections;
                        getProductListStatus = 2;
                        if (listener != null) {
                            listener.onResult(null);
                        }
                    } catch (JSONException e) {
                        // A JSON error is only printed, and the status stays at 1.
                        e.printStackTrace();
                    }
                }
            }

            // Request failures set status 3 and need a non-null listener.
            @Override
            public void onError(APIError error) {
                getProductListStatus = 3;
                listener.onError(error);
            }
        });


    }

    // endregion

    public void getKeyboardPack(final Context context, final APIManagerListener listener, final String billingClientKey) {
        // pack list status: 1 running, 2 complete, 3 error
        getPackListStatus = 1;
        // Main catalogue request. Theme packs, feature sections, top-chart segments and the
        // top-chart ad all come from this one reply. billingClientKey names the billing client
        // used for the price query. The context must implement BillingProvider.
        String URL = Setting.getStoreAPIURL() + String.format("themePacks/%s/android/%s", "2.11.0", "com.veldaro.pastelkeyboardfree");
        HashMap<String, String> param = new HashMap<>(0);
        HashMap<String, String> header = new HashMap<>(0);
        // Sent with the access token when one is stored.
        setTokenHeader(header);

        DataServices.callJSONApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(), URL, com.android.volley.Request.Method.GET, param, header, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage message) {
                try {
                    // store_status is required. Without it the whole reply is dropped, because the
                    // exception ends in the catch below.
                    JSONObject storeStatusJson = response.getJSONObject("store_status");
                    HashMap<String, JSONObject> storeStatus = new HashMap();
                    storeStatus.put("storePhysicalStatus", storeStatusJson);
                    StoreManager.mInstance.mStoreStatus = storeStatus;
                    // Packs are parsed only when theme_packs is present. Otherwise mAllStorePacks
                    // keeps its previous value and no price query runs.
                    if (response.has("theme_packs")) {
                        JSONArray packsJsonArray = response.getJSONArray("theme_packs");
                        KeyboardPacks keyboardPacks = new KeyboardPacks();
                        for (int i = 0; i < packsJsonArray.length(); i++) {
                            JSONObject obj = (JSONObject) packsJsonArray.get(i);
                            if (obj.getString("pack_name").contains("Weather")) {
                                Log.d("","");
                            }
                            KeyboardPack keyboardPack = new KeyboardPack();
                            // Required fields throw when missing, which abandons the rest of the
                            // reply and leaves getPackListStatus at 1.
                            keyboardPack.setPackId(obj.getInt("pack_id"));
                            keyboardPack.setPackInappId(obj.getString("pack_inapp_id"));
                            keyboardPack.setPackName(obj.getString("pack_name"));
                            keyboardPack.setThumbnailPath(obj.getString("pack_thumbnail_path"));
                            keyboardPack.setThemeAmount(obj.getInt("theme_amount"));

                            if (obj.has("badge_image_path") && obj.getString("badge_image_path").equals("") == false) {
                                keyboardPack.setBadgeImagePath(obj.getString("badge_image_path"));
                            }

                            if (obj.has("is_crafter_pack") && obj.isNull("is_crafter_pack") == false) {
                                keyboardPack.setCrafterPack(obj.getBoolean("is_crafter_pack"));
                            }

                            keyboardPack.setUpdateTime(obj.getString("update_time"));
                            keyboardPack.setUserDisplayName(obj.getString("user_display_name"));
                            keyboardPack.setUserId(obj.getInt("user_id"));
                            keyboardPack.setPackType(obj.getString("pack_type"));
                            keyboardPack.setChartOrder(obj.getInt("chart_order"));
                            // rating is read as a double here, while getAllPackDetails reads it as
                            // an integer.
                            keyboardPack.setRating(obj.getDouble("rating"));
                            keyboardPack.setRateCount(obj.getInt("rate_count"));
                            keyboardPack.setFeaturePack(obj.getInt("feature_pack"));
                            keyboardPack.setDownloadSource(obj.getString("download_source"));
                            keyboardPack.setFreePack(Helper.convertIntToBoolean(obj.getInt("free_pack")));
                            keyboardPack.setNeedDownload(Helper.convertIntToBoolean(obj.getInt("need_download")));
                            keyboardPack.setAvailable(Helper.convertIntToBoolean(obj.getInt("available")));
                            // The consumable product id is optional, and a null value and an
                            // absent key are treated alike.
                            if (obj.has("consumable_product_inapp_id") && obj.isNull("consumable_product_inapp_id") == false) {
                                keyboardPack.setPackInAppIdConsumable(obj.getString("consumable_product_inapp_id"));
                            }
                            // Unlike in getAllPackDetails, these two flags are required here.
                            keyboardPack.setForSubScriptionOnly(Helper.convertIntToBoolean(obj.getInt("is_for_subscription_only")));
                            keyboardPack.setAnimationTheme(Helper.convertIntToBoolean(obj.getInt("is_animation_theme")));
                            keyboardPack.setPackVersion(obj.getString("version"));

                            // Placed after setPackVersion because it compares the server version
                            // with the recorded one.
                            updateNeedUpdatePack(keyboardPack);

                            if (!obj.isNull("usage_life_time")) {
                                keyboardPack.setLimitTimePack(true);
                                keyboardPack.setLifeTimeDays(obj.getInt("usage_life_time"));
                            } else {
                                keyboardPack.setLimitTimePack(false);
                            }

                            // A usage_limited_date is converted from the release-date format to
                            // text with day, full month name and year, and it marks the pack as
                            // date-limited.
                            if (!obj.isNull("usage_limited_date")) {
                                String date = obj.getString("usage_limited_date");
                                Date dateFormat = Utils.stringToDate(date, Utils.DEFAULT_RELEASE_DATE_FORMAT);
                                String textDate = Utils.dateToString(dateFormat, "d MMMM yyyy");
                                keyboardPack.setPackUsageLimitedDate(textDate);
                                keyboardPack.setLimitDatePack(true);
                            } else {
                                keyboardPack.setPackUsageLimitedDate("");
                                keyboardPack.setLimitDatePack(false);
                            }
                            if (obj.has("keywords")) {
                                JSONArray tagsJsonArray = obj.getJSONArray("keywords");
                                for (int j = 0; j < tagsJsonArray.length(); j++) {
                                    String tagTxt = tagsJsonArray.getString(j);
                                    if (tagTxt.equals("") == false) {
                                        keyboardPack.addKeyword(tagTxt);
                                    }

                                }
                            }

                            // A null or missing expire_date gives an empty on-store-until text.
                            if (!obj.isNull("expire_date")) {
                                String date = obj.getString("expire_date");
                                Date dateFormat = Utils.stringToDate(date, Utils.DEFAULT_RELEASE_DATE_FORMAT);
                                String textDate = Utils.dateToString(dateFormat, "d MMMM yyyy");
                                keyboardPack.setPackOnStoreUntil(textDate);
                            } else {
                                keyboardPack.setPackOnStoreUntil("");
                            }

                            // The first thumbnail file name is required here. An empty array
                            // throws, unlike in getAllPackDetails.
                            keyboardPack.setThemeThumbnailFileName(obj.getJSONArray("thumbnail_file_name").get(0).toString());
                            keyboardPack.setThemeThumbnailURLPrefix(obj.getString("theme_thumbnail_prefix_url"));
                            keyboardPacks.addPack(keyboardPack);
                        }
                        // Published before the feature sections are parsed, because the circle and
                        // theme items below look packs up through getAllStorePacks.
                        mInstance.mAllStorePacks = keyboardPacks;

                        // Receives in-app prices asynchronously, possibly after onResult below has
                        // already fired. Each SKU's price map is stored in mAllItemPrice under the
                        // id that Helper.convertInAppIdToPaidModel returns for that SKU. Entries
                        // are added or replace earlier ones.
                        SkuDetailsResponseListener skuDetailsListener = new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                // A non-OK response or a null list leaves the price map untouched,
                                // and nothing is posted.
                                if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && skuDetailsList != null) {
                                    for (SkuDetails skuDetail : skuDetailsList) {
                                        Map itemPriceMap = new HashMap(0);
                                        itemPriceMap.put("display_price", skuDetail.getPrice());
                                        // getPriceAmountMicros is the price multiplied by one
                                        // million; for example, a price of 35 gives 35000000.
                                        itemPriceMap.put("price_macro", skuDetail.getPriceAmountMicros());
                                        itemPriceMap.put("currency_code", skuDetail.getPriceCurrencyCode());
                                        itemPriceMap.put("type", skuDetail.getType());
                                        String bundleId = Helper.convertInAppIdToPaidModel(skuDetail.getSku());
                                        mInstance.mAllItemPrice.put(bundleId, itemPriceMap);
                                    }

                                    // Checks the whole map, not just this batch. When the map
                                    // already holds earlier prices, the toast is skipped and the
                                    // completion notice is posted.
                                    if (mInstance.mAllItemPrice.size() == 0) {
                                        Toast.makeText(mContext, "not found any product", Toast.LENGTH_LONG).show();
                                    } else {
                                        ObservingService.defaultService().postNotification("OBSERVING_GET_PRODUCT_PRICE_COMPLETE", null);
                                    }


                                }
                            }
                        };
                        // Precondition: the context passed in implements BillingProvider. Any
                        // other context throws ClassCastException, which the outer catch swallows
                        // after mAllStorePacks has already been set.
                        mBillingProvider = (BillingProvider) context;
                        List<String> allPack = keyboardPacks.getAllPurchasePackInAppID();
                        // Queries in-app prices, not subscription prices, for every purchasable
                        // pack id in the new list.
                        mBillingProvider.getBillingManager().querySkuDetailsAsync(BillingClient.SkuType.INAPP, allPack, skuDetailsListener, billingClientKey);
                    }

                    // Feature sections for the theme store page, parsed like the today feed and
                    // published to mStoreFeatures.
                    if(response.has("features")){
                        StoreFeatureSections storeFeatureSections = new StoreFeatureSections();
                        JSONArray sectionJsonArray = response.getJSONArray("features");
                        for (int i = 0 ; i < sectionJsonArray.length();i++){
                            JSONObject obj = (JSONObject) sectionJsonArray.get(i);
                            StoreFeatureSection storeFeatureSection = new StoreFeatureSection();
                            // Collects the see_first items of this section and is kept only when
                            // it is non-empty.
                            StoreFeatureSection storeFeatureSectionSeefirst = new StoreFeatureSection();
                            String setType = obj.getString("set_type");
                            storeFeatureSection.setTitle(obj.getString("set_title"));
                            storeFeatureSection.setType(setType);

                            storeFeatureSectionSeefirst.setTitle(obj.getString("set_title"));
                            storeFeatureSectionSeefirst.setType(setType);
                            if(obj.has("items")){
                                JSONArray itemJsonArray = obj.getJSONArray("items");
                                for (int j = 0 ; j < itemJsonArray.length();j++){
                                    JSONObject o = (JSONObject) itemJsonArray.get(j);
                                    StoreFeatureItem storeFeatureItem = new StoreFeatureItem();
                                    String itemType = o.getString("item_type");
                                    String url = o.getString("item_url");
                                    storeFeatureItem.setUrl(url);
                                    storeFeatureItem.setType(itemType);

                                    if(o.isNull("pack_name") == false){
                                        storeFeatureItem.setPackName(o.getString("pack_name"));
                                    }
                                    if(o.isNull("pack_thumbnail_url") == false){
                                        storeFeatureItem.setPackThumbnailImageUrl(o.getString("pack_thumbnail_url"));
                                    }
                                    if(o.isNull("item_detail") == false){
                                        // Advertisement sections carry a JSON object, and all
                                        // other sections keep the detail text.
                                        if(setType.equals("advertisement")){
                                            JSONObject itemDetailObject = o.getJSONObject("item_detail");
                                            String adTitle = itemDetailObject.getString("Title");
                                            String adUnitId = itemDetailObject.getString("ad_unit_id");
                                            String appId = itemDetailObject.getString("app_id");
                                            int width = itemDetailObject.getInt("ad_width");
                                            int height = itemDetailObject.getInt("ad_height");
                                            Size adSize = new Size(width,height);
                                            AdMobAdItem adMobAdItem =  new AdMobAdItem(adTitle,appId,adUnitId,adSize.getWidth(),adSize.getHeight(),true);
                                            storeFeatureItem.setAdmobAdDetail(adMobAdItem);
                                        }else {
                                            String detail = o.getString("item_detail");
                                            storeFeatureItem.setDetail(detail);
                                        }

                                    }

                                    if(o.isNull("banner_image_url") == false){
                                        storeFeatureItem.setBannerImageUrl(o.getString("banner_image_url"));
                                    }

                                    if(o.isNull("is_animation_theme") == false){
                                        storeFeatureItem.setAnimationTheme(o.getBoolean("is_animation_theme"));
                                    }

                                    boolean seeFirst = Helper.convertIntToBoolean(o.getInt("see_first"));
                                    storeFeatureItem.setSeeFirst(seeFirst);

                                    // pack:ID items look the pack up in the list published above.
                                    // A missing pack leaves the title and image unset.
                                    if(setType.equals("circle") && itemType.equals("single")) {
                                        int packId = Integer.valueOf(url.split(":")[1]);
                                        KeyboardPack pack =  mInstance.getAllStorePacks().getPack(packId);
                                        if(pack != null){
                                            storeFeatureItem.setItemImageUrl(pack.getThumbnailPath());
                                            storeFeatureItem.setTitle(pack.getPackName());
                                        }
                                    }else if(setType.equals("theme") && itemType.equals("single")){
                                        int packId = Integer.valueOf(url.split(":")[1]);
                                        KeyboardPack pack =  mInstance.getAllStorePacks().getPack(packId);
                                        if(pack != null){
                                            storeFeatureItem.setSubtitle(pack.getPackName());
                                        }
                                        if(o.isNull("item_title") == false){
                                            String itemTitle = o.getString("item_title");
                                            storeFeatureItem.setTitle(itemTitle);
                                        }

                                        if(o.isNull("item_image_url") == false){
                                            String itemImage = o.getString("item_image_url");
                                            storeFeatureItem.setItemImageUrl(itemImage);
                                        }

                                    }else{

                                        if(o.isNull("item_title") == false){
                                            String itemTitle = o.getString("item_title");
                                            storeFeatureItem.setTitle(itemTitle);
                                        }

                                        if(o.isNull("item_image_url") == false){
                                            String itemImage = o.getString("item_image_url");
                                            storeFeatureItem.setItemImageUrl(itemImage);
                                        }
                                    }




                                    storeFeatureSection.addItem(storeFeatureItem);
                                    if(seeFirst){
                                        storeFeatureSectionSeefirst.addItem(storeFeatureItem);
                                    }

                                }
                            }
                            storeFeatureSections.addItem(storeFeatureSection);
                            if(storeFeatureSectionSeefirst.getFeatureItems().size()>0){
                                storeFeatureSections.addSeeFirstItem(storeFeatureSectionSeefirst);
                            }
                        }
                        mInstance.mStoreFeatures = storeFeatureSections;
                    }

                    // Top-chart tabs, each entry keeping only name and display_name.
                    if(response.has("segment")){
                        List<Map> segmentList = new ArrayList(0);
                        JSONArray sectionJsonArray = response.getJSONArray("segment");
                        for(int i = 0 ; i < sectionJsonArray.length();i++){
                            JSONObject object = sectionJsonArray.getJSONObject(i);
                            Map segmentItem = new HashMap(0);
                            segmentItem.put("name", object.getString("name"));
                            segmentItem.put("display_name", object.getString("display_name"));
                            segmentList.add(segmentItem);
                        }
                        mInstance.mTopChartSegment = segmentList;
                    }

                    // The ad is read only when details is present and is not an empty string.
                    // available is taken from the outer object, not from details.
                    if(response.has("topchart_advertisement_details")){
                        JSONObject advertizeObject = response.getJSONObject("topchart_advertisement_details");
                        if (advertizeObject.has("details") && advertizeObject.getString("details").equals("") == false) {
                            JSONObject adDetailObject = advertizeObject.getJSONObject("details");
                            String adTitle = adDetailObject.getString("Title");
                            String appId = adDetailObject.getString("app_id");
                            String adUnitId = adDetailObject.getString("ad_unit_id");
                            int width = adDetailObject.getInt("ad_width");
                            int height = adDetailObject.getInt("ad_height");
                            boolean available = advertizeObject.getBoolean("available");

                            AdMobAdItem item = new AdMobAdItem(adTitle, appId, adUnitId, width, height, available);
                            mInstance.mTopChartAdMobDetail = item;
                        }
                    }

                    // Posted after the sections are stored, so badge observers see the new data.
                    // The status then moves to 2 and the listener runs.
                    ObservingService.defaultService().postNotification("update_tab_bar_badge",null);
                    getPackListStatus = 2;
                    if(listener != null){
                        listener.onResult(null);
                    }
                } catch (Exception e) {
                    // Any exception, including a failed BillingProvider cast, is only printed. The
                    // status stays at 1 and the listener is not called.
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONArray response, APIMessage message) {

            }

            // Request failures set status 3 and reach the listener when one was given.
            @Override
            public void onError(APIError error) {
                getPackListStatus = 3;
                if(listener != null){
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * Tests mEveryPackInStore from getAllPackDetails, not mAllStorePacks.
     */
    public boolean isGetStorePackCompleted(){
        if(mEveryPackInStore != null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Adds a pack to the needs-update list when a version for it is recorded locally and the
     * server version is greater. For example, a stored 1.2 with a server 1.3 adds the pack. A pack
     * that is absent from the version map is not flagged.
     */
    public void updateNeedUpdatePack(KeyboardPack pack) {
        // Reads the version map from preferences on every call, so this happens once per parsed
        // pack.
        Map currentPackVersion = getCurrentPackVersionList();
        if (currentPackVersion.containsKey(pack.getPackInappId())) {
            String versionCurrent = (String) currentPackVersion.get(pack.getPackInappId());
            if (Helper.isVersionAGreaterThanB(pack.getPackVersion(), versionCurrent)) {
                // Duplicates are avoided, so repeated catalogue loads do not grow the list.
                if(mNeedUpdatePackList.contains(pack.getPackInappId()) == false){
                    mNeedUpdatePackList.add(pack.getPackInappId());
                    // Persists the in-memory list as a whole. That list starts empty in
                    // getInstance, so the stored copy then holds only the ids added since this
                    // instance was created.
                    setNeedUpdatePackList(mNeedUpdatePackList);
                }
            }
        }
    }

    /**
     * Posts observing_downloaded_update_pack only when the id was listed. The list is saved either
     * way.
     */
    public void removeNeedUpdatePack(String inappId){
        if(mNeedUpdatePackList != null){
            if (mNeedUpdatePackList.contains(inappId)) {
                ObservingService.defaultService().postNotification("observing_downloaded_update_pack", null);
            }
            mNeedUpdatePackList.remove(inappId);
            setNeedUpdatePackList(mNeedUpdatePackList);
        }
    }

    /**
     * Removes one cart line on the physical shop using the legacy token and returns the updated
     * cart as PhysicalCartData. Failures are only logged, and the listener is not called.
     */
    public void removeCartProductItem(String cartItemKey,final APIManagerListener listener){

        String URL = Setting.getPhysicalStoreAPIURL() + "cart/item/remove";

        Map<String, String> params = new HashMap<>(0);
        HashMap<String, String> header = new HashMap<>(0);
        Map extras = new HashMap(0);
        extras.put("context", mContext);
        params.put("cart_item_key", String.valueOf(cartItemKey));
        setLegacyTokenHeader(header);

        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue()
                ,URL, com.android.volley.Request.Method.POST, params, header, null,extras,new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        Log.d("response",String.valueOf(response));
                        try {
                            // Reading cart first makes a reply without it fail before any cart
                            // object is built.
                            response.getJSONArray("cart");
                            PhysicalCartData physicalCartData = new PhysicalCartData();
                            physicalCartData.setCart(response.getJSONArray("cart"));
                            // Amounts are read as integers with getInt.
                            physicalCartData.setSubTotal(response.getInt("sub_total"));
                            physicalCartData.setTotalQuantity(response.getInt("total_quantity"));
                            physicalCartData.setCurrencySymbol(response.getString("currency_symbol"));
                            physicalCartData.setTotal(response.getInt("total"));
                            listener.onResult(physicalCartData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
            }

            @Override
            public void onResponse(JSONArray response, APIMessage message) {
                Log.d("response",String.valueOf(response));
            }

            @Override
            public void onError(APIError error) {
                Log.d("response",String.valueOf(error));
            }
        });
    }

    /**
     * Fetches the cart and passes only total_quantity, as an Integer, to the listener.
     */
    public void getAddToCartTotalQty(final APIManagerListener listener){
        String URL = Setting.getPhysicalStoreAPIURL() + "cart";

        HashMap<String, String> params = new HashMap<>(0);
        HashMap<String, String> header = new HashMap<>(0);
        Map extras = new HashMap(0);
        extras.put("context", mContext);
        setLegacyTokenHeader(header);

        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue()
                ,URL, com.android.volley.Request.Method.GET, params, header, null,extras,new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage message) {
                try {
                    int qty = response.getInt("total_quantity");
                    listener.onResult(qty);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONArray response, APIMessage message) {
                Log.d("response",String.valueOf(response));

            }

            @Override
            public void onError(APIError error) {
                // Errors are only logged, and the listener is not called.
                Log.d("response","error !");
            }
        });



    }

    /**
     * Fetches the full cart as PhysicalCartData. Parse errors and request errors are only logged.
     */
    public void getAddToCartList(final APIManagerListener listener){
        String URL = Setting.getPhysicalStoreAPIURL() + "cart";

        HashMap<String, String> params = new HashMap<>(0);
        HashMap<String, String> header = new HashMap<>(0);
        Map extras = new HashMap(0);
        extras.put("context", mContext);
        setLegacyTokenHeader(header);

        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue()
                ,URL, com.android.volley.Request.Method.GET, params, header, null,extras,new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage message) {
                Log.d("response",String.valueOf(response));
                try {
                    response.getJSONArray("cart");
                    PhysicalCartData physicalCartData = new PhysicalCartData();
                    physicalCartData.setCart(response.getJSONArray("cart"));
                    physicalCartData.setSubTotal(response.getInt("sub_total"));
                    physicalCartData.setTotal(response.getInt("total"));
                    physicalCartData.setTotalQuantity(response.getInt("total_quantity"));
                    physicalCartData.setCurrencySymbol(response.getString("currency_symbol"));
                    listener.onResult(physicalCartData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONArray response, APIMessage message) {
                Log.d("response",String.valueOf(response));
            }

            @Override
            public void onError(APIError error) {
                Log.d("response","error !");
            }
        });
    }

    /**
     * Adds a product to the physical-shop cart. The listener gets a Boolean that is true on
     * failure: the reply's error flag, or true when the request itself failed.
     */
    public void physicalProductAddToCart(int productId,int variationId,int quantity,HashMap<String,String> variationAttribute,final APIManagerListener listener){
        String URL = Setting.getPhysicalStoreAPIURL() + "cart";
        Map params = new HashMap(0);
        HashMap<String, String> header = new HashMap<>(0);
        setLegacyTokenHeader(header);
        Map extras = new HashMap(0);
        extras.put("context", mContext);
        params.put("product_id", String.valueOf(productId));
        params.put("quantity", String.valueOf(quantity));

        // A variationId of 0 means no variation was chosen, so the field is left out.
        if(variationId != 0){
            params.put("variation_id", String.valueOf(variationId));
        }
        // Each chosen attribute is sent with an attribute_pa_ prefix, so color=red goes out as
        // attribute_pa_color=red. getPhysicalProductDetail strips such names back to their last
        // segment.
        if(variationAttribute != null){
            for(Map.Entry m :variationAttribute.entrySet()){
                params.put("attribute_pa_"+m.getKey(), m.getValue());
            }
        }
        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue()
                ,URL, com.android.volley.Request.Method.POST, params, header, null,extras,new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        Log.d("response",String.valueOf(response));
                        try {
                            Boolean error = response.getBoolean("error");
                            listener.onResult(error);
                        } catch (JSONException e) {
                            // A JSON error here reaches nobody, because the listener is not
                            // called.
                            e.printStackTrace();
                        }

            }

            @Override
            public void onResponse(JSONArray response, APIMessage message) {
                Log.d("response",String.valueOf(response));
            }

            @Override
            public void onError(APIError error) {
                Log.d("response","error !");
                Boolean iserror = true;
                listener.onResult(iserror);
            }
        });
    }

    /**
     * Related products for one physical product. The listener is called once per product with a
     * PhysicalProductYouMayLike rather than once with a list, and nothing signals the end. Errors
     * are ignored, and the context argument is unused.
     */
    public void getYouMayLike(final Context context,int productId,final APIManagerListener listener) {

        String URL = Setting.getPhysicalStoreAPIURL()+"relatedProducts"+"/"+productId;
        HashMap<String, String> param = new HashMap<>(0);
        HashMap<String, String> header = new HashMap<>(0);
        setTokenHeader(header);

        DataServices.callJSONApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(), URL, com.android.volley.Request.Method.GET, param, header, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage message) {

            }

            @Override
            public void onResponse(JSONArray response, APIMessage message) {
                Log.d("youMayLikeInStore",response.toString());
                for (int i = 0;i<response.length(); i++){
                    // The try sits inside the loop, so a bad entry skips only itself.
                    try {
                        PhysicalProductYouMayLike youMayLike = new PhysicalProductYouMayLike();
                        JSONObject data = response.getJSONObject(i);
                        String product_name = data.getString("product_name");
                        String image_url = data.getString("image_url");
                        int product_id = data.getInt("product_id");
                        youMayLike.setProductName(product_name);
                        youMayLike.setImageUrl(image_url);
                        youMayLike.setProductId(product_id);
                        listener.onResult(youMayLike);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(APIError error) {

            }
        });
    }

    /**
     * Sets a cart line's quantity and returns the updated cart as PhysicalCartData. Failures are
     * only logged.
     */
    public void updateCart(String cartItemKey, int quantity, int productId, final APIManagerListener listener) {

        String url = Setting.getPhysicalStoreAPIURL() + "cart/item/update";
        Map<String, String> mapParams = new HashMap<>(0);
        Map<String, String> headerParams = new HashMap<>(0);
        Map<String, Object> data = new HashMap<>(0);

        data.put("context", mContext);
        mapParams.put("cart_item_key", String.valueOf(cartItemKey));
        mapParams.put("quantity", String.valueOf(quantity));


        setLegacyTokenHeader(headerParams);
        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                url, Request.Method.POST, mapParams, headerParams, null, data, new APIServices.APIListener() {
                    @Override
                    public void onError(APIError error) {
                        Log.d("response", "" + error);
                    }

                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        Log.d("response", "" + response);

                        try {

                            // Read once up front, so a reply without cart fails before the object
                            // is built.
                            JSONArray jsonArray = response.getJSONArray("cart");

                            PhysicalCartData cartData = new PhysicalCartData();

                            cartData.setCart(response.getJSONArray("cart"));

                            cartData.setSubTotal(response.getInt("sub_total"));

                            cartData.setTotalQuantity(response.getInt("total_quantity"));

                            cartData.setCurrencySymbol(response.getString("currency_symbol"));

                            cartData.setTotal(response.getInt("total"));


                            listener.onResult(cartData);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onResponse(JSONArray response, APIMessage message) {
                        Log.d("response", "" + response);

                    }
                });


    }

    /**
     * Builds a new PhysicalProductItem from the product reply and passes it to onResult. Request
     * errors reach onError, while parse errors are only printed.
     */
    public void getPhysicalProductDetail(int productId, final PhysicalProductItem physicalProductItem, final APIManagerListener listener) {
        String url = Setting.getPhysicalStoreAPIURL() + "product/" + productId;
        HashMap<String, String> mapParams = new HashMap<>(0);
        HashMap<String, String> headerParams = new HashMap<>(0);

        setLegacyTokenHeader(headerParams);

        DataServices.callJSONApi(APIRequestSingleton.getInstance(mContext.getApplicationContext())
                        .getRequestQueue(),
                url, Request.Method.GET, mapParams, headerParams, new APIServices.APIListener() {
                    @Override
                    public void onError(APIError error) {
                        listener.onError(error);
                    }

                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        try {

                            PhysicalProductItem physicalProductItems = new PhysicalProductItem();

                            // pricing_info is required. Each price inside it may be null, in which
                            // case it becomes 0.
                            JSONObject objects = response.getJSONObject("pricing_info");

                            /*set Price*/
                            if (!objects.isNull("max_price")) {
                                physicalProductItems.setMaxPrice(objects.getInt("max_price"));
                            } else {
                                physicalProductItems.setMaxPrice(0);
                            }

                            if (!objects.isNull("min_price")) {
                                physicalProductItems.setMinPrice(objects.getInt("min_price"));
                            } else {
                                physicalProductItems.setMinPrice(0);
                            }

                            if (!objects.isNull("regular_price")) {
                                physicalProductItems.setRegularPrice(objects.getInt("regular_price"));
                            } else {
                                physicalProductItems.setRegularPrice(0);
                            }

                            if (!objects.isNull("price")) {
                                physicalProductItems.setPrice(objects.getInt("price"));
                            } else {
                                physicalProductItems.setPrice(0);
                            }


                            /*Set Variations*/
                            JSONArray jsonObjectVariations = response.getJSONArray("variations");

                            // One entry per variation, holding its attributes, display price,
                            // quantity limits, stock flag and id.
                            ArrayList<PhysicalProductVariationItem> variationList = new ArrayList<>(0);
                            for (int i = 0; i < jsonObjectVariations.length(); i++) {
                                JSONObject variationObject = jsonObjectVariations.getJSONObject(i);

                                PhysicalProductVariationItem item = new PhysicalProductVariationItem();

                                PhysicalVariationAttributeItem itemAttributes = new PhysicalVariationAttributeItem();


                                JSONObject attributes = variationObject.getJSONObject("attributes");

                                // Attribute keys are shortened with absoluteAttributeName, so
                                // attribute_pa_color becomes color, matching the attribute names
                                // read below.
                                Iterator<String> keys = attributes.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    String absName = absoluteAttributeName(key);
                                    if (absName != null) {
                                        itemAttributes.addAttribute(absName, attributes.getString(key));
                                    }
                                }

                                Log.d("ss", "ss");
                                item.setAttributes(itemAttributes);

                                item.setDisplayPrice(variationObject.getInt("display_price"));

                                item.setMaxQty(variationObject.getInt("max_qty"));

                                item.setMinQty(variationObject.getInt("min_qty"));

                                item.setInStock(variationObject.getBoolean("is_in_stock"));
                                item.setVariationId(variationObject.getInt("variation_id"));

                                variationList.add(item);
                                // The same list is set on every pass, so after the loop it holds
                                // every variation. When there are no variations, setVariations is
                                // not called at all.
                                physicalProductItems.setVariations(variationList);

                            }

                            /*Set Attributes*/

                            JSONArray arrayAttributes = response.getJSONArray("attributes");
                            // Selectable attributes, each with a title, a type, a shortened name
                            // and its list of options.
                            ArrayList<PhysicalAttributesItem> attributeList = new ArrayList<>(0);
                            for (int i = 0; i < arrayAttributes.length(); i++) {
                                JSONObject attributesObjects = arrayAttributes.getJSONObject(i);

                                PhysicalAttributesItem item = new PhysicalAttributesItem();

                                item.setTitle(attributesObjects.getString("title"));

                                item.setType(attributesObjects.getString("type"));

                                item.setName(absoluteAttributeName(attributesObjects.getString("name")));
                                ArrayList<PhysicalAttributesDataItem> dataItemArrayList = new ArrayList<>(0);

                                JSONArray arrayData = attributesObjects.getJSONArray("data");

                                // Each option has a display name and a slug, and optionally an
                                // image and a colour.
                                for (int index = 0; index < arrayData.length(); index++) {
                                    PhysicalAttributesDataItem attributesDataItem = new PhysicalAttributesDataItem();

                                    attributesDataItem.setDisplayName(arrayData.getJSONObject(index).getString("display_name"));

                                    ArrayList<Object> colorList = new ArrayList<>(0);
                                    if (arrayData.getJSONObject(index).has("image")) {
                                        attributesDataItem.setImageUrl(arrayData.getJSONObject(index).getString("image"));
                                    }

                                    // colour arrives as an array whose positions 0, 1 and 2 hold
                                    // red, green and blue.
                                    if (arrayData.getJSONObject(index).has("color")) {
                                        ArrayList<PhysicalProductVariationColor> colors = new ArrayList<>();

                                        JSONArray arrayColor = arrayData.getJSONObject(index).getJSONArray("color");

                                        for (int i1 = 0; i1 < arrayData.length(); i1++) {
                                            PhysicalProductVariationColor productVariationColor = new PhysicalProductVariationColor();
                                            productVariationColor.setRedColor(arrayColor.getInt(0));
                                            productVariationColor.setGreenColor(arrayColor.getInt(1));
                                            productVariationColor.setBlueColor(arrayColor.getInt(2));
                                            attributesDataItem.setColor(productVariationColor);
                                        }


                                    }


                                    // slug is required. A missing slug throws and drops the whole
                                    // product.
                                    attributesDataItem.setSlug(arrayData.getJSONObject(index).getString("slug"));

                                    dataItemArrayList.add(attributesDataItem);

                                    // Set on each pass, like the variation list. An attribute with
                                    // no options never gets setData.
                                    item.setData(dataItemArrayList);

                                }

                                attributeList.add(item);
                                physicalProductItems.setAttributes(attributeList);

                            }


                            /*Set Gallery*/
                            JSONArray arrayGallery = response.getJSONArray("gallery");

                            // Gallery image URLs, kept in reply order.
                            ArrayList<String> galleryArrayItems = new ArrayList<>(0);
                            for (int i = 0; i < arrayGallery.length(); i++) {
                                galleryArrayItems.add(arrayGallery.getString(i));
                            }

                            physicalProductItems.setGallery(galleryArrayItems);


                            physicalProductItems.setProductId(response.getInt("product_id"));

                            physicalProductItems.setProductName(response.getString("product_name"));

                            physicalProductItems.setImageUrl(response.getString("image_url"));

                            physicalProductItems.setProductSku(response.getString("product_sku"));

                            // is_sold_individually is kept as text.
                            physicalProductItems.setIsSoldIndividually(response.getString("is_sold_individually"));


                            // A null weight becomes the text 0.
                            if (!response.isNull("weight")) {
                                physicalProductItems.setWeight(response.getString("weight"));
                            } else {
                                physicalProductItems.setWeight("0");
                            }


                            // dimensions is kept as the raw JSON object.
                            physicalProductItems.setDimensions(response.getJSONObject("dimensions"));

                            physicalProductItems.setShortDescription(response.getString("short_description"));

                            physicalProductItems.setProductCopyright(response.getString("product_copyright"));

                            // Star counts from five down to one, followed by the average rating
                            // and its count.
                            physicalProductItems.setFiveStarCount(response.getInt("fiveStar"));

                            physicalProductItems.setFourStarCount(response.getInt("fourStar"));

                            physicalProductItems.setThreeStarCount(response.getInt("threeStar"));

                            physicalProductItems.setTwoStarCount(response.getInt("twoStar"));

                            physicalProductItems.setOneStarCount(response.getInt("oneStar"));

                            physicalProductItems.setRating(response.getDouble("rating"));

                            physicalProductItems.setRateCount(response.getInt("rate_count"));

                            // Purchase quantity limits, sale flag and stock for the product as a
                            // whole.
                            physicalProductItems.setMaxQty(response.getInt("max_qty"));


                            physicalProductItems.setMinQty(response.getInt("min_qty"));

                            physicalProductItems.setOnSale(response.getBoolean("is_on_sale"));
                            physicalProductItems.setStockAmount(response.getInt("stock_amount"));


                            listener.onResult(physicalProductItems);


                        } catch (Exception e) {
                            // Parse errors are only printed, and the listener hears nothing.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(JSONArray response, APIMessage message) {
                        Log.d("response", "response");
                    }
                });
    }

    // Last "_"-separated segment of an attribute name
    private String absoluteAttributeName(String str) {
        // For attribute_pa_size the split gives attribute, pa and size, so the result is size. A
        // name without an underscore comes back whole. A string made only of underscores splits
        // into an empty array and yields null.
        String[] arrStr = str.split("_");

        String result = null;
        if (arrStr.length > 0) {

            result = arrStr[arrStr.length - 1];
        }

        return result;
    }

    /**
     * Fetches suggested themes and passes them to onResult as KeyboardThemes. Only the first
     * element of the data array is read. Each theme's numeric pack_id is stored as text in its
     * pack in-app id. Errors are only logged, and the listener is not called.
     */
    public void getKeyboardPackRecommend(final APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + "themeSuggestion/" + "com.veldaro.pastelkeyboardfree"
                + "/android" + "/2.20.0";
        HashMap<String, String> mapParams = new HashMap<>(0);
        HashMap<String, String> headerParams = new HashMap<>(0);

        setTokenHeader(headerParams);

        DataServices.callJSONApi(APIRequestSingleton.getInstance(mContext.getApplicationContext())
                .getRequestQueue(), url, Request.Method.GET, mapParams, headerParams, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage message) {

                try {

                    // data[0].theme_suggestions holds the list. An empty data array throws, and
                    // nothing is returned.
                    JSONArray pack = response.getJSONArray("data").getJSONObject(0)
                            .getJSONArray("theme_suggestions");

                    KeyboardThemes packs = new KeyboardThemes();
                    for (int i = 0; i < pack.length(); i++) {
                        // Current pack object
                        JSONObject jsonObject = (JSONObject) pack.get(i);

                        KeyboardTheme keyboardTheme = new KeyboardTheme();
                        keyboardTheme.setPackInappId(String.valueOf(jsonObject.getInt("pack_id")));
                        keyboardTheme.setThemeId(jsonObject.getInt("theme_id"));
                        keyboardTheme.setThumbnailImageUrl(jsonObject.getString("thumbnail_image_url"));
                        keyboardTheme.setBadgeImageUrl(jsonObject.getString("badge_image_url"));
                        keyboardTheme.setTextDescription(jsonObject.getString("text_description"));
                        keyboardTheme.setAnimationTheme(Helper.convertIntToBoolean(jsonObject.getInt("is_animation_theme")));

                        // Every theme from this call is marked as a recommendation.
                        keyboardTheme.setRecommendTheme(true);
                        packs.addTheme(keyboardTheme);
                    }
                    listener.onResult(packs);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONArray response, APIMessage message) {
                Log.d("", "");
            }

            @Override
            public void onError(APIError error) {
                Log.d("", "");
            }
        });

    }

    /**
     * Fetches extra detail for a pack, writes it into the same KeyboardPack object, and then
     * passes that object to onResult. A reply without pack_detail still calls onResult with the
     * pack unchanged.
     */
    public void getKeyboardPackDetail(final KeyboardPack pack, final APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + "themePack/" + String.valueOf(pack.getPackId()) + "/android/" +
                "com.veldaro.pastelkeyboardfree";
        HashMap<String, String> mapParams = new HashMap<>(0);
        HashMap<String, String> headerParams = new HashMap<>(0);
        setTokenHeader(headerParams);

        DataServices.callJSONApi(APIRequestSingleton.getInstance(mContext.getApplicationContext())
                        .getRequestQueue(),
                url, Request.Method.GET, mapParams, headerParams, new APIServices.APIListener() {
                    @Override
                    public void onError(APIError error) {
                        listener.onError(error);
                    }

                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        try {

                            if (response.has("pack_detail")) {
                                JSONObject jsonObject = response.getJSONObject("pack_detail");

                                // All theme thumbnails of the pack, replacing the list already on
                                // the object.
                                JSONArray arrayImageThumbnail = jsonObject.getJSONArray("themes_thumbnail_url");


                                ArrayList<String> thumbnailArrayList = new ArrayList<>(0);
                                for (int i = 0; i < arrayImageThumbnail.length(); i++) {
                                    String url = arrayImageThumbnail.getString(i);

                                    thumbnailArrayList.add(url);

                                }
                                pack.setThemeThumbnailURL(thumbnailArrayList);

                                pack.setInspirationDetail(jsonObject.getString("inspiration_detail"));

                                pack.setInspirationImagePath(jsonObject.getString("inspiration_image_path"));

                                pack.setPackCopyright(jsonObject.getString("pack_copyright"));

                                pack.setFiveStarCount(jsonObject.getInt("fiveStar"));

                                pack.setFourStarCount(jsonObject.getInt("fourStar"));

                                pack.setThreeStarCount(jsonObject.getInt("threeStar"));

                                pack.setTwoStarCount(jsonObject.getInt("twoStar"));

                                pack.setOneStarCount(jsonObject.getInt("oneStar"));

                                pack.setRateCount(jsonObject.getInt("rate_count"));

                                pack.setRating(jsonObject.getDouble("rating"));

                                // is_on_wishlist is required for this user-specific flag, which is
                                // why a token header is sent.
                                pack.setOnWishList(jsonObject.getBoolean("is_on_wishlist"));

                                // The limited-time and limited-date settings are overwritten on
                                // the passed pack, so they reflect this reply even when the
                                // catalogue said otherwise.
                                if (!jsonObject.isNull("usage_life_time")) {
                                    pack.setLimitTimePack(true);
                                    pack.setLifeTimeDays(jsonObject.getInt("usage_life_time"));
                                } else {
                                    pack.setLimitTimePack(false);
                                }


                                if (!jsonObject.isNull("usage_limited_date")) {
                                    String limitDate = Utils.dateToString(Utils.stringToDate(jsonObject.getString("usage_limited_date"), Utils.DEFAULT_RELEASE_DATE_FORMAT), "d MMMM yyyy");
                                    pack.setPackUsageLimitedDate(limitDate);
                                    pack.setLimitDatePack(true);
                                } else {
                                    pack.setPackUsageLimitedDate("");
                                    pack.setLimitDatePack(false);
                                }


                                if (jsonObject.has("is_crafter_pack") &&
                                        !jsonObject.isNull("is_crafter_pack")) {

                                    pack.setCrafterPack(jsonObject.getBoolean("is_crafter_pack"));
                                }

                                if (jsonObject.has("consumable_product_inapp_id") && !jsonObject.isNull("consumable_product_inapp_id")) {
                                    pack.setPackInAppIdConsumable(jsonObject.getString("consumable_product_inapp_id"));

                                }

                                if (jsonObject.has("release_date") && jsonObject.getString("release_date") != null) {
                                    String releaseDate = Utils.dateToString(Utils.stringToDate(jsonObject.getString("release_date"), Utils.DEFAULT_RELEASE_DATE_FORMAT), "d MMMM yyyy");
                                    pack.setReleaseDate(releaseDate);

                                }


                                // Ads Details
                                if (jsonObject.has("advertisement_details")) {

                                    JSONObject jsonAds = jsonObject.getJSONObject("advertisement_details");

                                    // details may be an empty string instead of an object. That
                                    // case is skipped and no ad is set.
                                    if (jsonAds.has("details") && !jsonAds.get("details").equals("")) {
                                        JSONObject details = jsonAds.getJSONObject("details");

                                        String title = details.getString("Title");

                                        String appId = details.getString("app_id");

                                        String adUnitId = details.getString("ad_unit_id");

                                        int adWidth = details.getInt("ad_width");

                                        int adHeight = details.getInt("ad_height");

                                        boolean available = jsonAds.getBoolean("available");

                                        int index = jsonAds.getInt("index");


                                        // This ad also carries an index, read from the outer
                                        // advertisement object; the feature-section ads have none.
                                        AdMobAdItem item = new AdMobAdItem(title, appId, adUnitId, adWidth, adHeight, available, index);

                                        pack.setAdDetail(item);


                                    }

                                }


                            }

                            listener.onResult(pack);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(JSONArray response, APIMessage message) {

                    }
                });
    }

    /**
     * Returns the theme chart, from the cache when it already has items and otherwise from the
     * server. A cached answer calls onResult synchronously, before this method returns, while a
     * fresh one calls it when the reply arrives. No token header is sent.
     */
    public void getThemeChart(final APIManagerListener listener) {


        if (allThemeChartItems != null && allThemeChartItems.getItems().size() > 0) {

            listener.onResult(allThemeChartItems);

        } else {


            String url = Setting.getStoreAPIURL() + "themeChart/" + "android/2.11.0/" + "com.veldaro.pastelkeyboardfree";
            HashMap<String, String> mapParams = new HashMap<>(0);
            HashMap<String, String> headerParams = new HashMap<>(0);
            DataServices.callJSONApi(APIRequestSingleton.getInstance(mContext.getApplicationContext())
                    .getRequestQueue(), url, Request.Method.GET, mapParams, headerParams, new APIServices.APIListener() {
                @Override
                public void onResponse(JSONObject response, APIMessage message) {

                }

                @Override
                public void onError(APIError error) {
                    listener.onError(error);
                }

                @Override
                public void onResponse(JSONArray response, APIMessage message) {
                    try {


                        ThemeChartItems items = new ThemeChartItems();

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject object = (JSONObject) response.get(i);


                            ThemeChartItem themeChartItem = new ThemeChartItem();
                            themeChartItem.setPackId(object.getInt("pack_id"));
                            themeChartItem.setThemeId(object.getInt("theme_id"));
                            themeChartItem.setThemeName(object.getString("theme_name"));
                            themeChartItem.setThemeThumbnailImageURL(object.getString("thumbnail_url"));


                            // Links each chart entry to its pack in mAllStorePacks when that list
                            // is loaded. Otherwise the parent pack stays unset.
                            KeyboardPack kp = getKeyboardPack(themeChartItem.getPackId());
                            if (kp != null) {
                                themeChartItem.setParentPack(kp);
                            }


                            items.addItem(themeChartItem);
                        }

                        // Only a fully parsed chart replaces the cache.
                        allThemeChartItems = items;

                        listener.onResult(allThemeChartItems);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Scans the cached chart for the entries of one pack. With several matches the last one's
     * thumbnail wins, and an empty or unloaded chart gives null.
     */
    public String getThemeThumbnailUrl(int packID) {

        String url = null;
        if (allThemeChartItems != null) {

            for (int i = 0; i < allThemeChartItems.getItems().size(); i++) {
                ThemeChartItem item = (ThemeChartItem) allThemeChartItems.getItems().get(i);

                if (item.getPackId() == packID) {
                    url = item.getThemeThumbnailImageURL();
                }
            }
        }

        return url;
    }

    /**
     * Records a pack download on the server with the access token. On any object reply the
     * listener gets onResult(null), even when insert_result could not be read.
     */
    public void downloadPack(String packInappId, String downloadType, final APIManagerListener listener) {

        String url = Setting.getStoreAPIURL() + "addPackDownload";


        HashMap<String, String> headers = new HashMap<>(0);
        Map<String, String> param = new HashMap<>(0);


        param.put("packInappId", packInappId);
        param.put("platformName", "android");
        param.put("appBundleId", "com.veldaro.pastelkeyboardfree");
        param.put("downloadType", downloadType);


        setTokenHeader(headers);
        Map<String, Object> data = new HashMap<>(0);
        data.put("context", mContext);

        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(), url, Request.Method.POST,
                param, headers, null, data, new APIServices.APIListener() {
                    @Override
                    public void onError(APIError error) {
                        listener.onError(error);
                    }

                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {

                        try {

                            String insertResult = response.getString("insert_result");

                            // Adds the id the server returned in insert_result, not the
                            // packInappId argument, to the profile's downloaded list.
                            updateDownloadedPackItem(insertResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        listener.onResult(null);
                    }

                    @Override
                    public void onResponse(JSONArray response, APIMessage message) {
                        Log.d("", "");
                    }
                });


    }

    /**
     * Requests trending GIFs from a base URL taken from a system property, with a fallback. All
     * three callbacks only log, so nothing is parsed and the listener is never called.
     */
    public void giphyGifsTrending(final APIManagerListener listener){
        String url = System.getProperty("pastel.giphy.url", "https://api.giphy.com/") + "v1/gifs/trending?"+"api_key=YOUR_GIPHY_API_KEY" ;
        HashMap<String, String> params = new HashMap<>(0);
        HashMap<String, String> headerParams = new HashMap<>(0);
        Map<String, Object> data = new HashMap<>(0);

        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext())
                        .getRequestQueue(),
                url, Request.Method.GET, params, headerParams, null, data, new APIServices.APIListener() {
                    @Override
                    public void onError(APIError error) {
                        Log.d("", "");
                    }

                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        Log.d("", "");
                    }

                    @Override
                    public void onResponse(JSONArray response, APIMessage message) {
                        Log.d("", "");

                    }
                });

    }

    /**
     * Searches the physical shop and returns the matches as KeyboardPacks. The keyword is appended
     * after ?s= exactly as given. Request errors are only logged.
     */
    public void searchPhysicalProduct(String searchKeyword, final APIManagerListener listener) {
        HashMap<String, String> params = new HashMap<String, String>(0);
        HashMap<String, String> headers = new HashMap<String, String>(0);
        setTokenHeader(headers);
        Map<String, Object> errorMessage = new HashMap<String, Object>(0);
        errorMessage.put("context", mContext);
        String url = Setting.getPhysicalStoreAPIURL() + "search/?s=" + searchKeyword;
        RequestQueue requestQueue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
        APIServices.APIListener apiListener = new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage message) {
                Log.d("respone", response.toString());
            }
            @Override
            public void onResponse(JSONArray response, APIMessage message) {
                Log.d("response", response.toString());
                try {
                    KeyboardPacks packs = new KeyboardPacks();
                    for (int i = 0; i < response.length(); i++ ) {
                        JSONObject packObject = (JSONObject) response.get(i);
                        KeyboardPack pack = new KeyboardPack();
                        pack.setPackName(packObject.getString("product_name"));
                        pack.setPackId(packObject.getInt("product_id"));
                        pack.setProductName(packObject.getString("product_name"));
                        pack.setImageUrl(packObject.getString("image_url"));
                        pack.setRating(packObject.getDouble("rating"));
                        pack.setOnSale(packObject.getBoolean("is_on_sale"));
                        JSONObject priceObject = packObject.getJSONObject("pricing_info");
                        // Each price may be null, in which case it becomes 0.
                        if (!priceObject.isNull("max_price")) {
                            pack.setMaxPrice(priceObject.getInt("max_price"));
                        } else {
                            pack.setMaxPrice(0);
                        }
                        if (!priceObject.isNull("min_price")) {
                            pack.setMinPrice(priceObject.getInt("min_price"));
                        } else {
                            pack.setMinPrice(0);
                        }
                        if (!priceObject.isNull("regular_price")) {
                            pack.setRegularPrice(priceObject.getInt("regular_price"));
                        } else {
                            pack.setRegularPrice(0);
                        }
                        if (!priceObject.isNull("price")) {
                            pack.setPrice(priceObject.getInt("price"));
                        } else {
                            pack.setPrice(0);
                        }
                        // Tags every result with the search type physicalProduct.
                        pack.setTypeForSearch("physicalProduct");
                        packs.addPack(pack);
                        KeyboardPacks packs1 = new KeyboardPacks();
                        packs1.addPack(pack);
                    }
                    listener.onResult(packs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onError(APIError error) {
                Log.d("error", error.toString());
            }
        };
        DataServices.callStringApi(requestQueue, url, 0, params, headers, null, errorMessage, apiListener);
    }

    /**
     * Reports a search term with a POST. Replies and errors are only logged, and there is no
     * callback.
     */
    public void updateSearchRank(String term) {
        HashMap<String, String> headers = new HashMap<String, String>(0);
        Map<String, String> params = new HashMap<String, String>(0);
        params.put("term", term);
        params.put("appBundleId", "com.veldaro.pastelkeyboardfree");
        setTokenHeader(headers);
        Map<String, Object> errorMessage = new HashMap<String, Object>(0);
        errorMessage.put("context", mContext);
        String url = Setting.getStoreAPIURL() + "searchRank";
        RequestQueue requestQueue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
        APIServices.APIListener apiListener = new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage message) {
                Log.d("abcde", "onResponse function1");
            }
            @Override
            public void onResponse(JSONArray response, APIMessage message) {
                Log.d("abcde", "onResponse function2");
            }
            @Override
            public void onError(APIError error) {
                Log.d("abcde", "onError function");
            }
        };
        DataServices.callStringApi(requestQueue, url, 1, params, headers, null, errorMessage, apiListener);
    }

    /**
     * Registers a limited-time download and updates the user profile. Any old record for the pack
     * is replaced by one holding the new expiry date, download date and day count, and the pack is
     * added to the downloaded list. The listener gets onResult(null) on every object reply, even
     * when nobody is logged in or parsing failed.
     */
    public void downloadLimitTimePack(final String packInappId, final APIManagerListener listener) {
        HashMap<String, String> headers = new HashMap<String, String>(0);
        Map<String, String> params = new HashMap<String, String>(0);
        params.put("packInappId", packInappId);
        params.put("platformName", "android");
        params.put("appBundleId", "com.veldaro.pastelkeyboardfree");
        setTokenHeader(headers);
        Map<String, Object> errorMessage = new HashMap<String, Object>(0);
        errorMessage.put("context", mContext);
        String url = Setting.getStoreAPIURL() + "limitedLifeTimePack";
        RequestQueue requestQueue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
        APIServices.APIListener apiListener = new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage message) {
                try {
                    UserProfile userProfile = Setting.getUserProfile();
                    if (userProfile != null) {
                        // Removed first, so this method does not leave two records for the same
                        // pack.
                        FreeDownloadItem oldFreeDownloadItem = userProfile.getLimitedTimePack(packInappId);
                        if (oldFreeDownloadItem != null) {
                            userProfile.getFreePackDownloadList().remove(oldFreeDownloadItem);
                        }
                        FreeDownloadItem freeDownloadItem = new FreeDownloadItem();
                        freeDownloadItem.setPackInAppId(response.getString("pack_inapp_id"));
                        freeDownloadItem.setExpireDate(Utils.stringToDate(response.getString("expiration_date"), Utils.DEFAULT_PACK_EXPIRE_DATE_FORMAT));
                        freeDownloadItem.setDownloadedDate(Utils.stringToDate(response.getString("downloaded_date"), Utils.DEFAULT_PACK_EXPIRE_DATE_FORMAT));
                        freeDownloadItem.setAvailableDays(response.getInt("pack_usage_life_time_in_days"));
                        userProfile.getFreePackDownloadList().add(freeDownloadItem);
                        Setting.setUserProfile(userProfile);

                        updateDownloadedPackItem(packInappId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResult(null);
            }

            @Override
            public void onResponse(JSONArray response, APIMessage message) {

            }

            @Override
            public void onError(APIError error) {
                listener.onError(error);
            }
        };
        DataServices.callStringApi(requestQueue, url, 1, params, headers, null, errorMessage, apiListener);
    }

    /**
     * Logs in with email and password sent as HTTP Basic credentials, along with app, platform,
     * device-type and forceLogin fields. On success it stores the returned tokens, sets login type
     * 1 (facebookLogin sets 2), ends guest mode and removes any guest subscription.
     */
    public void loginWithEmail(boolean forceLogin, String email, String password, final APIManagerListener listener) {
        email = email.toLowerCase();
        Map<String, String> params = new HashMap<String, String>(0);
        Map<String,String> map = new HashMap<String, String>(0);
        boolean isTablet = Utils.isTablet(mContext);

        map.put("appBundleId", "com.veldaro.pastelkeyboardfree");
        map.put("platformName", "android");
        if (isTablet) {
            map.put("deviceType", "tablet");
        } else {
            map.put("deviceType", "phone");
        }
        // forceLogin is sent as 1 or 0.
        if (forceLogin) {
            map.put("forceLogin", "1");
        } else {
            map.put("forceLogin", "0");
        }
        String url = Setting.getStoreAPIURL() + "login";
        Map<String, Object> errorMessage = new HashMap<String, Object>(0);
        errorMessage.put("context", mContext);
        RequestQueue requestQueue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
        APIServices.APIListener apiListener = new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage message) {
                try {
                    // Each token is stored only when present, so a missing key keeps the previous
                    // value.
                    if (response.has("access_token")) {
                        Setting.setToken(response.getString("access_token"));
                    }
                    if (response.has("api_key")) {

                        Setting.setLegacyToken(response.getString("api_key"));
                    }
                    if (response.has("refresh_token")) {
                        Setting.setRefreshToken(response.getString("refresh_token"));
                    }
                    Setting.setLoginType(1);
                    Setting.setGuestLogin(false);
                    removeGuestSubscriptionDetail();
                    listener.onResult(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONArray response, APIMessage message) {

            }

            @Override
            public void onError(APIError error) {
                listener.onError(error);
            }
        };
        // POST with Basic authentication built from email and password. The map carries the form
        // fields.
        DataServices.callBasicAuth(requestQueue, email, password, url, 1, map, errorMessage, apiListener);
    }

    /**
     * Creates an account with a form POST carrying email, password and device fields. It then
     * stores tokens and leaves guest mode in the same way loginWithEmail does.
     */
    public void registerWithEmail(String email, String password, final APIManagerListener listener) {
        email = email.toLowerCase();
        Map<String, String> params = new HashMap<String, String>(0);
        String url = Setting.getStoreAPIURL() + "user";
        HashMap<String, String> headers = new HashMap<String, String>(0);
        params.put("email", email);
        params.put("password", password);
        boolean isTablet = Utils.isTablet(mContext);
        params.put("appBundleId", "com.veldaro.pastelkeyboardfree");
        params.put("platformName", "android");
        if (isTablet) {
            params.put("deviceType", "tablet");
        } else {
            params.put("deviceType", "phone");
        }
        Map<String, Object> errorMessage = new HashMap<String, Object>(0);
        errorMessage.put("context", mContext);
        RequestQueue requestQueue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
        APIServices.APIListener apiListener = new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage message) {
                try {
                    if (response.has("access_token")) {
                        Setting.setToken(response.getString("access_token"));
                    }
                    if (response.has("api_key")) {
                        Setting.setLegacyToken(response.getString("api_key"));
                    }
                    if (response.has("refresh_token")) {
                        Setting.setRefreshToken(response.getString("refresh_token"));
                    }
                    Setting.setLoginType(1);
                    Setting.setGuestLogin(false);
                    removeGuestSubscriptionDetail();
                    listener.onResult(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONArray response, APIMessage message) {

            }

            @Override
            public void onError(APIError error) {
                listener.onError(error);
            }
        };
        DataServices.callStringApi(requestQueue, url, 1, params, headers, null, errorMessage, apiListener);
    }

    /**
     * Logs in through the current Facebook session. A Graph me request fetches the profile fields,
     * which are posted to userFB together with app and device fields. Success stores tokens, sets
     * login type 2 and ends guest mode. Without a current access token, the listener gets a
     * generic error built from string resources.
     */
    public void facebookLogin(final boolean isForceLogin, final APIManagerListener listener) {
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            // Profile fields, mapped to the server's parameter names by
                            // collectFacebookParameter.
                            Map<String, String> params = collectFacebookParameter(object);
                            String url = Setting.getStoreAPIURL() + "userFB";
                            HashMap<String, String> header = new HashMap<String, String>(0);

                            for(Map.Entry<String, String> entry : params.entrySet()) {
                                params.put(entry.getKey(), entry.getValue());
                            }
                            params.put("platformName", "android");
                            params.put("appBundleId", "com.veldaro.pastelkeyboardfree");
                            if (Utils.isTablet(mContext)) {
                                params.put("deviceType", "tablet");
                            } else {
                                params.put("deviceType", "phone");
                            }
                            if (isForceLogin) {
                                params.put("forceLogin", "1");
                            } else {
                                params.put("forceLogin", "0");
                            }

                            Map<String, Object> errorMessage = new HashMap<String, Object>(0);
                            errorMessage.put("context", mContext);
                            RequestQueue requestQueue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
                            APIServices.APIListener apiListener = new APIServices.APIListener() {
                                @Override
                                public void onResponse(JSONObject response, APIMessage message) {
                                    try {
                                        boolean isNewUser = false;
                                        if (response.has("new_create")) {
                                            isNewUser = true;
                                        }
                                        if (response.has("access_token")) {
                                            Setting.setToken(response.getString("access_token"));
                                        }
                                        if (response.has("api_key")) {
                                            Setting.setLegacyToken(response.getString("api_key"));
                                        }
                                        if (response.has("refresh_token")) {
                                            Setting.setRefreshToken(response.getString("refresh_token"));
                                        }

                                        Setting.setLoginType(2);
                                        Setting.setGuestLogin(false);
                                        removeGuestSubscriptionDetail();
                                        listener.onResult(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onResponse(JSONArray response, APIMessage message) {

                                }

                                @Override
                                public void onError(APIError error) {
                                    listener.onError(error);
                                }
                            };
                            DataServices.callStringApi(requestQueue, url, 1, params, header, null, errorMessage, apiListener);

                        }
                    });
            // The Graph request returns only the listed fields. executeAsync sends it and calls
            // onCompleted later.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,first_name,last_name,email,gender,name,age_range");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            // Generic dialog texts from resources; no request is sent.
            String title = mContext.getResources().getString(R.string.default_error_dialog_title);
            String message = mContext.getResources().getString(R.string.default_error_dialog_message);
            String ok = mContext.getResources().getString(R.string.default_error_dialog_button);
            APIError error = new APIError(title, message, ok);
            listener.onError(error);
        }
    }

    /**
     * Links the Facebook profile to an account. With linkWithEmail set, the linkWithEmail endpoint
     * is called without the token header. Otherwise link is called, with the token header when a
     * token is stored. On success the profile is marked as linked and keeps the Facebook name.
     */
    public void facebookLink(final boolean linkWithEmail, final APIManagerListener listener) {
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                final JSONObject object,
                                GraphResponse response) {
                            Map<String, String> params = collectFacebookParameter(object);
                            HashMap<String, String> header = new HashMap<String, String>(0);
                            String token = Setting.getToken();
                            String urlName = "link";
                            // Clearing the local token variable is what keeps the header off
                            // below.
                            if (linkWithEmail) {
                                token = null;
                                urlName = "linkWithEmail";
                            }
                            if (token != null) {
                               setTokenHeader(header);
                            }
                            String url = Setting.getStoreAPIURL() + urlName;
                            for(Map.Entry<String, String> entry : params.entrySet()) {
                                params.put(entry.getKey(), entry.getValue());
                            }
                            Map<String, Object> errorMessage = new HashMap<String, Object>(0);
                            errorMessage.put("context", mContext);
                            RequestQueue requestQueue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
                            APIServices.APIListener apiListener = new APIServices.APIListener() {
                                @Override
                                public void onResponse(JSONObject response, APIMessage message) {
                                    try {
                                        UserProfile userProfile = Setting.getUserProfile();
                                        if (userProfile != null) {
                                            userProfile.setIsFacebookLinked(true);
                                            String name = "";
                                            // The name comes from the Graph object captured in the
                                            // outer callback. A missing name is saved as empty
                                            // text.
                                            if (object.has("name")) {
                                                name = object.getString("name");
                                            }
                                            userProfile.setFacebookName(name);
                                            Setting.setUserProfile(userProfile);
                                        }
                                        listener.onResult(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onResponse(JSONArray response, APIMessage message) {

                                }

                                @Override
                                public void onError(APIError error) {
                                    listener.onError(error);
                                }
                            };
                            DataServices.callStringApi(requestQueue, url, 1, params, header, null, errorMessage, apiListener);

                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,first_name,last_name,email,gender,name,age_range");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            String title = mContext.getResources().getString(R.string.default_error_dialog_title);
            String message = mContext.getResources().getString(R.string.default_error_dialog_message);
            String ok = mContext.getResources().getString(R.string.default_error_dialog_button);
            APIError error = new APIError(title, message, ok);
            listener.onError(error);
        }
    }

    /**
     * Unlinks Facebook by posting the Facebook user id as dataId with the token header. On success
     * it clears the link flag and name in the profile and logs out of the Facebook SDK.
     */
    public void facebookUnlink(final APIManagerListener listener) {
        if (AccessToken.getCurrentAccessToken() != null) {
            HashMap<String, String> header = new HashMap<String, String>(0);
            Map<String, String> params = new HashMap<String, String>(0);
            setTokenHeader(header);
            String url = Setting.getStoreAPIURL()+ "unlink";
            params.put("dataId", AccessToken.getCurrentAccessToken().getUserId());
            RequestQueue requestQueue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
            Map<String, Object> errorMessage = new HashMap<String, Object>(0);
            errorMessage.put("context", mContext);
            APIServices.APIListener apiListener = new APIServices.APIListener() {
                @Override
                public void onResponse(JSONObject response, APIMessage message) {
                    try {
                        // Assumes a stored profile. Without one, the exception is printed and the
                        // listener is not called.
                        UserProfile userProfile = Setting.getUserProfile();
                        userProfile.setIsFacebookLinked(false);
                        userProfile.setFacebookName("");
                        Setting.setUserProfile(userProfile);
                        LoginManager.getInstance().logOut();
                        listener.onResult(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(JSONArray response, APIMessage message) {

                }

                @Override
                public void onError(APIError error) {
                    listener.onError(error);
                }
            };
            DataServices.callStringApi(requestQueue, url, 1, params, header, null, errorMessage, apiListener);
        } else {
            String title = mContext.getResources().getString(R.string.default_error_dialog_title);
            String message = mContext.getResources().getString(R.string.default_error_dialog_message);
            String ok = mContext.getResources().getString(R.string.default_error_dialog_button);
            APIError error = new APIError(title, message, ok);
            listener.onError(error);
        }
    }

    /**
     * Translates Graph fields into form fields: id becomes userId, first_name becomes firstname,
     * last_name becomes lastname, and age_range's min and max become ageRangeMin and ageRangeMax.
     * Each field is added only when present. A missing id throws at once, and an empty map is
     * returned.
     */
    private Map<String, String> collectFacebookParameter(JSONObject object) {
        Map<String, String> params = new HashMap<String, String>(0);
        try {
            params.put("userId", object.getString("id"));
            if (object.has("first_name")) {
                params.put("firstname", object.getString("first_name"));
            }
            if (object.has("last_name")) {
                params.put("lastname", object.getString("last_name"));
            }
            if (object.has("gender")) {
                params.put("gender", object.getString("gender"));
            }
            if (object.has("name")) {
                params.put("name", object.getString("name"));
            }
            if (object.has("email")) {
                params.put("email", object.getString("email"));
            }
            if (object.has("age_range")) {
                JSONObject objectAge = object.getJSONObject("age_range");
                if (objectAge.has("min")) {
                    params.put("ageRangeMin", String.valueOf(objectAge.getInt("min")));
                }
                if (objectAge.has("max")) {
                    params.put("ageRangeMax", String.valueOf(objectAge.getInt("max")));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Reads the locally cached subscription purchase from the billingClientMain billing client and
     * sends it to profileWithReceipt.
     */
    public void getProfileData(final Context context, final APIManagerListener listener) {
        BillingManager.getInstance().getLocalSubscriptionPurchase("billingClientMain", new BillingManager.LocalSubscriptionPurchaseListener() {
            @Override
            public void completed(String purchaseData) {
                callGetProfileData(context, purchaseData, listener);
            }
        });
    }

    /**
     * Uses the given purchase data when it is non-empty. Null, empty text or [] first trigger an
     * asynchronous purchase query on clientName. intentLogs is forwarded as the intentLog field.
     */
    public void getProfileData(final Context context, final String purchaseData, String clientName, final String intentLogs, final APIManagerListener listener) {
        if (purchaseData == null || purchaseData.equals("[]") || purchaseData.equals("")) {
            BillingManager.getInstance().getAsyncSubscriptionPurchase(clientName, new BillingManager.AsyncSubscriptionPurchasedListener() {
                @Override
                public void completed(String purchaseData) {
                    callGetProfileData(context, purchaseData, intentLogs, listener);
                }
            });
        } else {
            callGetProfileData(context, purchaseData, intentLogs, listener);
        }
    }

    /**
     * Same as the variant above, but without intent logs.
     */
    public void getProfileData(final Context context, final String purchaseData, String clientName, final APIManagerListener listener) {
        if (purchaseData == null || purchaseData.equals("[]") || purchaseData.equals("")) {
            BillingManager.getInstance().getAsyncSubscriptionPurchase(clientName, new BillingManager.AsyncSubscriptionPurchasedListener() {
                @Override
                public void completed(String purchaseData) {
                    callGetProfileData(context, purchaseData, listener);
                }
            });
        } else {
            callGetProfileData(context, purchaseData, listener);
        }
    }

    /**
     * Restores purchases for the paid-version migration and destroys the named billing client when
     * the restore finishes or fails. No profile request is made, and the listener is not called.
     */
    public void getProfileDataForMigrateData(final Context context, final String clientName, final APIManagerListener listener) {
        BillingManager.getInstance().restorePurchasedMigratePaidVersion(context, new BillingManager.RestorePurchaseListener() {
            @Override
            public void restorePurchaseCompleted(List<String> packList) {
                BillingManager.getInstance().destroy(clientName);
            }

            @Override
            public void restorePurchaseError(String message) {
                BillingManager.getInstance().destroy(clientName);
            }
        }, clientName);
    }

    /**
     * Sends an empty intentLog.
     */
    public void callGetProfileData(final Context context, String purchaseData, final APIManagerListener listener) {
        callGetProfileData(context, purchaseData, "", listener);
    }

    public void callGetProfileData(final Context context, String purchaseData, String data, final APIManagerListener listener) {
        // POSTs the purchase data with fixed app and version fields and the token header.
        // UpdateProfileAsync applies the JSON reply to the stored profile and then calls the
        // listener.
        String url = Setting.getStoreAPIURL() + "profileWithReceipt";
        Map<String, String> params = new HashMap<String, String>(0);
        HashMap<String, String> header = new HashMap<String, String>(0);
        params.put("sandbox", "production");
        params.put("appBundleId", "com.veldaro.pastelkeyboardfree");
        params.put("androidPurchasesDetails", purchaseData);
        params.put("platformName", "android");
        // The version code and name are fixed here rather than read from the package.
        params.put("appVersionCode", String.valueOf(114));
        params.put("appVersionName", "2.11.0");
        params.put("intentLog", data);
        setTokenHeader(header);
        Map<String, Object> errorMessage = new HashMap<String, Object>(0);
        errorMessage.put("context", mContext);
        RequestQueue requestQueue = APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue();
        APIServices.APIListener apiListener = new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage message) {
                try {
                    // Parsing and saving happen in the background task. Once the profile is saved,
                    // the follow-up runs removeNotInPackageSubscriptionDownloadedPack.
                    final UpdateProfileAsync updateProfileAsync = new UpdateProfileAsync(context, listener, new UpdateProfileAsyncListener() {
                        @Override
                        public void updateProfileCompleted(UserProfile userProfile) {
                            removeNotInPackageSubscriptionDownloadedPack(context);
                        }
                    });
                    updateProfileAsync.execute(response);
                    // Rebuilt on the main thread while the task runs. A reply without redeem
                    // leaves an empty list, not null.
                    redeemPack = new ArrayList<>(0);
                    if (response.has("redeem")) {
                        JSONArray redeemArray = response.getJSONArray("redeem");
                        for(int i = 0; i < redeemArray.length(); i ++) {
                            String redeemItem = redeemArray.getString(i);
                            Log.d("redeemItem", String.valueOf(redeemItem));
                            redeemPack.add(redeemItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONArray response, APIMessage message) {

            }

            // Errors reach the listener only when one was given.
            @Override
            public void onError(APIError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        };
        DataServices.callStringApi(requestQueue, url, 1, params, header, null, errorMessage, apiListener);
    }

    /**
     * Called by UpdateProfileAsync after the profile was saved and before the APIManagerListener.
     */
    public interface UpdateProfileAsyncListener {
        void updateProfileCompleted(UserProfile userProfile);
    }

    /**
     * Applies only to an active subscription whose product id ends in .subscription9 or
     * .subscription10. Each pack downloaded under that subscription that is in the catalogue and
     * is not a crafter pack is dropped from the profile's subscription list. Its files are deleted
     * too, unless the user owns the pack another way. For example, with list [A, B] where A is
     * owned and B is not, B's files go and both ids leave the list.
     */
    public void removeNotInPackageSubscriptionDownloadedPack(Context context) {
        UserProfile userProfile = Setting.getUserProfile();
        if (userProfile == null) {
            return ;
        }

        if (userProfile.isUserSubscriptionActive() == false) {
            return ;
        }

        if (userProfile.getSubscriptionDetail().getSubscriptionProductId().endsWith(".subscription9") == false
                && userProfile.getSubscriptionDetail().getSubscriptionProductId().endsWith(".subscription10") == false) {
            return ;
        }

        if (userProfile.getSubscriptionDownloadedPackInAppIdList() == null
                || userProfile.getSubscriptionDownloadedPackInAppIdList().size() <= 0) {
            return ;
        }

        ArrayList<String> toBeRemovePackInAppIdList = new ArrayList<>(0);
        ArrayList<String> toBeRemoveDoublePackInAppIdList = new ArrayList<>(0);
        for (String packInAppId : userProfile.getSubscriptionDownloadedPackInAppIdList()) {
            KeyboardPack keyboardPack = getKeyboardPack(packInAppId);
            // Packs missing from the catalogue and crafter packs stay in the list untouched.
            if (keyboardPack == null || keyboardPack.isCrafterPack() == true) {
                continue;
            }

            // Owned packs keep their files; only their subscription record is removed.
            if (isUserOwnPack(packInAppId) == true) {
                toBeRemoveDoublePackInAppIdList.add(keyboardPack.getPackInappId());
            } else {
                toBeRemovePackInAppIdList.add(keyboardPack.getPackInappId());
            }
        }

        // When there is nothing to do, the method returns before touching storage or the profile.
        if (toBeRemovePackInAppIdList.size() <= 0 &&
                toBeRemoveDoublePackInAppIdList.size() <= 0) {
            return ;
        }

        for (String packInAppId : toBeRemovePackInAppIdList) {
            Helper.removeDownloadedPack(context, packInAppId);
        }
        List<String> allPackInAppId = userProfile.getSubscriptionDownloadedPackInAppIdList();
        // The profile's list is edited with both groups removed and then saved back.
        allPackInAppId.removeAll(toBeRemovePackInAppIdList);
        allPackInAppId.removeAll(toBeRemoveDoublePackInAppIdList);
        userProfile.setSubscriptionDownloadedPackInAppIdList(allPackInAppId);
        Setting.setUserProfile(userProfile);
        // The removal notice is posted only when files were deleted.
        if (toBeRemovePackInAppIdList.size() > 0) {
            ObservingService.defaultService().postNotification("pack_remove_completed", null);
        }
    }

    // PRAGMA MARK - Profile
    public void changeProfileImage(String imageBase64, final APIManagerListener listener) {
        // Uploads a new profile image as base64 with a PUT and then stores the returned image URL
        // in the profile. Here getParams holds the headers.
        HashMap<String, String> getParams = new HashMap<>(0);
        Map<String, String> params = new HashMap<>(0);
        String url = Setting.getStoreAPIURL() + "imageProfile";

        params.put("image", imageBase64);

        RequestQueue queue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
        setTokenHeader(getParams);
        Map headerParams = new HashMap<>(0);
        headerParams.put("context", mContext);
        // PUT request. The map named headerParams is the extras map and carries only the context.
        DataServices.callStringApi(queue, url, Request.Method.PUT, params, getParams, null, headerParams, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject object, APIMessage apiMessage) {
                try {
                    // save to system
                    UserProfile userProfile = Setting.getUserProfile();
                    // Needs a stored profile. Otherwise the exception is printed and the listener
                    // is not called.
                    userProfile.setProfileImageURL(object.getString("image_profile_url"));
                    Setting.setUserProfile(userProfile);

                    listener.onResult(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONArray array, APIMessage apiMessage) {

            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);
            }
        });
    }

    /**
     * Asks whether the email is verified. The raw reply object goes to the listener.
     */
    public void getIsEmailVerify (final APIManagerListener listener){
        HashMap<String, String> getParams = new HashMap<>(0);
        HashMap<String, String> params = new HashMap<>(0);
        String url = Setting.getStoreAPIURL() + "verify";

        RequestQueue queue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
        setTokenHeader(getParams);
        Map headerParams = new HashMap<>(0);
        headerParams.put("context", mContext);
        DataServices.callStringApi(queue, url, Request.Method.GET, params, getParams, null, headerParams, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject object, APIMessage apiMessage) {
                try {
                    listener.onResult(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONArray array, APIMessage apiMessage) {

            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);
            }
        });
    }

    /**
     * Same verify path as getIsEmailVerify, but with PUT. The raw reply goes to the listener.
     */
    public void resendEmailVerify(final APIManagerListener listener) {
        HashMap<String, String> getParams = new HashMap<>(0);
        HashMap<String, String> params = new HashMap<>(0);
        String url = Setting.getStoreAPIURL() + "verify";

        RequestQueue queue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
        setTokenHeader(getParams);
        Map headerParams = new HashMap<>(0);
        headerParams.put("context", mContext);
        DataServices.callStringApi(queue, url, Request.Method.PUT, params, getParams, null, headerParams, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject object, APIMessage apiMessage) {
                 try {
                    listener.onResult(object);
                } catch (Exception e) {
                      e.printStackTrace();}
            }

            @Override
            public void onResponse(JSONArray array, APIMessage apiMessage) {

            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);
            }
        });
    }

    /**
     * Sends one profile change as data plus mode with a PUT. The stored profile is not updated
     * here.
     */
    public void changeProfileData(String data, String mode, final APIManagerListener listener) {
        HashMap<String, String> getParams = new HashMap<>(0);
        Map<String, String> params = new HashMap<>(0);
        String url = Setting.getStoreAPIURL() + "profile";

        params.put("data", data);
        params.put("mode", mode);

        RequestQueue queue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
        setTokenHeader(getParams);
        Map headerParams = new HashMap<>(0);
        headerParams.put("context", mContext);

        DataServices.callStringApi(queue, url, Request.Method.PUT, params, getParams, null, headerParams, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject object, APIMessage apiMessage) {
                try {
                    listener.onResult(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONArray array, APIMessage apiMessage) {

            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);
            }
        });
    }

    /**
     * POSTs to changePassword with only the token header and no fields. The raw reply goes to the
     * listener.
     */
    public void changePassword(final APIManagerListener listener) {
        HashMap<String, String> getParams = new HashMap<>(0);
        HashMap<String, String> params = new HashMap<>(0);
        String url = Setting.getStoreAPIURL() + "changePassword";

        RequestQueue queue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
        setTokenHeader(getParams);
        Map headerParams = new HashMap<>(0);
        headerParams.put("context", mContext);
        DataServices.callStringApi(queue, url, Request.Method.POST, params, getParams, null, headerParams, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject object, APIMessage apiMessage) {
                try {
                    listener.onResult(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONArray array, APIMessage apiMessage) {

            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);
            }
        });
    }

    /**
     * Requests a password-reset link for the lowercased email. No token is sent.
     */
    public void forgetPassword(String email, final APIManagerListener listener) {
        email = email.toLowerCase();

        HashMap<String, String> getParams = new HashMap<>(0);
        Map<String, String> params = new HashMap<>(0);
        String url = Setting.getStoreAPIURL() + "resetPasswordLink";

        params.put("email", email);

        RequestQueue queue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
        Map headerParams = new HashMap<>(0);
        headerParams.put("context", mContext);
        DataServices.callStringApi(queue, url, Request.Method.POST, params, getParams, null, headerParams, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject object, APIMessage apiMessage) {
                try {
                    listener.onResult(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONArray array, APIMessage apiMessage) {

            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);
            }
        });
    }

    /**
     * Sends feedback text with the device model, SDK level, app version and bundle id, plus the
     * profile email when logged in. Only object replies reach the listener.
     */
    public void sentFeedBack(String content, final APIManagerListener listener) {
        String deviceModel = Build.MODEL;
        String androidOSVersion = String.valueOf(Build.VERSION.SDK_INT);
        String url = Setting.getStoreAPIURL() + "feedback";
        Map<String, String> params = new HashMap<>(0);
        HashMap<String, String> getParams = new HashMap<>(0);

        params.put("deviceModel", deviceModel);
        params.put("appVersion", "2.11.0");
        params.put("os", androidOSVersion);
        params.put("appBundleId", "com.veldaro.pastelkeyboardfree");
        params.put("content", content);
        if (Setting.isUserLoggedIn()) {
            params.put("email", Setting.getUserProfile().getEmail());
        }

        RequestQueue queue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
        Map headerParams = new HashMap<>(0);
        headerParams.put("context", mContext);
        DataServices.callStringApi(queue, url, Request.Method.POST, params, getParams, null, headerParams, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject object, APIMessage apiMessage) {
                Log.v("StoreManager", "Object");
                listener.onResult(object);
            }

            @Override
            public void onResponse(JSONArray array, APIMessage apiMessage) {
                Log.v("StoreManager", "Array");
            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);
            }

        });
    }

    // PRAGMA MARK - Sync
    public void saveQuickText() {
        // Uploads local quick texts only for a logged-in user, and only when
        // SaveQuickTextToServerKey is set.
        if (Setting.isUserLoggedIn() == false) {
            return ;
        }


        AppPreferences preferences = AppPreferences.defaultPreferences(mContext);
        if (preferences.getBoolean("SaveQuickTextToServerKey") == false) {
            return ;
        }
        // The flag is cleared before the upload starts, so a failed upload is not retried until
        // something sets the flag again.
        preferences.setBoolean("SaveQuickTextToServerKey", false);
        // The database read and the request both run in an AsyncTask.
        new SelectQuickTextAsync(mContext, this).execute();
    }

    public void loadQuickText() {
        // Downloads the user's quick texts for the android platform and the bundle.
        String url = String.format(Setting.getStoreAPIURL() + "quicktextItems/%s/%s", "android", "com.veldaro.pastelkeyboardfree");
        HashMap<String, String> params = new HashMap<>(0);
        HashMap<String, String> getParams = new HashMap<>(0);

        RequestQueue queue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
        setTokenHeader(getParams);
        Map headerParams = new HashMap<>(0);
        headerParams.put("context", mContext);
        DataServices.callStringApi(queue, url, Request.Method.GET, params, getParams, null, headerParams, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject object, APIMessage apiMessage) {
                Log.d("StoreManager", "on response object");
            }

            @Override
            public void onResponse(final JSONArray array, APIMessage apiMessage) {
                try {
                    // Database writes are moved off the main thread onto AsyncTask's executor.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // add or update quick text
                                int storeCount = array.length();
                                // Walks the array from the end. Each insert takes the current row
                                // count plus one as its order. With 5 rows stored and 3 items, the
                                // last item gets 6, the middle one 7 and the first one 8.
                                for (int i = (storeCount - 1); i >= 0 ; i--) {
                                    JSONObject object = (JSONObject) array.get(i);
                                    QuickTextItem quickTextItem = new QuickTextItem();

                                    quickTextItem.setQuickTextId(object.getString("quicktext_id"));

                                    if (object.has("title")) {
                                        quickTextItem.setTitle(object.getString("title"));
                                    }

                                    if (object.has("content")) {
                                        quickTextItem.setContent(object.getString("content"));
                                    }

                                    if (object.has("shortcut")) {
                                        quickTextItem.setShortcut(object.getString("shortcut"));
                                    }

                                    // have_shortcut is true only for 1; any other number is false.
                                    quickTextItem.setHaveShortcut(object.getInt("have_shortcut") == 1);
                                    quickTextItem.setModifiedDate(object.getString("modified_date"));
                                    quickTextItem.setItemOrder(AppDatabase.getAppDatabase(mContext).quickTextDao().getItemCount() + 1);

                                    // insert to database
                                    try {
                                        // A failed insert skips only that item.
                                        AppDatabase.getAppDatabase(mContext).quickTextDao().addQuickText(quickTextItem);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();}
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(APIError apiError) {
                // Only this error code starts CheckOwnQuickTextAsync; other errors are ignored.
                if (apiError.getErrorCode() == APIServices.ERROR_USER_HAVE_NO_RESULT) {
                    // no quick text on the server - check the local own quick text
                    new CheckOwnQuickTextAsync(mContext, StoreManager.this).execute();
                }
            }

        });
    }

    /**
     * POSTs a translation usage log with the legacy token, with platform "2" and the bundle id.
     * Either reply shape counts as success.
     */
    public void uploadSubscriptionTranslationLogToServer(String data, final APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + "keyboardTranslateFeatureLog";
        Map<String, String> params = new HashMap<>(0);
        HashMap<String, String> getParams = new HashMap<>(0);

        setLegacyTokenHeader(getParams);
        Map headerParams = new HashMap<>(0);
        headerParams.put("context", mContext);

        params.put("data", data);
        params.put("platform", "2");
        params.put("appBundleId", "com.veldaro.pastelkeyboardfree");


        RequestQueue queue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
        DataServices.callStringApi(queue, url, Request.Method.POST, params, getParams, null, headerParams, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject object, APIMessage apiMessage) {
                listener.onResult(null);
            }

            @Override
            public void onResponse(final JSONArray array, APIMessage apiMessage) {
                listener.onResult(null);
            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);
            }
        });
    }

    /**
     * POSTs a keyboard usage log with the legacy token. Subscriptions ending in .subscription9 or
     * .subscription10 go to keyboardCrafterUsage. Everything else, including having no
     * subscription, goes to keyboardUsage.
     */
    public void uploadSubscriptionLogToServer(String data, final APIManagerListener listener) {
        String calledAPIName = "keyboardUsage";
        SubscriptionDetail subscriptionDetail = getUserSubscriptionDetail();
        if (subscriptionDetail != null) {
            if (subscriptionDetail.getSubscriptionProductId().endsWith(".subscription9") ||
                    subscriptionDetail.getSubscriptionProductId().endsWith(".subscription10")) {
                calledAPIName = "keyboardCrafterUsage";
            }
        }

        Log.d("UploadUsageLogAsync", "to api :" + calledAPIName);

        String url = Setting.getStoreAPIURL() + calledAPIName;
        Map<String, String> params = new HashMap<>(0);
        HashMap<String, String> getParams = new HashMap<>(0);

        setLegacyTokenHeader(getParams);
        Map headerParams = new HashMap<>(0);
        headerParams.put("context", mContext);

        params.put("platform", "2");
        params.put("appBundleId", "com.veldaro.pastelkeyboardfree");
        params.put("data", data);

        RequestQueue queue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
        DataServices.callStringApi(queue, url, Request.Method.POST, params, getParams, null, headerParams, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject object, APIMessage apiMessage) {
                listener.onResult(null);
            }

            @Override
            public void onResponse(final JSONArray array, APIMessage apiMessage) {
                listener.onResult(null);
            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);
            }
        });
    }

    // PRAGMA MARK - Keyboard pack detail
    public KeyboardPack getKeyboardPack(int packId) {
        // Linear search of mAllStorePacks by numeric id. Returns null when the list is not loaded
        // or the id is not found.
        if(mAllStorePacks != null) {
            for (KeyboardPack keyboardPack : mAllStorePacks.getPacks())
                if (keyboardPack.getPackId() == packId) {
                    return keyboardPack;
                }
        }

        return null;
    }

    /**
     * Same search, but by in-app id with an exact text match.
     */
    public KeyboardPack getKeyboardPack(String packInAppId) {
        if(mAllStorePacks != null) {
            for (KeyboardPack keyboardPack : mAllStorePacks.getPacks())
                if (keyboardPack.getPackInappId().contentEquals(packInAppId)) {
                    return keyboardPack;
                }
        }

        return null;
    }

    /**
     * Searches mEveryPackInStore, the getAllPackDetails list, rather than mAllStorePacks.
     */
    public KeyboardPack getKeyboardPackDetailWithPackId(int packId) {
        if(mEveryPackInStore != null) {
            for (KeyboardPack keyboardPack : mEveryPackInStore.getPacks()) {
                if (keyboardPack.getPackId() == packId) {
                    return keyboardPack;
                }
            }
        }

        return null;
    }

    /**
     * Posts a review of a physical product with the legacy token. Despite the names, getParams
     * holds the form fields and params holds the headers. Both reply shapes call onResult(null).
     */
    public void productComment(String displayNameProduct, int rate, String version, String comment, int packId, final Context contextApp, final APIManagerListener listener) {
        String url =  Setting.getPhysicalStoreAPIURL() + "review";
        Map<String, String> getParams = new HashMap<>(0);
        HashMap<String, String> params = new HashMap<>(0);
        setLegacyTokenHeader(params);
        Map headerParams = new HashMap<>(0);
        headerParams.put("context", mContext);

        getParams.put("product_id", String.valueOf(packId));
        getParams.put("comment", comment);
        getParams.put("author", displayNameProduct);
        getParams.put("rating", String.valueOf(rate));


        // The queue comes from contextApp, while the extras carry the singleton's context.
        RequestQueue queue = APIRequestSingleton.getInstance(contextApp.getApplicationContext()).getRequestQueue();
        DataServices.callStringApi(queue, url, Request.Method.POST, getParams, params, null, headerParams, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject object, APIMessage apiMessage) {
                String respone = String.valueOf(object);
                Log.d("respone", respone);

                listener.onResult(null);
            }

            @Override
            public void onResponse(JSONArray array, APIMessage apiMessage) {
                String respone = String.valueOf(array);
                Log.d("respone", respone);

                listener.onResult(null);
            }

            @Override
            public void onError(APIError apiError) {

                Log.d("respone", apiError.getErrorDescription());

                listener.onError(apiError);
            }
        });


    }

    /**
     * Posts a pack review with the rating, comment, pack version, bundle and platform, using the
     * access token. As in productComment, getParams is the body and params the headers.
     */
    public void packComment(int rate, String version, String comment, int packId, final Context contextApp, final APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + "packComment";
        Map<String, String> getParams = new HashMap<>(0);
        HashMap<String, String> params = new HashMap<>(0);
        setTokenHeader(params);
        Map headerParams = new HashMap<>(0);
        headerParams.put("context", mContext);

        getParams.put("packId", String.valueOf(packId));
        getParams.put("comment", comment);
        getParams.put("packVersion", version);
        getParams.put("rating", String.valueOf(rate));
        getParams.put("appBundleId", "com.veldaro.pastelkeyboardfree");
        getParams.put("platformName", "android");

        RequestQueue queue = APIRequestSingleton.getInstance(contextApp.getApplicationContext()).getRequestQueue();
        DataServices.callStringApi(queue, url, Request.Method.POST, getParams, params, null, headerParams, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject object, APIMessage apiMessage) {
                listener.onResult(null);
            }

            @Override
            public void onResponse(JSONArray array, APIMessage apiMessage) {
                listener.onResult(null);
            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);
            }
        });
    }

    // PRAGMA MARK - Redeem
    public void redeemCode(String code, final String platform, final Context contextApp, final APIManagerListener listener) {
        // Redeems a code. The reply's subscription_detail is checked first and pack_detail second.
        // The listener gets a map with redeem_type subscription (product name, start date, expiry
        // in epoch seconds) or pack (pack name), or an empty map when both are empty objects. A
        // redeemed pack is also added to the profile's redeem list.
        String url = Setting.getStoreAPIURL() + "redeem";
        Map<String, String> getParams = new HashMap<>(0);
        HashMap<String, String> params = new HashMap<>(0);
        setTokenHeader(params);
        getParams.put("code", code);
        getParams.put("platform",platform);
        Map headerParams = new HashMap<>(0);
        headerParams.put("context", mContext);
        RequestQueue queue = APIRequestSingleton.getInstance(contextApp.getApplicationContext()).getRequestQueue();
        DataServices.callStringApi(queue, url, Request.Method.POST, getParams, params, null, headerParams, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject object, APIMessage apiMessage) {

                try {
                    Map<String, Object> map = new HashMap<>(0);

                    // Both keys must hold JSON objects. Anything else throws, and the listener
                    // hears nothing.
                    if (object.getJSONObject("subscription_detail").length() > 0){

                        JSONObject redeemSubcriptionInfo = new JSONObject(object.getString("subscription_detail"));
                        String product_name = redeemSubcriptionInfo.getString("product_name");
                        String start_date = redeemSubcriptionInfo.getString("start_date");
                        // expire_date is in seconds since the epoch and is passed on unchanged; a
                        // Java Date needs it multiplied by 1000.
                        long expire_date = redeemSubcriptionInfo.getLong("expire_date");
                        long unixSeconds = expire_date;
                        Date date = new Date(unixSeconds*1000L); // *1000 is to convert seconds to milliseconds

                        map.put("product_name", product_name);
                        map.put("start_date", start_date);
                        map.put("expire_date", expire_date);
                        map.put("redeem_type", "subscription");


                    }else if (object.getJSONObject("pack_detail").length() > 0){

                        JSONObject redeemPackInfo = new JSONObject(object.getString("pack_detail"));
                        String pack_name = redeemPackInfo.getString("pack_name");
                        String redeem_pack_inapp_id = redeemPackInfo.getString("pack_inapp_id");

                        UserProfile userProfile = Setting.getUserProfile();
                        // The pack is not added twice when it was redeemed before.
                        if (userProfile.getRedeemPackInAppIdList().contains(redeem_pack_inapp_id) == false) {
                            userProfile.getRedeemPackInAppIdList().add(redeem_pack_inapp_id);
                        }
                        Setting.setUserProfile(userProfile);

                        map.put("redeem_detail", pack_name);
                        map.put("redeem_type", "pack");

                    }
                    listener.onResult(map);

                } catch (Exception e) {
                    e.printStackTrace();
                }



            }

            @Override
            public void onResponse(JSONArray array, APIMessage apiMessage) {

                Log.d("abcde", "ccccc");

            }

            @Override
            public void onError(APIError apiError) {

                listener.onError(apiError);

            }
        });
    }

    /**
     * Fetches the subscription offer screen layout, both its categories and its offer buttons, and
     * then their Play prices. The listener gets a map with inapp (List<InAppPreviewItem>) and
     * category (List<InappCategoryItem>) once the price query returns, whatever its result. Server
     * errors are only logged, and the listener is not called.
     */
    public void postInAppPreviewDetail(final BillingProvider billingProvider, String androidPurchasesDetails, final String billingClientKey, final APIManagerListener listener)
    {
        // device is 2 on phones and 3 on tablets. scale is fixed at 2, and this call sends app
        // version 2.19.0.
        int deviceType = 2;
        if(Utils.isTablet(mContext))
        {
            deviceType = 3;
        }

        String serviceName = "inappSupportCategoryOrder";
        String url = String.format("%1$s%2$s", Setting.getStoreAPIURL(), serviceName);

        //add params
        Map<String, String> _params = new HashMap<String, String>(0);

        //add headers
        HashMap<String, String> headers = new HashMap<String, String>(0);

        //add userInfos
        Map userInfos = new HashMap<String, String>(0);
        userInfos.put("context", mContext);

        // append params
        _params.put("device", String.valueOf(deviceType));
        _params.put("scale", String.valueOf(2));
        _params.put("appBundleName", "com.veldaro.pastelkeyboardfree");
        _params.put("platformName", "android");
        _params.put("appVersion", "2.19.0");

        _params.put("androidPurchasesDetails", androidPurchasesDetails);

        // method 1 = POST
        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(), url, 1, _params, headers, null, userInfos, new APIServices.APIListener() {
            @Override
            public void onResponse(final JSONObject inAppPreviewDetailJSON, APIMessage apiResponseMessage) {

                try {
                    List<InAppPreviewItem> list = new ArrayList<>(0);
                    List<InappCategoryItem> inAppCategoryItemList = new ArrayList<>(0);

                    JSONArray categoryJSONArray = inAppPreviewDetailJSON.getJSONArray("category");
                    // Each category entry has its own try, so one malformed entry is logged and
                    // skipped.
                    for (int i = 0; i < categoryJSONArray.length(); i++) {
                        try {
                            JSONObject jsonObject = (JSONObject) categoryJSONArray.get(i);

                            Integer category_index = jsonObject.getInt("category_index");
                            String category_name = jsonObject.getString("category_name");
                            Integer display_order = jsonObject.getInt("display_order");

                            InappCategoryItem item = new InappCategoryItem();
                            item.setCategoryName(category_name);
                            item.setCategoryIndex(category_index);
                            item.setDisplayOrder(display_order);

                            inAppCategoryItemList.add(item);
                        } catch (JSONException e) {
                            Log.e("JSONException", "MainPastelKeyboard Get Inapp Categories : " + e.getMessage());
                        }
                    }

                    List<String> idSub = new ArrayList<>();
                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

                    JSONArray detailJSONArray = inAppPreviewDetailJSON.getJSONArray("inapp");
                    for (int i = 0; i < detailJSONArray.length(); i++) {
                        try {
                            JSONObject itemOBJ = detailJSONArray.getJSONObject(i);

                            Integer typeId = itemOBJ.getInt("type_id");
                            // Items with show_item 0 are skipped entirely, including their product
                            // ids.
                            Boolean showItem = (itemOBJ.getInt("show_item") != 0);

                            if (showItem) {
                                InAppPreviewItem item = new InAppPreviewItem();

                                item.setItemId(itemOBJ.getInt("item_id"));
                                // A JSON null inapp_id becomes a null product id; the text null is
                                // filtered out later as well.
                                item.setProductId(itemOBJ.isNull("inapp_id") ? null : itemOBJ.getString("inapp_id"));
                                item.setItemType(typeId);
                                item.setShowItem(showItem);
                                item.setAlreadyPurchasedIntroOffer(itemOBJ.getBoolean("promotional_flag"));
                                item.setPassFreeTrialFlag(itemOBJ.getBoolean("free_trial_flag"));
                                item.setCategoryIndex(itemOBJ.getInt("category_index"));
                                // Missing or null display texts become empty strings, so these
                                // fields hold empty text rather than null.
                                item.setTextTopLine(itemOBJ.isNull("text_top_line") ? "" : itemOBJ.getString("text_top_line"));
                                item.setTextBottomLine(itemOBJ.isNull("text_bottom_line") ? "" : itemOBJ.getString("text_bottom_line"));
                                item.setDisplayImageURL(itemOBJ.isNull("image_url") ? "" : itemOBJ.getString("image_url"));

                                item.setFontNameTopLine(itemOBJ.isNull("font_name_top_line") ? "" : itemOBJ.getString("font_name_top_line"));
                                item.setFontNameBottomLine(itemOBJ.isNull("font_name_bottom_line") ? "" : itemOBJ.getString("font_name_bottom_line"));

                                item.setTextColorTopLine(itemOBJ.isNull("text_color_top_line") ? "" : itemOBJ.getString("text_color_top_line"));
                                item.setTextColorBottomLine(itemOBJ.isNull("text_color_bottom_line") ? "" : itemOBJ.getString("text_color_bottom_line"));

                                item.setFontSizeTopLine(itemOBJ.isNull("font_size_top_line") ? "" : itemOBJ.getString("font_size_top_line"));
                                item.setFontSizeBottomLine(itemOBJ.isNull("font_size_bottom_line") ? "" : itemOBJ.getString("font_size_bottom_line"));

                                item.setDisplayImageURL(itemOBJ.isNull("image_url") ? "" : itemOBJ.getString("image_url"));

                                boolean hasPassedIntroOffer = itemOBJ.has("passed_intro_offer");
                                // When passed_intro_offer is present and not null, it fills the
                                // InAppItemDetail the item already holds. An absent key leaves
                                // that object as it was created.
                                if (hasPassedIntroOffer && !itemOBJ.isNull("passed_intro_offer")) {

                                    JSONObject passedIntroOfferOBJ = itemOBJ.getJSONObject("passed_intro_offer");

                                    InAppItemDetail introItemDetail = item.getPassedIntroOffer();

                                    introItemDetail.setTextTopLine(passedIntroOfferOBJ.isNull("text_top_line") ? "" : passedIntroOfferOBJ.getString("text_top_line"));
                                    introItemDetail.setTextBottomLine(passedIntroOfferOBJ.isNull("text_bottom_line") ? "" : passedIntroOfferOBJ.getString("text_bottom_line"));
                                    introItemDetail.setDisplayImageURL(passedIntroOfferOBJ.isNull("image_url") ? "" : passedIntroOfferOBJ.getString("image_url"));
                                    introItemDetail.setFontNameTopLine(passedIntroOfferOBJ.isNull("font_name_top_line") ? "" : passedIntroOfferOBJ.getString("font_name_top_line"));
                                    introItemDetail.setFontNameBottomLine(passedIntroOfferOBJ.isNull("font_name_bottom_line") ? "" : passedIntroOfferOBJ.getString("font_name_bottom_line"));

                                    introItemDetail.setTextColorTopLine(passedIntroOfferOBJ.isNull("text_color_top_line") ? "" : passedIntroOfferOBJ.getString("text_color_top_line"));
                                    introItemDetail.setTextColorBottomLine(passedIntroOfferOBJ.isNull("text_color_bottom_line") ? "" : passedIntroOfferOBJ.getString("text_color_bottom_line"));

                                    introItemDetail.setFontSizeTopLine(passedIntroOfferOBJ.isNull("font_size_top_line") ? "" : passedIntroOfferOBJ.getString("font_size_top_line"));
                                    introItemDetail.setFontSizeBottomLine(passedIntroOfferOBJ.isNull("font_size_bottom_line") ? "" : passedIntroOfferOBJ.getString("font_size_bottom_line"));
                                }

                                boolean hasIntroOffer = itemOBJ.has("intro_offer");
                                // intro_offer is applied the same way, to the intro detail object.
                                if (hasIntroOffer && !itemOBJ.isNull("intro_offer")) {

                                    JSONObject introOfferOBJ = itemOBJ.getJSONObject("intro_offer");

                                    InAppItemDetail introItemDetail = item.getIntroOfferDetail();

                                    introItemDetail.setTextTopLine(introOfferOBJ.isNull("text_top_line") ? "" : introOfferOBJ.getString("text_top_line"));
                                    introItemDetail.setTextBottomLine(introOfferOBJ.isNull("text_bottom_line") ? "" : introOfferOBJ.getString("text_bottom_line"));
                                    introItemDetail.setDisplayImageURL(introOfferOBJ.isNull("image_url") ? "" : introOfferOBJ.getString("image_url"));
                                    introItemDetail.setFontNameTopLine(introOfferOBJ.isNull("font_name_top_line") ? "" : introOfferOBJ.getString("font_name_top_line"));
                                    introItemDetail.setFontNameBottomLine(introOfferOBJ.isNull("font_name_bottom_line") ? "" : introOfferOBJ.getString("font_name_bottom_line"));

                                    introItemDetail.setTextColorTopLine(introOfferOBJ.isNull("text_color_top_line") ? "" : introOfferOBJ.getString("text_color_top_line"));
                                    introItemDetail.setTextColorBottomLine(introOfferOBJ.isNull("text_color_bottom_line") ? "" : introOfferOBJ.getString("text_color_bottom_line"));

                                    introItemDetail.setFontSizeTopLine(introOfferOBJ.isNull("font_size_top_line") ? "" : introOfferOBJ.getString("font_size_top_line"));
                                    introItemDetail.setFontSizeBottomLine(introOfferOBJ.isNull("font_size_bottom_line") ? "" : introOfferOBJ.getString("font_size_bottom_line"));
                                }

                                boolean hasPromoOffer = itemOBJ.has("promo_offer");
                                // promo_offer is an array. Each entry yields an OfferItemDetail
                                // with an offer id, an offer-button detail, and a cancel-button
                                // detail built from the cancel_-prefixed keys.
                                if (hasPromoOffer && !itemOBJ.isNull("promo_offer")) {

                                    JSONArray promoOfferOBJArr = itemOBJ.getJSONArray("promo_offer");

                                    ArrayList<OfferItemDetail> promoOfferList = new ArrayList<>(0);
                                    for (int j = 0; j < promoOfferOBJArr.length(); j++) {

                                        JSONObject promoOfferOBJ = promoOfferOBJArr.getJSONObject(j);

                                        OfferItemDetail promoOffer = new OfferItemDetail();
                                        promoOffer.setOfferId(promoOfferOBJ.getString("offer_id"));

                                        InAppItemDetail promoInappItemDetail = promoOffer.getOfferButtonDetail();

                                        promoInappItemDetail.setTextTopLine(promoOfferOBJ.isNull("text_top_line") ? "" : promoOfferOBJ.getString("text_top_line"));
                                        promoInappItemDetail.setTextBottomLine(promoOfferOBJ.isNull("text_bottom_line") ? "" : promoOfferOBJ.getString("text_bottom_line"));
                                        promoInappItemDetail.setDisplayImageURL(promoOfferOBJ.isNull("image_url") ? "" : promoOfferOBJ.getString("image_url"));
                                        promoInappItemDetail.setFontNameTopLine(promoOfferOBJ.isNull("font_name_top_line") ? "" : promoOfferOBJ.getString("font_name_top_line"));
                                        promoInappItemDetail.setFontNameBottomLine(promoOfferOBJ.isNull("font_name_bottom_line") ? "" : promoOfferOBJ.getString("font_name_bottom_line"));

                                        promoInappItemDetail.setTextColorTopLine(promoOfferOBJ.isNull("text_color_top_line") ? "" : promoOfferOBJ.getString("text_color_top_line"));
                                        promoInappItemDetail.setTextColorBottomLine(promoOfferOBJ.isNull("text_color_bottom_line") ? "" : promoOfferOBJ.getString("text_color_bottom_line"));

                                        promoInappItemDetail.setFontSizeTopLine(promoOfferOBJ.isNull("font_size_top_line") ? "" : promoOfferOBJ.getString("font_size_top_line"));
                                        promoInappItemDetail.setFontSizeBottomLine(promoOfferOBJ.isNull("font_size_bottom_line") ? "" : promoOfferOBJ.getString("font_size_bottom_line"));

                                        InAppItemDetail promoCancelItemDetail = promoOffer.getCancelButtonDetail();

                                        promoCancelItemDetail.setTextTopLine(promoOfferOBJ.isNull("cancel_text_top_line") ? "" : promoOfferOBJ.getString("cancel_text_top_line"));
                                        promoCancelItemDetail.setTextBottomLine(promoOfferOBJ.isNull("cancel_text_bottom_line") ? "" : promoOfferOBJ.getString("cancel_text_bottom_line"));
                                        promoCancelItemDetail.setDisplayImageURL(promoOfferOBJ.isNull("cancel_image_url") ? "" : promoOfferOBJ.getString("cancel_image_url"));
                                        promoCancelItemDetail.setFontNameTopLine(promoOfferOBJ.isNull("cancel_font_name_top_line") ? "" : promoOfferOBJ.getString("cancel_font_name_top_line"));
                                        promoCancelItemDetail.setFontNameBottomLine(promoOfferOBJ.isNull("cancel_font_name_bottom_line") ? "" : promoOfferOBJ.getString("cancel_font_name_bottom_line"));

                                        promoCancelItemDetail.setTextColorTopLine(promoOfferOBJ.isNull("cancel_text_color_top_line") ? "" : promoOfferOBJ.getString("cancel_text_color_top_line"));
                                        promoCancelItemDetail.setTextColorBottomLine(promoOfferOBJ.isNull("cancel_text_color_bottom_line") ? "" : promoOfferOBJ.getString("cancel_text_color_bottom_line"));

                                        promoCancelItemDetail.setFontSizeTopLine(promoOfferOBJ.isNull("cancel_font_size_top_line") ? "" : promoOfferOBJ.getString("cancel_font_size_top_line"));
                                        promoCancelItemDetail.setFontSizeBottomLine(promoOfferOBJ.isNull("cancel_font_size_bottom_line") ? "" : promoOfferOBJ.getString("cancel_font_size_bottom_line"));

                                        promoOfferList.add(promoOffer);
                                    }

                                    item.setPromoOfferItems(promoOfferList);
                                }

                                list.add(item);

                                // Collects each distinct subscription product id once. A null id
                                // or the text null is left out of the price query.
                                if (item.getProductId() != null && !item.getProductId().equals("null") && !idSub.contains(item.getProductId())) {
                                    idSub.add(item.getProductId());

                                    QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
                                    productBuilder.setProductId(item.getProductId());
                                    productBuilder.setProductType(BillingClient.ProductType.SUBS);
                                    productList.add(productBuilder.build());
                                }
                            }

                        } catch (JSONException e) {
                            Log.e("JSONException", "MainPastelKeyboard Get Inapp Preview Item : " + e.getMessage());
                        }
                    }

                    // The listener receives this map after the prices have been stored in
                    // mAllItemPrice.
                    final Map result = new HashMap<String, Object>(0);
                    result.put("inapp", list);
                    result.put("category", inAppCategoryItemList);

                    ProductDetailsResponseListener listenerInappDetails =
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                    // A non-OK result still calls the listener below, but no
                                    // prices are stored.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        if (productDetailsList != null) {
                                            // For every product the map holds type and
                                            // price_details. price_details maps an offer name to a
                                            // map with display_price, price_macro and offer_token.
                                            for (ProductDetails skuDetails : productDetailsList) {
                                                Map map = new HashMap<>(0);
                                                map.put("type", skuDetails.getProductType());

                                                Map item = new HashMap<String, HashMap>(0);

                                                List<ProductDetails.SubscriptionOfferDetails> offers = skuDetails.getSubscriptionOfferDetails();
                                                // With several offers, each one is sorted by its
                                                // first tag. freetrial, promo1 and intro are stored
                                                // under those names, an offer with no tags becomes
                                                // the main price, and an offer whose first tag is
                                                // anything else is dropped.
                                                if (offers.size() > 1) {
                                                    for (int j = 0; j < offers.size(); j++) {
                                                        ProductDetails.SubscriptionOfferDetails offer = offers.get(j);

                                                        Map tmp = new HashMap<String, Object>(0);

                                                        if (offer.getOfferTags().size() >= 1) {
                                                            if (offer.getOfferTags().get(0).contentEquals("freetrial")) {
                                                                // For a free trial the price shown is the second
                                                                // pricing phase, the one after the free period. For
                                                                // example, phases [free, 99.00] give 99.00.
                                                                ProductDetails.PricingPhase phase = (ProductDetails.PricingPhase) offer.getPricingPhases().getPricingPhaseList().get(1);
                                                                // Replaces THB followed by a no-break space with the
                                                                // ฿ sign, so THB 99.00 shows as ฿99.00. Other
                                                                // currencies pass through unchanged.
                                                                tmp.put("display_price", phase.getFormattedPrice().replace("THB\u00a0", "฿"));
                                                                tmp.put("price_macro", phase.getPriceAmountMicros());
                                                                tmp.put("offer_token", offer.getOfferToken());

                                                                item.put("freetrial", tmp);

                                                            } else if (offer.getOfferTags().get(0).contentEquals("promo1")) {
                                                                ProductDetails.PricingPhase phase = (ProductDetails.PricingPhase) offer.getPricingPhases().getPricingPhaseList().get(0);
                                                                tmp.put("display_price", phase.getFormattedPrice().replace("THB\u00a0", "฿"));
                                                                tmp.put("price_macro", phase.getPriceAmountMicros());
                                                                tmp.put("offer_token", offer.getOfferToken());

                                                                item.put("promo1", tmp);

                                                            } else if (offer.getOfferTags().get(0).contentEquals("intro")) {
                                                                ProductDetails.PricingPhase phase = (ProductDetails.PricingPhase) offer.getPricingPhases().getPricingPhaseList().get(0);
                                                                tmp.put("display_price", phase.getFormattedPrice().replace("THB\u00a0", "฿"));
                                                                tmp.put("price_macro", phase.getPriceAmountMicros());
                                                                tmp.put("offer_token", offer.getOfferToken());

                                                                item.put("intro", tmp);
                                                            }
                                                        } else {
                                                            ProductDetails.PricingPhase phase = (ProductDetails.PricingPhase) offer.getPricingPhases().getPricingPhaseList().get(0);
                                                            tmp.put("display_price", phase.getFormattedPrice().replace("THB\u00a0", "฿"));
                                                            tmp.put("price_macro", phase.getPriceAmountMicros());
                                                            tmp.put("offer_token", offer.getOfferToken());

                                                            item.put("main", tmp);
                                                        }
                                                    }
                                                } else {
                                                    // A single offer becomes the main price, taken from
                                                    // its first phase.
                                                    ProductDetails.SubscriptionOfferDetails offer = offers.get(0);
                                                    ProductDetails.PricingPhase phase = (ProductDetails.PricingPhase) offer.getPricingPhases().getPricingPhaseList().get(0);
                                                    String formattedPrice = phase.getFormattedPrice().replace("THB\u00a0", "฿");

                                                    Map tmp = new HashMap<String, Object>(0);
                                                    tmp.put("display_price", formattedPrice);
                                                    tmp.put("price_macro", phase.getPriceAmountMicros());
                                                    tmp.put("offer_token", offer.getOfferToken());

                                                    item.put("main", tmp);
                                                }

                                                map.put("price_details", item);

                                                // Keyed by the product id exactly as Play returns
                                                // it, without the id conversion that getKeyboardPack
                                                // applies to in-app packs.
                                                mInstance.mAllItemPrice.put(skuDetails.getProductId(), map);
                                            }

                                            // Checks the whole price map, including in-app prices
                                            // stored earlier.
                                            if (mInstance.mAllItemPrice.size() == 0) {
                                                Toast.makeText(mContext, "not found any product", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }

                                    // The listener is called after the price loop, and the
                                    // completion notice is posted afterwards.
                                    listener.onResult(result);

                                    ObservingService.defaultService().postNotification("getProductDetailCompleted", null);
                                }
                            };

                    // On an emulator that reports itself as a tablet, the price query is skipped
                    // and the result goes out without prices.
                    if (Utils.isEmulator() && Utils.isTablet(mContext)) {
                        listener.onResult(result);
                        return;
                    }

                    // billingClientKey selects the billing client, and the prices arrive in the
                    // listener above.
                    billingProvider.getBillingManager().queryProductDetailsAsync(productList, listenerInappDetails, billingClientKey);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONArray response, APIMessage apiResponseMessage) {
            }

            @Override
            public void onError(APIError error) {
                // Errors are only logged, and the listener is not called.
                Log.d("inapp preview error", "error");
            }
        });
    }

    /**
     * Fetches the news feed with no parameters, headers or token. Only array replies reach the
     * listener.
     */
    public void getNewsFeed(final Context context, final APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + "newsfeed/com.veldaro.pastelkeyboardfree";

        APIServices.callStringApi(APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue(),
                url, 0, null, null, null, null,
                new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONArray response, APIMessage message) {
                        try {
                            listener.onResult(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(APIError error) {
                        listener.onError(error);
                    }

                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {}
                });
    }

    /**
     * Fetches weather information without a token. Object and array replies both go to the
     * listener unchanged.
     */
    public void getWeatherInfo(final Context context, final APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + "getWeatherInfo";

        APIServices.callStringApi(APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue(),
                url, 0, null, null, null, null,
                new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        try {
                            listener.onResult(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(JSONArray response, APIMessage message) {
                        try {
                            listener.onResult(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(APIError error) {
                        listener.onError(error);
                    }
                });
    }

    /**
     * Lists the user's purchased packs as KeyboardPacks. Unlike the other pack parsers, this one
     * prefixes thumbnail and badge paths with the API domain, and it formats the limited date with
     * dd, so day 5 shows as 05.
     */
    public void getPurchasedPackList(final APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + String.format("getPurchasedList/android/%s", "com.veldaro.pastelkeyboardfree");
        Map<String, String> param = new HashMap<>(0);
        Map<String, String> headers = new HashMap<>(0);
        Map<String, Object> extraOptions = new HashMap<>(0);
        extraOptions.put("context",mContext);

        setTokenHeader(headers);

        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                url, 0, param, headers, null, extraOptions,
                new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {

                    }

                    @Override
                    public void onResponse(JSONArray response, APIMessage message) {
                        try {
                            KeyboardPacks packs = new KeyboardPacks();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject object = (JSONObject) response.get(i);

                                KeyboardPack pack = new KeyboardPack();
                                pack.setPackId(object.getInt("pack_id"));
                                pack.setPackInappId(object.getString("pack_inapp_id"));
                                pack.setPackName(object.getString("pack_name"));
                                pack.setThumbnailPath(Setting.getAPIDomain() + object.getString("pack_thumbnail_path"));
                                pack.setThemeAmount(object.getInt("theme_amount"));
                                if (object.has("badge_image_path") && !object.getString("badge_image_path").equals(""))
                                    pack.setBadgeImagePath(Setting.getAPIDomain() + object.getString("badge_image_path"));

                                pack.setUpdateTime(object.getString("update_time"));
                                pack.setUserDisplayName(object.getString("user_display_name"));
                                pack.setUserId(object.getInt("user_id"));
                                pack.setPackType(object.getString("pack_type"));
                                pack.setRating(object.getDouble("rating"));
                                pack.setRateCount(object.getInt("rate_count"));
                                pack.setFeaturePack(object.getInt("feature_pack"));
                                pack.setDownloadSource(object.getString("download_source"));
                                pack.setFreePack(Helper.convertIntToBoolean(object.getInt("free_pack")));
                                pack.setNeedDownload(Helper.convertIntToBoolean(object.getInt("need_download")));
                                pack.setAvailable(Helper.convertIntToBoolean(object.getInt("available")));
                                pack.setFeaturePack(object.getInt("feature_pack"));
                                // The first thumbnail file name is required. An empty array
                                // throws, and the listener hears nothing.
                                pack.setThemeThumbnailFileName(object.getJSONArray("thumbnail_file_name").get(0).toString());
                                pack.setThemeThumbnailURLPrefix(object.getString("theme_thumbnail_prefix_url"));
                                if (!object.isNull("usage_life_time")) {
                                    pack.setLimitTimePack(true);
                                    pack.setLifeTimeDays(object.getInt("usage_life_time"));
                                } else {
                                    pack.setLimitTimePack(false);
                                }
                                if (!object.isNull("usage_limited_date")) {

                                    pack.setPackUsageLimitedDate(Utils.dateToString(
                                            Utils.stringToDate(object.getString("usage_limited_date"), Utils.DEFAULT_RELEASE_DATE_FORMAT), "dd MMMM yyyy"));
                                    pack.setLimitDatePack(true);
                                } else {
                                    pack.setPackUsageLimitedDate("");
                                    pack.setLimitDatePack(false);
                                }

                                packs.addPack(pack);
                            }
                            listener.onResult(packs);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(APIError error) {
                        listener.onError(error);
                    }
                });
    }

    /*
    * Loads the packs in the user's wish list
    * */
    public void getWishList(final APIManagerListener listener) {
        // The packs arrive inside the wishlist array of an object reply. They are parsed like
        // getKeyboardPack's theme_packs, including the needs-update check. Only JSON errors are
        // caught, and those are just printed.
        String url = Setting.getStoreAPIURL() + "wishlist/2.11.0/android/com.veldaro.pastelkeyboardfree";
        Map<String, String> param = new HashMap<>(0);
        Map<String, String> headers = new HashMap<>(0);
        Map<String, Object> extraOptions = new HashMap<>(0);
        extraOptions.put("context",mContext);

        setTokenHeader(headers);

        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                url, 0, param, headers, null, extraOptions,
                new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject object, APIMessage message) {
                        try {
                            JSONArray response = object.getJSONArray("wishlist");
                            KeyboardPacks packs = new KeyboardPacks();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = (JSONObject) response.get(i);

                                KeyboardPack pack = new KeyboardPack();
                                pack.setPackId(obj.getInt("pack_id"));
                                pack.setPackInappId(obj.getString("pack_inapp_id"));
                                pack.setPackName(obj.getString("pack_name"));
                                pack.setThumbnailPath(obj.getString("pack_thumbnail_path"));
                                pack.setThemeAmount(obj.getInt("theme_amount"));
                                if (obj.has("badge_image_path") && !obj.getString("badge_image_path").equals(""))
                                    pack.setBadgeImagePath(obj.getString("badge_image_path"));

                                if (obj.has("is_crafter_pack") && !obj.isNull("is_crafter_pack"))
                                        pack.setCrafterPack(obj.getBoolean("is_crafter_pack"));

                                pack.setUpdateTime(obj.getString("update_time"));
                                pack.setUserDisplayName(obj.getString("user_display_name"));
                                pack.setUserId(obj.getInt("user_id"));
                                pack.setPackType(obj.getString("pack_type"));
                                pack.setChartOrder(obj.getInt("chart_order"));
                                pack.setRating(obj.getDouble("rating"));
                                pack.setRateCount(obj.getInt("rate_count"));
                                pack.setFeaturePack(obj.getInt("feature_pack"));
                                pack.setDownloadSource(obj.getString("download_source"));
                                pack.setFreePack(Helper.convertIntToBoolean(obj.getInt("free_pack")));
                                pack.setNeedDownload(Helper.convertIntToBoolean(obj.getInt("need_download")));
                                pack.setAvailable(Helper.convertIntToBoolean(obj.getInt("available")));
                                if (obj.has("consumable_product_inapp_id") && !obj.isNull("consumable_product_inapp_id"))
                                    pack.setPackInAppIdConsumable(obj.getString("consumable_product_inapp_id"));
                                pack.setForSubScriptionOnly(Helper.convertIntToBoolean(obj.getInt("is_for_subscription_only")));

                                pack.setAnimationTheme(Helper.convertIntToBoolean(obj.getInt("is_animation_theme")));
                                pack.setPackVersion(obj.getString("version"));

                                // Wish-list packs also feed the persisted needs-update list.
                                updateNeedUpdatePack(pack);

                                if (!obj.isNull("usage_life_time")) {
                                    pack.setLimitTimePack(true);
                                    pack.setLifeTimeDays(obj.getInt("usage_life_time"));
                                } else {
                                    pack.setLimitTimePack(false);
                                }
                                if (!obj.isNull("usage_limited_date")) {

                                    pack.setPackUsageLimitedDate(Utils.dateToString(
                                            Utils.stringToDate(obj.getString("usage_limited_date"), Utils.DEFAULT_RELEASE_DATE_FORMAT), "d MMMM yyyy"));
                                    pack.setLimitDatePack(true);
                                } else {
                                    pack.setPackUsageLimitedDate("");
                                    pack.setLimitDatePack(false);
                                }

                                if (obj.has("keywords")){
                                    JSONArray keyWords = obj.getJSONArray("keywords");
                                    int j = 0;

                                    for (; j < keyWords.length(); j++){
                                        String keyWord = keyWords.getString(j);
                                        if (!keyWord.equals("")) {
                                            pack.addKeyword(keyWord);
                                        }
                                    }
                                }

                                if (!obj.isNull("expire_date")) {
                                    pack.setPackOnStoreUntil(Utils.dateToString(
                                            Utils.stringToDate(obj.getString("expire_date"), Utils.DEFAULT_RELEASE_DATE_FORMAT), "d MMMM yyyy"));
                                } else {
                                    pack.setPackOnStoreUntil("");
                                }

                                // The first thumbnail name is required, as in getKeyboardPack.
                                pack.setThemeThumbnailFileName(obj.getJSONArray("thumbnail_file_name").get(0).toString());
                                pack.setThemeThumbnailURLPrefix(obj.getString("theme_thumbnail_prefix_url"));

                                packs.addPack(pack);
                            }
                            listener.onResult(packs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(JSONArray object, APIMessage message) {
                        Log.d("","");
                    }

                    @Override
                    public void onError(APIError error) {
                        listener.onError(error);
                    }
                });
    }

    /*
    * To update wish list for one pack
    * */
    public void updateWishList(final int packId, final APIManagerListener listener) {
        // Sends the pack id with the platform and bundle for the current token. The raw reply goes
        // to the listener.
        String url = Setting.getStoreAPIURL() + "wishlist";
        Map<String, String> param = new HashMap<>(0);
        HashMap<String, String> headers = new HashMap<>(0);
        param.put("platformName", "android");
        param.put("appBundleId", "com.veldaro.pastelkeyboardfree");
        param.put("packId", String.valueOf(packId));
        Map<String, Object> extraOptions = new HashMap<>(0);
        extraOptions.put("context",mContext);

        setTokenHeader(headers);

        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                url, 1, param, headers, null, extraOptions,
                new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                       listener.onResult(response);
                    }

                    @Override
                    public void onResponse(JSONArray object, APIMessage message) {
                        Log.d("","");
                    }

                    @Override
                    public void onError(APIError error) {
                        listener.onError(error);
                    }
                });
    }

    /**
     * Sends all Play purchase details to the server and rebuilds the profile's ownership lists
     * from the answer. The listener gets every pack id from inapp without duplicates, or null
     * after a parse error. A reply without inapp calls nothing.
     */
    public void restorePurchased(String androidPurchasesDetail, final APIManagerListener listener){
        String androidPurchasesDetails = androidPurchasesDetail;

        // A null detail is sent as an empty JSON array.
        if (androidPurchasesDetail == null) {
            androidPurchasesDetails = "[]";
        }

        String url = Setting.getStoreAPIURL() + "restorePurchasedSummaryAndOrdered";

        Map<String, String> params = new HashMap<>(0);
        HashMap<String, String> headers = new HashMap<>(0);
        params.put("sandbox","production");
        params.put("platformName","android");
        params.put("shouldValidateReceipt","1");
        params.put("appBundleId","com.veldaro.pastelkeyboardfree");
        params.put("androidPurchasesDetails", androidPurchasesDetails);

        Map<String, Object> extraOptions = new HashMap<>(0);
        extraOptions.put("context",mContext);

        setTokenHeader(headers);

        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                url, 1, params, headers, null, extraOptions,
                new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        try {
                            if (response.has("inapp")){
                                try {

                                    List<String> packInAppList = new ArrayList<>(0);
                                    List<String> packRedeemInAppIdList = new ArrayList<>(0);
                                    List<FreeDownloadItem> freeDownloadItems = new ArrayList<>(0);
                                    List<String> packCompleteInAppList = new ArrayList<>(0);

                                    /*
                                     * Processing purchased pack and subscription pack
                                     * */
                                    JSONArray array = response.getJSONArray("inapp");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        String packInAppId = jsonObject.getString("pack_inapp_id");

                                        // Each inapp entry goes to exactly one list:
                                        // is_redeem_pack marks a redeemed pack, expiration_date
                                        // marks a limited-time free download, and anything else is
                                        // a purchase.
                                        if (jsonObject.has("is_redeem_pack")) {
                                            packRedeemInAppIdList.add(packInAppId);
                                        } else if (jsonObject.has("expiration_date")) {
                                            FreeDownloadItem downloadItem = new FreeDownloadItem();
                                            downloadItem.setPackInAppId(packInAppId);

                                            String downloadedDateString = jsonObject.getString("downloaded_date");
                                            String expireDateString = jsonObject.getString("expiration_date");
                                            // The day count is read but not stored, so a missing
                                            // count still fails the parse.
                                            jsonObject.getInt("pack_usage_life_time_in_days");

                                            downloadItem.setExpireDate(Utils.stringToDate(expireDateString,
                                                    Utils.DEFAULT_PACK_EXPIRE_DATE_FORMAT));
                                            downloadItem.setDownloadedDate(Utils.stringToDate(downloadedDateString,
                                                    Utils.DEFAULT_PACK_EXPIRE_DATE_FORMAT));

                                            freeDownloadItems.add(downloadItem);
                                        } else {
                                            packInAppList.add(packInAppId);
                                        }

                                        //add full pack inapp id
                                        if (!packCompleteInAppList.contains(packInAppId))
                                            packCompleteInAppList.add(packInAppId);
                                    }

                                    // Without a subscription key, the profile's subscription
                                    // detail is set to null.
                                    SubscriptionDetail subscriptionDetail = null;
                                    if (response.has("subscription")){
                                        JSONObject objectJSON = response.getJSONObject("subscription");
                                        Map<String,Object> objectObjectMap = getSubscriptionDetail(objectJSON);
                                        subscriptionDetail = (SubscriptionDetail) objectObjectMap.get("subscription");
                                    }

                                    // Assumes a stored profile. The four lists replace the old
                                    // ones wholesale.
                                    UserProfile userProfile = Setting.getUserProfile();
                                    userProfile.setPurchasedPackList(packInAppList);
                                    userProfile.setRedeemPackInAppIdList(packRedeemInAppIdList);
                                    userProfile.setSubscriptionDetail(subscriptionDetail);
                                    userProfile.setFreePackDownloadList(freeDownloadItems);
                                    Setting.setUserProfile(userProfile);

                                    listener.onResult(
                                            packCompleteInAppList
                                            );
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    listener.onResult(null);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            listener.onResult(null);
                        }
                    }

                    @Override
                    public void onResponse(JSONArray object, APIMessage message) {}

                    @Override
                    public void onError(APIError error) {
                        listener.onError(error);
                    }
                });
    }

    /**
     * Asks the server to validate one pack purchase. The reply is an array of owned ids. When it
     * contains this pack's id as converted by Helper.convertInAppIdToPaidModel, that id is added
     * to the profile's purchased list. The listener gets a map with purchaseResult.
     */
    public void validatePackPurchased(final String packInAppId, String androidPurchasesDetail, final APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + "validatePurchased";

        Map<String, String> params = new HashMap<>(0);
        HashMap<String, String> headers = new HashMap<>(0);
        params.put("sandbox","production");
        params.put("platformName","android");
        params.put("appBundleId","com.veldaro.pastelkeyboardfree");
        params.put("androidPurchasesDetails", androidPurchasesDetail);
        params.put("packInappId", packInAppId);

        Map<String, Object> extraOptions = new HashMap<>(0);
        extraOptions.put("context",mContext);

        setTokenHeader(headers);

        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                url, 1, params, headers, null, extraOptions,
                new APIServices.APIListener() {
                    // Object replies are ignored, so the listener is not called for them.
                    @Override
                    public void onResponse(JSONObject object, APIMessage message) {}

                    @Override
                    public void onResponse(JSONArray object, APIMessage message) {
                        try {
                            boolean purchaseResult = false;
                            Map<String, Object> map = new HashMap<>(0);

                            String packInAppIdPaidModel = Helper.convertInAppIdToPaidModel(packInAppId);

                            int i = 0;
                            for (; i < object.length(); i++) {
                                String packId = (String) object.get(i);
                                if (packId.equals(packInAppIdPaidModel)) {
                                    purchaseResult = true;
                                    break;
                                }
                            }

                            if (purchaseResult) {
                                UserProfile profile = Setting.getUserProfile();
                                List<String> packInAppList = profile.getPurchasedPackList();
                                if (!packInAppList.contains(packInAppIdPaidModel)) {
                                    packInAppList.add(packInAppIdPaidModel);
                                    profile.setPurchasedPackList(packInAppList);
                                    Setting.setUserProfile(profile);
                                }
                            }

                            map.put("purchaseResult", purchaseResult);

                            listener.onResult(map);
                        } catch (JSONException e1) {
                            // JSON errors become an APIError carrying the exception message and an
                            // OK button title.
                            APIError error = new APIError("Error", e1.getLocalizedMessage(), mContext.getString(R.string.button_title_ok));
                            listener.onError(error);
                        }
                    }

                    @Override
                    public void onError(APIError error) {
                        listener.onError(error);
                    }
                });
    }

    /**
     * Loads one page of a pack's comments. The map passed on holds comments (List<CommentDetail>)
     * and totalPages.
     */
    public void getCommentReview(int packId, int pageNumber, String lastSyncDate , final APIManagerListener listener) {
        String url;

        // Page 1 has no sync date, while later pages include it. For pack 12 this gives
        // packComment/1/12/<bundle> versus packComment/2/12/<lastSyncDate>/<bundle>.
        if (pageNumber == 1) {
            url = Setting.getStoreAPIURL() + String.format("packComment/%s/%s/%s", pageNumber, packId,
                    "com.veldaro.pastelkeyboardfree");
        } else {
            url = Setting.getStoreAPIURL() + String.format("packComment/%s/%s/%s/%s", pageNumber, packId,
                    lastSyncDate,
                    "com.veldaro.pastelkeyboardfree");
        }

        HashMap<String, String> param = new HashMap<>(0);
        HashMap<String, String> headers = new HashMap<>(0);
        Map<String, Object> extraOptions = new HashMap<>(0);
        extraOptions.put("context",mContext);

        setTokenHeader(headers);

        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                url, 0, param, headers, null, extraOptions,
                new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        try {
                            Map<String,Object> results = new HashMap<>(0);
                            JSONArray array = response.getJSONArray("comments");
                            List<CommentDetail> list = new ArrayList<CommentDetail>();
                            int i =  0;
                            for (; i < array.length(); i++) {
                                JSONObject obj = (JSONObject) array.get(i);
                                CommentDetail comment = new CommentDetail();
                                comment.setCommentId(obj.getString("comment_id"));
                                comment.setDisplayName(obj.getString("display_name"));
                                // rating arrives as text and is parsed to an int, so "4" becomes
                                // 4.
                                comment.setRating(Integer.parseInt(obj.getString("rating")));
                                comment.setModifiedDate(obj.getString("modified_date"));
                                comment.setComment(obj.getString("comment"));
                                comment.setProfileImageUrl(obj.getString("image_profile_url"));
                                comment.setSubscriptionActive(obj.getBoolean("subscription_active"));
                                list.add(comment);
                            }

                            int totalPages = response.getInt("totalPages");
                            results.put("comments",list);
                            results.put("totalPages",totalPages);

                            listener.onResult(results);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(JSONArray object, APIMessage message) {

                    }

                    @Override
                    public void onError(APIError error) {
                        listener.onError(error);
                    }
                });
    }

    /**
     * Loads one page of a physical product's reviews into the same map shape as getCommentReview.
     */
    public void getCommentPhysicalProductReviews(int physicalProductId, int pageNumber, final APIManagerListener listener) {
        String url;
        // Both branches build the same path, for example review/7/2 for product 7, page 2.
        if (pageNumber == 1) {
            url = Setting.getPhysicalStoreAPIURL()+ "review/" + physicalProductId + "/" + pageNumber;
        } else {
            url = Setting.getPhysicalStoreAPIURL()+ String.format("review/%s/%s", physicalProductId, pageNumber);
        }

        HashMap<String, String> param = new HashMap<>(0);
        HashMap<String, String> headers = new HashMap<>(0);
        Map<String, Object> extraOptions = new HashMap<>(0);
        extraOptions.put("context",mContext);

        setTokenHeader(headers);

        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                url, 0, param, headers, null, extraOptions,
                new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        try {
                            Map<String,Object> results = new HashMap<>(0);
                            JSONArray array = response.getJSONArray("comments");
                            List<CommentDetail> list = new ArrayList<CommentDetail>();
                            int i =  0;
                            for (; i < array.length(); i++) {
                                JSONObject obj = (JSONObject) array.get(i);
                                CommentDetail comment = new CommentDetail();
                                comment.setDisplayName(obj.getString("display_name"));
                                comment.setRating(Integer.parseInt(obj.getString("rating")));
                                comment.setModifiedDate(obj.getString("modified_date"));
                                comment.setComment(obj.getString("comment"));
                                // The image key here is image_profile, not image_profile_url as in
                                // pack comments.
                                comment.setProfileImageUrl(obj.getString("image_profile"));
                                list.add(comment);
                            }

                            // The reply calls this total_pages, but it is passed on as totalPages
                            // to match getCommentReview.
                            int totalPages = response.getInt("total_pages");
                            results.put("comments",list);
                            results.put("totalPages",totalPages);

                            listener.onResult(results);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(APIError error) {
                        listener.onError(error);
                    }

                    @Override
                    public void onResponse(JSONArray object, APIMessage message) {}
                });
    }

    /**
     * Validates a consumable purchase of a pack using the payment reference from
     * consumablePrePurchase. The reply is an array of ids compared directly with packInappId, with
     * no id conversion. A match adds the pack to the profile's purchased list.
     */
    public void validateConsumablePackPurchased(final String packInappId, String consumableProductId, String referenceCode, String transactionDetail, final APIManagerListener apiManagerListener) {
        String apiURL = Setting.getStoreAPIURL() + "consumable/validatePurchased";

        Map<String, String> parameter = new HashMap<String, String>(0);
        HashMap<String, String> headers = new HashMap<String, String>(0);
        parameter.put("sandbox", "production");
        parameter.put("platformName", "android");
        parameter.put("appBundleId", "com.example.app");
        parameter.put("androidPurchasesDetails", transactionDetail);
        parameter.put("packInappId", packInappId);
        parameter.put("consumableProductInappId", consumableProductId);
        parameter.put("paymentReferenceNumber", referenceCode);

        Map appInfo = new HashMap(0);
        appInfo.put("context", mContext);

        setTokenHeader(headers);
        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
            apiURL, Request.Method.POST, parameter, headers, null, appInfo, new APIServices.APIListener() {

                @Override
                public void onResponse(JSONObject response, APIMessage message) {
                    // no callback
                }

                @Override
                public void onResponse(JSONArray response, APIMessage message) {
                    try {
                        Map result = new HashMap(0);
                        boolean isPackPurchased = false;
                        for (int i = 0; i < response.length(); i++) {
                            String productId = (String)response.get(i);
                            if (productId.equals(packInappId)) {
                                isPackPurchased = true;
                                break;
                            }
                        }

                        if (isPackPurchased) {
                            // record the purchased pack in the user profile
                            UserProfile userProfile = Setting.getUserProfile();
                            List<String> packInAppIdList = userProfile.getPurchasedPackList();
                            if (!packInAppIdList.contains(packInappId)) {
                                packInAppIdList.add(packInappId);
                                userProfile.setPurchasedPackList(packInAppIdList);
                                Setting.setUserProfile(userProfile);
                            }
                        }
                        result.put("purchaseResult", isPackPurchased);
                        apiManagerListener.onResult(result);
                    } catch (JSONException e) {
                        APIError error = new APIError("Error", e.getLocalizedMessage(), mContext.getString(R.string.button_title_ok));
                        apiManagerListener.onError(error);
                    }
                }

                @Override
                public void onError(APIError error) {
                    apiManagerListener.onError(error);
                }

        });
    }

    /**
     * Validates a subscription for a user who is not logged in. No token and no extras are sent.
     * The reply becomes a SubscriptionDetail that is saved as the guest subscription and passed to
     * the listener.
     */
    public void validateSubscriptionNotLogin(String purchaseResponse, final APIManagerListener apiManagerListener) {
        final String apiURL = Setting.getStoreAPIURL() + "validatePurchaseNotLoginAndroid";

        Map<String, String> parameter = new HashMap<String, String>(0);
        HashMap<String, String> headers = new HashMap<String, String>(0);
        parameter.put("purchasesDetails", purchaseResponse);

        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                apiURL, Request.Method.POST, parameter, headers, null, null, new APIServices.APIListener() {

                    @Override
                    public void onResponse(JSONArray response, APIMessage message) {
                        // no callback
                    }

                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        SubscriptionDetail subscriptionDetail = new SubscriptionDetail();
                        subscriptionDetail.getDetail(response);
                        setGuestSubscriptionDetail(subscriptionDetail);
                        apiManagerListener.onResult(subscriptionDetail);
                    }

                    @Override
                    public void onError(APIError error) {
                        apiManagerListener.onError(error);
                    }

                });
    }

    /**
     * Validates the stored subscription receipt. The listener gets a map with
     * isSubscriptionActive, isCanSubscribe (true unless the reply says otherwise), optionally
     * canSubscribeMessage and activeProductId, and isStatusChanged. The profile's subscription
     * detail is replaced in either case.
     */
    public void validateSubscription(String purchaseResponse, final APIManagerListener apiManagerListener) {
        String apiURL = Setting.getStoreAPIURL() + "validateReceipt";

        Map<String, String> parameter = new HashMap<String, String>(0);
        HashMap<String, String> headers = new HashMap<String, String>(0);
        parameter.put("sandbox", "production");
        parameter.put("platformName", "android");
        parameter.put("shouldValidateReceipt", "1");
        parameter.put("appBundleId", "com.example.app");
        parameter.put("androidPurchasesDetails", purchaseResponse);

        Map appInfo = new HashMap(0);
        appInfo.put("context", mContext);
        setTokenHeader(headers);
        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                apiURL, Request.Method.POST, parameter, headers, null, appInfo, new APIServices.APIListener() {

                    @Override
                    public void onResponse(JSONArray response, APIMessage message) {
                        // no callback
                    }

                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        try {
                            Map result = new HashMap(0);
                            boolean isActive = response.getBoolean("subscription_active");
                            result.put("isSubscriptionActive", isActive);
                            boolean canSubscribe = true;
                            if (response.has("can_subscribe")) {
                                canSubscribe = response.getBoolean("can_subscribe");
                            }
                            result.put("isCanSubscribe", canSubscribe);
                            if (response.has("can_subscribe_message")) {
                                result.put("canSubscribeMessage", response.getString("can_subscribe_message"));
                            }

                            UserProfile userProfile = Setting.getUserProfile();
                            // An active subscription takes its detail and its change flag from
                            // getSubscriptionDetail.
                            if (isActive) {
                                if (response.has("product_id")) {
                                    result.put("activeProductId", response.getString("product_id"));
                                }

                                Map subsResults = getSubscriptionDetail(response);
                                boolean isStatusChanged = (boolean)subsResults.get("isStatusChanged");
                                result.put("isStatusChanged", isStatusChanged);
                                SubscriptionDetail subscriptionDetail = (SubscriptionDetail)subsResults.get("subscription");
                                userProfile.setSubscriptionDetail(subscriptionDetail);
                            } else {
                                // When inactive, the status counts as changed only if the profile
                                // had an active subscription. A fresh inactive detail with its
                                // trial flag set then replaces the old one.
                                if (userProfile.isUserSubscriptionActive()) {
                                   result.put("isStatusChanged", true);
                                } else {
                                    result.put("isStatusChanged", false);
                                }
                                SubscriptionDetail subscriptionDetail = new SubscriptionDetail();
                                subscriptionDetail.setSubscriptionActive(false);
                                subscriptionDetail.setIsTrialPeriod(true);
                                userProfile.setSubscriptionDetail(subscriptionDetail);
                            }
                            // Assumes a stored profile.
                            Setting.setUserProfile(userProfile);
                            apiManagerListener.onResult(result);
                        } catch (JSONException e) {
                            APIError error = new APIError("Error", e.getLocalizedMessage(), mContext.getString(R.string.button_title_ok));
                            apiManagerListener.onError(error);
                        }
                    }

                    @Override
                    public void onError(APIError error) {
                        apiManagerListener.onError(error);
                    }

                });
    }

    /**
     * Builds a SubscriptionDetail from JSON and reports whether its active state differs from the
     * profile's. Without a profile, an active subscription counts as changed and an inactive one
     * does not. Returns a map with subscription and isStatusChanged.
     */
    public Map getSubscriptionDetail(JSONObject jsonObject) {
        SubscriptionDetail subscriptionDetail = new SubscriptionDetail();
        subscriptionDetail.getDetail(jsonObject);
        boolean isStatusChanged;
        Map result = new HashMap(0);
        UserProfile userProfile = Setting.getUserProfile();
        if (userProfile != null) {
            isStatusChanged = userProfile.isUserSubscriptionActive() != subscriptionDetail.isSubscriptionActive();
        } else {
            isStatusChanged = subscriptionDetail.isSubscriptionActive();
        }
        result.put("subscription", subscriptionDetail);
        result.put("isStatusChanged", isStatusChanged);
        return result;
    }

    /**
     * Exchanges the current token for new tokens, sending device fields. It then stores them, sets
     * login type 1 and ends guest mode, as after an email login.
     */
    public void generateMigrateToken(final APIManagerListener apiManagerListener) {
        HashMap<String, String> headers = new HashMap<String, String>(0);
        Map<String, String> parameter = new HashMap<String, String>(0);
        setTokenHeader(headers);

        boolean isTablet = Utils.isTablet(mContext);
        parameter.put("appBundleId", "com.example.app");
        parameter.put("platformName", "android");
        if (isTablet) {
            parameter.put("deviceType", "tablet");
        } else {
            parameter.put("deviceType", "phone");
        }

        String apiURL = Setting.getStoreAPIURL() + "generateToken";
        Map appInfo = new HashMap(0);
        appInfo.put("context", mContext);
        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                apiURL, Request.Method.POST, parameter, headers, null, appInfo, new APIServices.APIListener() {

                    @Override
                    public void onResponse(JSONArray response, APIMessage message) {
                        // no callback
                    }

                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        try {
                            String token = null;
                            if (response.has("access_token")) {
                                token = response.getString("access_token");
                                Setting.setToken(token);
                            }

                            if (response.has("api_key")) {
                                token = response.getString("api_key");
                                Setting.setLegacyToken(token);
                            }

                            if (response.has("refresh_token")) {
                                token = response.getString("refresh_token");
                                Setting.setRefreshToken(token);
                            }

                            Setting.setLoginType(1);
                            Setting.setGuestLogin(false);
                            removeGuestSubscriptionDetail();
                            apiManagerListener.onResult(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(APIError error) {
                        apiManagerListener.onError(error);
                    }

                });
    }

    /**
     * Adds a pack to the profile's downloaded list when missing, creating the list if the profile
     * has none, and saves the profile.
     */
    private void updateDownloadedPackItem(String packInAppId) {
        UserProfile userProfile = Setting.getUserProfile();
        if (userProfile != null) {
            List<String> packInAppIdList = userProfile.getDownloadedPackInAppIdList();
            if (packInAppIdList == null) {
                packInAppIdList = new ArrayList<>(0);
                packInAppIdList.add(packInAppId);
            } else if (!packInAppIdList.contains(packInAppId)) {
                packInAppIdList.add(packInAppId);
            }
            userProfile.setDownloadedPackInAppIdList(packInAppIdList);
        }
        Setting.setUserProfile(userProfile);
    }

    /**
     * Uses the singleton's context as the BillingProvider, so that context must implement it.
     */
    public boolean isUserOwnPack(String packInAppId) {
        mBillingProvider = (BillingProvider)mContext;
        return isUserOwnPack(mBillingProvider, packInAppId);
    }

    /**
     * True only for a logged-in user who downloaded the pack without having bought or redeemed it.
     */
    public boolean isUserOwnFreePack(String packInAppId) {
        boolean isFreePurchased = false;
        if (Setting.isUserLoggedIn()) {
            if (Setting.getUserProfile().getDownloadedPackInAppIdList() != null) {
                if (Setting.getUserProfile().getDownloadedPackInAppIdList().contains(packInAppId)) {
                    if (Setting.getUserProfile().getPurchasedPackList() == null || !Setting.getUserProfile().getPurchasedPackList().contains(packInAppId)) {
                        if (Setting.getUserProfile().getRedeemPackInAppIdList() == null || !Setting.getUserProfile().getRedeemPackInAppIdList().contains(packInAppId)) {
                            isFreePurchased = true;
                        }
                    }
                }
            }
        }
        return isFreePurchased;
    }

    /**
     * Owned when the billing manager reports the pack purchased, or when a logged-in user's
     * profile has a limited-time record for it whose isPackExpired() returns true.
     */
    public boolean isUserOwnPack(BillingProvider billingProvider, String packInAppId) {
        boolean isLimitedPurchased = false;
        if (Setting.isUserLoggedIn()) {
            FreeDownloadItem item = Setting.getUserProfile().getLimitedTimePack(packInAppId);
            if (item != null) {
                if (item.isPackExpired()) {
                    isLimitedPurchased = true;
                }
            }
        }
        boolean isPackOwn = billingProvider.getBillingManager().isPackPurchased(packInAppId) || isLimitedPurchased;
        return isPackOwn;
    }

    /**
     * Reads local event windows from event_animation_date.json as a list of string maps. Empty
     * content or a parse failure yields an empty list.
     */
    private static List<HashMap<String, String>> loadAnimationEvent(Context context) {
        String animationEvents = Utils.loadContentFromFile(context, "event_animation_date.json");
        List<HashMap<String, String>> localEventAnimation = new ArrayList<>(0);
        List<HashMap<String, String>> eventAnimationList = new ArrayList<>(0);
        Gson gson = new Gson();
        if (!animationEvents.isEmpty()) {
            try {
                ArrayList<String> rawList = gson.fromJson(animationEvents, ArrayList.class);
                Type type = new TypeToken<ArrayList<HashMap<String, String>>>(){}.getType();
                localEventAnimation = new Gson().fromJson(animationEvents, type);
                eventAnimationList = localEventAnimation;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return eventAnimationList;
    }

    /**
     * Fetches the server's event list and keeps the events that the local windows mark as active
     * now, saving them with Setting.setEventInfoList. On failure an empty event is saved instead
     * and the error is passed on.
     */
    public void getEventSchedule(final Context context, final APIManagerListener listener) {
        HashMap<String, String> headers = new HashMap<String, String>(0);
        HashMap<String, String> params = new HashMap<>(0);
        String apiURL = Setting.getStoreAPIURL() + "eventSchedule/2.5.0";
        RequestQueue queue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();

        Map appInfo = new HashMap(0);
        appInfo.put("context", mContext);
        DataServices.callStringApi(queue,
                apiURL, Request.Method.GET, params, headers, null, appInfo, new APIServices.APIListener() {

                    // An array reply goes to the listener unparsed, and no events are saved.
                    @Override
                    public void onResponse(JSONArray response, APIMessage message) {
                        listener.onResult(response);
                    }

                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        List<HashMap<String, String>> currentEvent;
                        List<HashMap<String, String>> events = loadAnimationEvent(mContext);
                        currentEvent = new ArrayList<>();
                        // First pass: keeps the local events whose window contains the current
                        // time.
                        for (int i = 0; i < events.size(); i++) {
                            HashMap<String, String> eventResult = events.get(i);
                            Date date = Calendar.getInstance().getTime();
                            int stYear = Calendar.getInstance().get(Calendar.YEAR);
                            int endYear = Calendar.getInstance().get(Calendar.YEAR);

                            int monthNow = Calendar.getInstance().get(Calendar.MONTH);
                            int start_month = Integer.parseInt(events.get(i).get("start_month"));
                            int end_month = Integer.parseInt(events.get(i).get("end_month"));
                            // For a window that wraps the year, such as start_month 12 and
                            // end_month 1, the end is moved to the next year so it falls after the
                            // start.
                            if (start_month > end_month) {
                                if (monthNow <= 12) {
                                    endYear += 1;
                                } else {
                                    stYear -= 1;
                                }
                            }

                            // Assembled as year-month-day plus time text for Utils.stringToDate.
                            String startDate = stYear + "-" + start_month + "-" + events.get(i).get("start_date") + " " + events.get(i).get("start_time");
                            String endDate = endYear + "-" + end_month + "-" + events.get(i).get("end_date") + " " + events.get(i).get("end_time") ;
                            Date stDate = Utils.stringToDate(startDate, Utils.DEFAULT_SERVER_DATE_FORMAT);
                            Date edDate = Utils.stringToDate(endDate, Utils.DEFAULT_SERVER_DATE_FORMAT);
                            if (date.after(stDate) && date.before(edDate)) {
                                currentEvent.add(eventResult);
                            }
                        }
                        ArrayList<EventInfo> eventList = new ArrayList<>();
                        try {
                            JSONArray data = response.getJSONArray("event");
                            // Second pass: for each server event, finds the matching active local
                            // event by name and rebuilds its dates.
                            for (int i = 0; i < data.length(); i++) {
                                EventInfo eventInfo = new EventInfo();
                                Date stDate = null;
                                Date edDate = null;
                                Date ctDate = null;
                                JSONObject event =  (JSONObject)data.get(i);
                                for(int j = 0; j < currentEvent.size(); j++) {
                                    HashMap<String, String> localEvent = currentEvent.get(j);
                                    int curYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
                                    int pastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
                                    if (localEvent.get("name").equals(event.getString("event_name"))) {
                                        int monthNow = Calendar.getInstance().get(Calendar.MONTH);
                                        Date date = Calendar.getInstance().getTime();
                                        // newyear and snow span the change of year. Outside
                                        // January (month 0) they start this year and end next
                                        // year; in January they started last year and end this
                                        // year.
                                        if (localEvent.get("name").equals("newyear")) {
                                            if (monthNow != 0) {
                                                int curYear1 = Calendar.getInstance().get(Calendar.YEAR);
                                                String startDate = curYear1 + "-" + localEvent.get("start_month") + "-" + localEvent.get("start_date") + " " + localEvent.get("start_time") ;
                                                String endDate = curYear + "-" + localEvent.get("end_month") + "-" + localEvent.get("end_date") + " " + localEvent.get("end_time") ;
                                                // Only newyear has a countdown date.
                                                String countDownDate = curYear + "-" + localEvent.get("countdown_end_month") + "-" + localEvent.get("countdown_end_date") + " " + localEvent.get("countdown_end_time") ;
                                                ctDate = Utils.stringToDate(countDownDate, Utils.DEFAULT_SERVER_DATE_FORMAT);
                                                stDate = Utils.stringToDate(startDate, Utils.DEFAULT_SERVER_DATE_FORMAT);
                                                edDate = Utils.stringToDate(endDate, Utils.DEFAULT_SERVER_DATE_FORMAT);
                                            } else {
                                                String startDate = pastYear + "-" + localEvent.get("start_month") + "-" + localEvent.get("start_date") + " " + localEvent.get("start_time") ;
                                                String endDate = Calendar.getInstance().get(Calendar.YEAR) + "-" + localEvent.get("end_month") + "-" + localEvent.get("end_date") + " " + localEvent.get("end_time") ;
                                                String countDownDate = Calendar.getInstance().get(Calendar.YEAR) + "-" + localEvent.get("countdown_end_month") + "-" + localEvent.get("countdown_end_date") + " " + localEvent.get("countdown_end_time") ;
                                                ctDate = Utils.stringToDate(countDownDate, Utils.DEFAULT_SERVER_DATE_FORMAT);
                                                stDate = Utils.stringToDate(startDate, Utils.DEFAULT_SERVER_DATE_FORMAT);
                                                edDate = Utils.stringToDate(endDate, Utils.DEFAULT_SERVER_DATE_FORMAT);
                                            }
                                        } else if (localEvent.get("name").equals("snow")) {
                                            if (monthNow != 0) {
                                                int curYear1 = Calendar.getInstance().get(Calendar.YEAR);
                                                String startDate = curYear1 + "-" + localEvent.get("start_month") + "-" + localEvent.get("start_date") + " " + localEvent.get("start_time") ;
                                                String endDate = curYear + "-" + localEvent.get("end_month") + "-" + localEvent.get("end_date") + " " + localEvent.get("end_time") ;
                                                stDate = Utils.stringToDate(startDate, Utils.DEFAULT_SERVER_DATE_FORMAT);
                                                edDate = Utils.stringToDate(endDate, Utils.DEFAULT_SERVER_DATE_FORMAT);
                                            } else {
                                                String startDate = pastYear + "-" + localEvent.get("start_month") + "-" + localEvent.get("start_date") + " " + localEvent.get("start_time") ;
                                                String endDate = Calendar.getInstance().get(Calendar.YEAR) + "-" + localEvent.get("end_month") + "-" + localEvent.get("end_date") + " " + localEvent.get("end_time") ;
                                                stDate = Utils.stringToDate(startDate, Utils.DEFAULT_SERVER_DATE_FORMAT);
                                                edDate = Utils.stringToDate(endDate, Utils.DEFAULT_SERVER_DATE_FORMAT);
                                            }
                                        } else {
                                            int curYear1 = Calendar.getInstance().get(Calendar.YEAR);
                                            String startDate = curYear1 + "-" + localEvent.get("start_month") + "-" + localEvent.get("start_date") + " " + localEvent.get("start_time") ;
                                            String endDate = curYear1 + "-" + localEvent.get("end_month") + "-" + localEvent.get("end_date") + " " + localEvent.get("end_time") ;
                                            stDate = Utils.stringToDate(startDate, Utils.DEFAULT_SERVER_DATE_FORMAT);
                                            edDate = Utils.stringToDate(endDate, Utils.DEFAULT_SERVER_DATE_FORMAT);
                                        }
                                        String eventName = event.getString("event_name");
                                        // A countdown date, set only for newyear, adds the event
                                        // without checking the window. Other events are added only
                                        // when the current time lies inside their window.
                                        if (ctDate != null) {
                                            eventInfo.setStartDate(stDate);
                                            eventInfo.setEndDate(edDate);
                                            eventInfo.setCountDownEndDate(ctDate);
                                            eventInfo.setCountDownEnd(event.getString("countdown_end"));
                                            eventInfo.setEventName(event.getString("event_name"));
                                            eventInfo.setStatus(event.getString("event_status"));
                                            eventList.add(eventInfo);
                                            boolean isAnimationShow = true;
                                            AppPreferences pref = AppPreferences.defaultPreferences(context);
                                            // Any added event turns ShowDrawButtonAnimation on;
                                            // nothing here turns it off.
                                            pref.setBoolean("ShowDrawButtonAnimation", isAnimationShow);
                                        } else {
                                            if (date.after(stDate) && date.before(edDate)) {
                                                eventInfo.setStartDate(stDate);
                                                eventInfo.setEndDate(edDate);
                                                eventInfo.setCountDownEnd(event.getString("countdown_end"));
                                                eventInfo.setEventName(event.getString("event_name"));
                                                eventInfo.setStatus(event.getString("event_status"));
                                                eventList.add(eventInfo);
                                                boolean isAnimationShow = true;
                                                AppPreferences pref = AppPreferences.defaultPreferences(context);
                                                pref.setBoolean("ShowDrawButtonAnimation", isAnimationShow);
                                            }
                                        }
                                    }

                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Saved even after a parse error, with whatever had been added before it.
                        Setting.setEventInfoList(eventList);
                        listener.onResult(response);
                    }

                    @Override
                    public void onError(APIError error) {
                        // An empty event with countdown "-" replaces the stored one.
                        EventInfo emptyEventInfo = new EventInfo();
                        emptyEventInfo.setCountDownEnd("-");
                        emptyEventInfo.setEventName("");
                        emptyEventInfo.setStatus("");
                        Setting.setEventInfo(emptyEventInfo);
                        listener.onError(error);
                    }

                });

    }

    /**
     * Loads a pack's footer. The listener gets the pack_footer object, or null when error is true
     * or the key is missing.
     */
    public void getPackFooterInfo(int packId, final Context context, final APIManagerListener listener) {
        String apiURL = Setting.getStoreAPIURL() + "themePackFooter/" + packId;
        APIServices.callStringApi(APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue(),
            apiURL, Request.Method.GET, null, null, null, null, new APIServices.APIListener() {

            @Override
            public void onResponse(JSONArray response, APIMessage message) {
                // no callback
            }

            @Override
            public void onResponse(JSONObject response, APIMessage message) {
                try {
                    boolean isError = response.getBoolean("error");
                    JSONObject temp = null;
                    if (!isError && response.has("pack_footer")) {
                        temp = response.getJSONObject("pack_footer");
                        listener.onResult(temp);
                    } else {
                        listener.onResult(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(APIError error) {
                listener.onError(error);
            }

            });
    }

    /**
     * Reports a comment with a reason code. Either reply shape passes "success".
     */
    public void reportPackComment(String id, int type, final Context context, final APIManagerListener listener) {
        final String apiURL = Setting.getStoreAPIURL() + "reportPackComment";

        Map<String, String> parameter = new HashMap<String, String>(0);
        HashMap<String, String> headers = new HashMap<String, String>(0);
        setTokenHeader(headers);
        parameter.put("commentId", id);
        parameter.put("reasonType", String.valueOf(type));
        Map appInfo = new HashMap(0);
        appInfo.put("context", mContext);

        DataServices.callStringApi(APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue(),
                apiURL, Request.Method.POST, parameter, headers, null, appInfo, new APIServices.APIListener() {

                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        listener.onResult("success");
                    }

                    @Override
                    public void onResponse(JSONArray response, APIMessage message) {
                        listener.onResult("success");
                    }

                    @Override
                    public void onError(APIError error) {
                        listener.onError(error);
                    }

                });
    }

    /**
     * Asks whether the user may review a physical product. The listener gets a map with can_review
     * and comment_detail; comment_detail stays empty unless the reply includes an existing review.
     * Errors are only logged.
     */
    public void canCommentProduct(int productId, final Context context, final APIManagerListener listener) {
        String URL = Setting.getPhysicalStoreAPIURL() + "review/permission";
        Map<String,String> params = new HashMap<>(0);
        HashMap<String, String> legacyTokenHeader = new HashMap<>(0);
        setLegacyTokenHeader(legacyTokenHeader);
        params.put( "product_id", String.valueOf(productId));
        Map<String, Object> extraData = new HashMap<>(0);
        extraData.put("context", mContext);
        DataServices.callStringApi(APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue(), URL, 1, params, legacyTokenHeader, null, extraData, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage callMessage) {
                try {
                    Map<String,Object> data = new HashMap<>(0);
                    CommentDetail commentDetail = new CommentDetail();
                    boolean canReview = response.getBoolean("can_review");

                    // get comment detail
                    if (response.has("review") && response.getJSONObject("review").length() > 0) {
                        // review is read as an object to test it and then reparsed from its text
                        // to read the fields.
                        JSONObject commentDetailObj = new JSONObject(response.getString("review"));
                        commentDetail.setCommentId(commentDetailObj.getString("comment_id"));
                        commentDetail.setComment(commentDetailObj.getString("comment"));
                        commentDetail.setModifiedDate(commentDetailObj.getString("modified_date"));
                        commentDetail.setRating(Integer.parseInt(commentDetailObj.getString("rating")));
                    }

                    // checking comment permission
                    data.put("can_review", canReview);
                    data.put("comment_detail", commentDetail);
                    listener.onResult(data);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONArray response, APIMessage callMessage) {
                Log.d("abcde", "ccccc");
            }

            @Override
            public void onError(APIError apiError) {
                Log.d("abcde", "ccccc");
            }
        });
    }

    /**
     * Same check for a theme pack, using the access token and app fields. Errors reach the
     * listener.
     */
    public void canCommentPack(String packInAppItem, final Context context, final APIManagerListener listener) {
        String URL = Setting.getStoreAPIURL() + "canComment";
        Map<String,String> params = new HashMap<>(0);
        HashMap<String, String> tokenHeader = new HashMap<>(0);
        setTokenHeader(tokenHeader);
        params.put( "packInappId", packInAppItem);
        params.put("platformName", "android");
        params.put("appBundleId", "com.veldaro.pastelkeyboardfree");
        Map<String, Object> extraData = new HashMap<>(0);
        extraData.put("context", mContext);
        DataServices.callStringApi(APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue(), URL, 1, params, tokenHeader, null, extraData, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage callMessage) {
                try {
                    Map<String,Object> data = new HashMap<>(0);
                    CommentDetail commentDetail = new CommentDetail();
                    boolean canReview = response.getBoolean("can_review");

                    // get comment detail
                    if (response.has("review") && response.getJSONObject("review").length() > 0) {
                        JSONObject commentDetailObj = new JSONObject(response.getString("review"));
                        commentDetail.setCommentId(commentDetailObj.getString("comment_id"));
                        commentDetail.setComment(commentDetailObj.getString("comment"));
                        commentDetail.setModifiedDate(commentDetailObj.getString("modified_date"));
                        commentDetail.setRating(Integer.parseInt(commentDetailObj.getString("rating")));
                    }

                    // checking comment permission
                    data.put("can_review", canReview);
                    data.put("comment_detail", commentDetail);
                    listener.onResult(data);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONArray response, APIMessage callMessage) {
                Log.d("abcde", "ccccc");
            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);
            }
        });
    }

    /**
     * Syncs web-store transactions by reference number. The listener gets a list of maps with
     * product_name and product_id. Despite the names, params holds the headers and subParams the
     * body.
     */
    public void webStoreRedeem(String referenceCode, final APIManagerListener listener) {
        HashMap<String, String> params = new HashMap<>(0);
        Map<String, String> subParams = new HashMap<>(0);
        setTokenHeader(params);
        subParams.put("referenceNumber", referenceCode);
        subParams.put("appBundleId", "com.veldaro.pastelkeyboardfree");
        subParams.put("platformName", "android");
        String URL = Setting.getStoreAPIURL() + "ais/syncDcbAvailableTransactionByReferenceNumber";
        APIServices.callStringApi(APIRequestSingleton.getInstance(mContext).getRequestQueue(), URL, 1, subParams, params, null, null, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONArray response, APIMessage callMessage) {
                try {
                    List<HashMap> data = new ArrayList<HashMap>(0);
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject packObject = (JSONObject) response.get(i);
                        HashMap<String, String> item = new HashMap<>(0);
                        item.put("product_name", packObject.getString("product_name"));
                        item.put("product_id", packObject.getString("product_id"));
                        data.add(item);
                    }
                    listener.onResult(data);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONObject response, APIMessage callMessage) {
            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);
            }
        });
    }

    /**
     * Registers a consumable purchase before payment. The listener gets the
     * payment_reference_number text, or null when the reply lacks it.
     */
    public void consumablePrePurchase(String packProductId, String productId, double paymentAmound, String currency, final APIManagerListener listener) {
        Map<String,String> params = new HashMap<>(0);
        HashMap<String, String> tokenHeader = new HashMap<>(0);
        setTokenHeader(tokenHeader);
        params.put( "packInappId", packProductId);
        params.put("platformName", "android");
        params.put("appBundleId", "com.veldaro.pastelkeyboardfree");
        params.put( "consumableProductInappId", productId);
        // The amount is sent as Java's text for a double, so 35 goes out as 35.0.
        params.put("price", String.valueOf(paymentAmound));
        params.put("currency", currency);
        String URL = Setting.getStoreAPIURL() + "consumable/prePurchased";
        APIServices.callStringApi(APIRequestSingleton.getInstance(mContext).getRequestQueue(), URL, 1, params, tokenHeader, null, null, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage callMessage) {
                try {
                    String referenceCode = response.getString("payment_reference_number");
                    listener.onResult(referenceCode);
                } catch (JSONException e) {
                    listener.onResult(null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONArray response, APIMessage callMessage) {
            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);
            }
        });
    }

    /**
     * Reports a consumable payment's outcome. status ends the path, for example
     * updatePaymentStatus/fail.
     */
    public void consumableUpdatePurchaseStatus(String status, String referenceCode, final APIManagerListener listener) {
        Map<String,String> params = new HashMap<>(0);
        HashMap<String, String> tokenHeader = new HashMap<>(0);
        setTokenHeader(tokenHeader);
        params.put( "paymentReferenceNumber", referenceCode);
        String URL = Setting.getStoreAPIURL() + "consumable/updatePaymentStatus/" + status;
        APIServices.callStringApi(APIRequestSingleton.getInstance(mContext).getRequestQueue(), URL, 1, params, tokenHeader, null, null, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage callMessage) {
                listener.onResult(null);
            }

            @Override
            public void onResponse(JSONArray response, APIMessage callMessage) {
                listener.onResult(null);
            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);
            }
        });
    }

    /**
     * POSTs a subscription cancellation to ais/dcb/subscription/cancel. A non-null object reply
     * goes to the listener as text.
     */
    public void cancelAISSubscription(final APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + "/ais/dcb/subscription/cancel";
        HashMap<String, String> params = new HashMap<>(0);
        HashMap<String, String> tokenHeader = new HashMap<>(0);
        setTokenHeader(tokenHeader);
        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(), url, 1, params, tokenHeader, null, null, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage callMessage) {
                if (response != null) {
                    String result = response.toString();
                    listener.onResult(result);
                } else {
                    // A null object becomes an APIError carrying the message's description.
                    APIError apiError = new APIError("Error", callMessage.getMessageDescription(), mContext.getString(R.string.button_title_ok));
                    listener.onError(apiError);
                }
            }

            @Override
            public void onResponse(JSONArray response, APIMessage callMessage) {
            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);
            }
        });
    }

    /**
     * Reads the cancellation state. The listener gets the cancel flag as a Boolean.
     */
    public void getCancelAISSubscriptionStatus(final APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + "/ais/dcb/subscription/cancel/status";
        HashMap<String, String> params = new HashMap<>(0);
        HashMap<String, String> tokenHeader = new HashMap<>(0);
        setTokenHeader(tokenHeader);
        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(), url, 0, params, tokenHeader, null, null, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage callMessage) {
                try {
                    boolean isCancel = response.getBoolean("cancel");
                    listener.onResult(isCancel);
                } catch (JSONException e) {
                    APIError apiError = new APIError("Error", e.getLocalizedMessage(), mContext.getString(R.string.button_title_ok));
                    listener.onError(apiError);
                }
            }

            @Override
            public void onResponse(JSONArray response, APIMessage callMessage) {
            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);
            }
        });
    }

    /**
     * Logged-in users get their profile's detail only while it is active, and null otherwise.
     * Guests get the stored guest detail whether or not it is active.
     */
    public static SubscriptionDetail getUserSubscriptionDetail() {
        if (Setting.isUserLoggedIn()) {
            if (Setting.getUserProfile().isUserSubscriptionActive()) {
                return Setting.getUserProfile().getSubscriptionDetail();
            } else {
                return null;
            }
        } else {
            return getGuestSubscriptionDetail();
        }
    }

    /**
     * Logged-in users follow the profile. Guests count as subscribed only when a stored guest
     * detail is active.
     */
    public static boolean isUserSubscriptionActive() {
        if (Setting.isUserLoggedIn()) {
            if (Setting.getUserProfile().isUserSubscriptionActive()) {
                return true;
            } else {
                return false;
            }
        } else {
            SubscriptionDetail guestSubscriptionDetail = getGuestSubscriptionDetail();
            if (guestSubscriptionDetail != null) {
                return guestSubscriptionDetail.isSubscriptionActive() ? true : false;
            }
        }
        return false;
    }

    /**
     * True only for an active subscription, logged in or guest, whose product id ends in
     * .subscription9 or .subscription10.
     */
    public static boolean isUserSubscriptionCrafterUnlimitedActive() {
        String productId;
        if (Setting.isUserLoggedIn()) {
            if (Setting.getUserProfile().isUserSubscriptionActive()) {
                productId = Setting.getUserProfile().getSubscriptionDetail().getSubscriptionProductId();
                if  (productId.endsWith(".subscription10") || productId.endsWith(".subscription9")) {
                    return true;
                }
            }
        } else {
            SubscriptionDetail guestSubscriptionDetail = getGuestSubscriptionDetail();
            if (guestSubscriptionDetail != null && guestSubscriptionDetail.isSubscriptionActive()) {
                productId = guestSubscriptionDetail.getSubscriptionProductId();
                if  (productId.endsWith(".subscription10") || productId.endsWith(".subscription9")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs mInstance. The detail is stored in the secure preferences under
     * GuestSubscriptionDetail.
     */
    private static void setGuestSubscriptionDetail(SubscriptionDetail subscriptionDetail) {
        AppSecureSharePref.getInstance(mInstance.mContext).setObject("GuestSubscriptionDetail", subscriptionDetail, SubscriptionDetail.class);
    }

    /**
     * Null when no instance exists yet or nothing is stored.
     */
    private static SubscriptionDetail getGuestSubscriptionDetail() {
        if (mInstance != null) {
            if (AppSecureSharePref.getInstance(mInstance.mContext).containItem("GuestSubscriptionDetail")) {
                return (SubscriptionDetail) AppSecureSharePref.getInstance(mInstance.mContext).getObject("GuestSubscriptionDetail", SubscriptionDetail.class);
            }
        }
        return null;
    }

    /**
     * Called on each successful login, registration and token exchange in this class.
     */
    private static void removeGuestSubscriptionDetail() {
        AppSecureSharePref.getInstance(mInstance.mContext).removeItem("GuestSubscriptionDetail");
    }

    /**
     * Returns an ownership code for a pack: 2 when a logged-in user's limited-time record for it
     * reports expired, 3 for the starter pack when Helper.haveStartPack is true, 0 when it is
     * neither purchased, downloaded nor redeemed, and 1 otherwise. For example, a downloaded pack
     * without an expired record gives 1, and so does the starter pack without haveStartPack.
     */
    public static int isUserOwnPack(KeyboardPack pack) {
        boolean isPackPurchased = BillingManager.getInstance().isPackPurchased(pack.getPackInappId());
        boolean isUserOwnPack = false;
        boolean isPackExpired = false;
        boolean isRedeemPack = false;
        int status = 1;
        boolean isLogin = Setting.isUserLoggedIn();
        if (isLogin) {
            UserProfile profile = Setting.getUserProfile();
            // User download pack
            List<String> downloadPack =  profile.getDownloadedPackInAppIdList();
            if (downloadPack != null) {
                if (downloadPack.contains(pack.getPackInappId())) {
                    isUserOwnPack = true;
                }
            }

            // User redeem pack
            List<String> redeemPack =  profile.getRedeemPackInAppIdList();
            if (redeemPack != null) {
                if (redeemPack.contains(pack.getPackInappId())) {
                    isRedeemPack = true;
                }
            }

            // Limited time pack
            FreeDownloadItem recommendPack = profile.getLimitedTimePack(pack.getPackInappId());
            if (recommendPack != null) {
                if (recommendPack.isPackExpired()) {
                    isPackExpired = true;
                }
            }
        }

        if (isPackExpired) {
            status = 2;
        } else if (pack.getPackInappId().equals(Helper.PACK_STARTER_PRODUCT_ID)) {
            if (Helper.haveStartPack(mInstance.mContext)) {
                status = 3;
            }
        } else if (!isPackPurchased && !isUserOwnPack && !isRedeemPack) {
            status = 0;
        }

        return status;
    }

    /**
     * True for a user with no active subscription who has a recorded last-active subscription
     * date.
     */
    public boolean canOfferPromoOffer() {
        String currentTime = AppSecureSharePref.getInstance(mContext).getItem("LastSubscriptionActiveDateKey");
        return !isUserSubscriptionActive() && currentTime != null;
    }

    /**
     * Chooses the promo offer to show. It returns the first offer item, with its token set to the
     * promo1 price's token, when promo offers are allowed, a promo1 price exists and the current
     * time lies inside the main or bubble window of the offer's condition. Otherwise it returns
     * null.
     */
    public OfferItemDetail getActivePromoOffer(ArrayList<OfferItemDetail> offerItemList, HashMap productDetails) {
        Map<String,Object> productPriceDetail = null;
        boolean isPromoPriceExist = false;
        if (productDetails != null) {
            productPriceDetail = (Map<String, Object>) productDetails.get("price_details");
            isPromoPriceExist = productPriceDetail.containsKey("promo1");
        }
        // Without product details or a promo1 price, nothing is offered.
        if (canOfferPromoOffer() && offerItemList != null && offerItemList.size() > 0 && isPromoPriceExist) {
            boolean isActivePromoOffer = false;
            HashMap promoItem = (HashMap) productPriceDetail.get("promo1");
            String promoOfferToken = (String) promoItem.get("offer_token");
            OfferItemDetail offerItem = offerItemList.get(0);
            PromoOfferCondition condition = getPromoOfferConditionWithPromoOfferId(offerItem.getOfferId());
            Date currentDate = new Date();
            if (condition != null) {
                // When a bubble window is set, either window counts; otherwise only the main
                // window does.
                if (condition.getBubbleOfferStartDate() != null && condition.getBubbleOfferEndDate() != null) {
                    if ((currentDate.after(condition.getMainOfferStartDate()) && currentDate.before(condition.getMainOfferEndDate())) ||
                            (currentDate.after(condition.getBubbleOfferStartDate()) && currentDate.before(condition.getBubbleOfferEndDate()))) {
                        // promo price
                        offerItem.setOfferToken(promoOfferToken);
                        isActivePromoOffer = true;
                    }
                } else {
                    if (currentDate.after(condition.getMainOfferStartDate()) && currentDate.before(condition.getMainOfferEndDate())) {
                        // promo price
                        offerItem.setOfferToken(promoOfferToken);
                        isActivePromoOffer = true;
                    }
                }
            }
            if (isPromoPriceExist && isActivePromoOffer) {
                return offerItem;
            } else {
                return  null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the timing for a promo offer, creating and saving it on first use. The main window
     * starts 30 days after the last-active subscription date and lasts 90 days, so a last-active
     * date of day 0 gives a window from day 30 to day 120.
     */
    public PromoOfferCondition getPromoOfferConditionWithPromoOfferId(String promoOfferId) {
        String lastSubScriptionActiveTime = AppSecureSharePref.getInstance(mContext).getItem("LastSubscriptionActiveDateKey");
        // A missing or non-positive last-active date means no offer.
        if (lastSubScriptionActiveTime == null || Long.valueOf(lastSubScriptionActiveTime) <= 0) {
            return null;
        }
        HashMap<String, String> promoOfferMap = (HashMap<String, String>) AppSecureSharePref.getInstance(mContext).getMap("PromoOfferConditionKey");
        if (promoOfferMap == null) {
            Date lastSubscriptionActiveDate = new Date(Long.valueOf(lastSubScriptionActiveTime));
            Calendar mainOfferStartDateCalendar = Calendar.getInstance();
            mainOfferStartDateCalendar.setTime(lastSubscriptionActiveDate);
            mainOfferStartDateCalendar.add(Calendar.DAY_OF_MONTH, 30);

            Date mainOfferStartDate = mainOfferStartDateCalendar.getTime();
            Calendar mainOfferEndDateCalendar = Calendar.getInstance();
            mainOfferEndDateCalendar.setTime(mainOfferStartDate);
            mainOfferEndDateCalendar.add(Calendar.DAY_OF_MONTH, 90);
            Date mainOfferEndDate = mainOfferEndDateCalendar.getTime();

            // checking current date. It should not be greater than promo offer end
            Date currentDate = new Date();
            // Once past the end, and only when KeyIsExtendPromoOfferPeriod is set, the window
            // restarts today for another 90 days.
            if (currentDate.after(mainOfferEndDate)) {
                if (AppPreferences.defaultPreferences(mContext).getBoolean("KeyIsExtendPromoOfferPeriod") == true) {
                    mainOfferStartDate = currentDate;
                    mainOfferEndDateCalendar = Calendar.getInstance();
                    mainOfferEndDateCalendar.setTime(currentDate);
                    mainOfferEndDateCalendar.add(Calendar.DAY_OF_MONTH, 90);
                    mainOfferEndDate = mainOfferEndDateCalendar.getTime();
                }
            }
            // The extend flag is used once: it is cleared whether or not it applied.
            AppPreferences.defaultPreferences(mContext).setBoolean("KeyIsExtendPromoOfferPeriod", false);

            PromoOfferCondition condition = new PromoOfferCondition();
            condition.setMainOfferStartDate(mainOfferStartDate);
            condition.setMainOfferEndDate(mainOfferEndDate);
            condition.setOfferId(promoOfferId);


            // The stored map is replaced with this single entry.
            HashMap<String, String> map = new HashMap<>(0);
            map.put(promoOfferId, Utils.serializeObject(condition));
            AppSecureSharePref.getInstance(mContext).setMap("PromoOfferConditionKey", map);
            return condition;
        } else {
            // Once a map exists, the stored condition for this id is returned without being
            // recalculated.
            PromoOfferCondition condition = (PromoOfferCondition) Utils.deserializeObject(promoOfferMap.get(promoOfferId), PromoOfferCondition.class);
            return condition;
        }
    }

    /**
     * Starts the one-day bubble offer at most once per stored activation flag, and only within 30
     * days after the last-active subscription date. With a last-active date of day 0, a check on
     * day 10 activates it and a check on day 31 does not.
     */
    public boolean shouldActivateBubblePromoOffer() {
        String lastBubbleActiveTime = AppSecureSharePref.getInstance(mContext).getItem("ActivatedBubblePromoOfferKey");
        if (canOfferPromoOffer() && lastBubbleActiveTime == null) {
            long lastSubscriptionActiveTime =  Long.valueOf(AppSecureSharePref.getInstance(mContext).getItem("LastSubscriptionActiveDateKey"));
            Date currentDate = new Date();
            Date date = new Date(lastSubscriptionActiveTime);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DAY_OF_MONTH, 30);

            Date finalDate = c.getTime();
            if (currentDate.after(date) && (currentDate.before(finalDate))) {
                activateBubblePromoOffer();
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Stores a bubble window from now to one day later and moves the main window to start 30 days
     * after the bubble ends and last 90 days, for example bubble days 0 to 1 and main days 31 to
     * 121. Without a stored map it builds the condition for the first cached promo offer; with
     * one, it reuses the map's first entry.
     */
    public void activateBubblePromoOffer() {
        HashMap<String, String> promoOfferMap = (HashMap<String, String>) AppSecureSharePref.getInstance(mContext).getMap("PromoOfferConditionKey");
        PromoOfferCondition condition = null;
        String promoOfferId = null;
        if (promoOfferMap == null) {
            OfferItemDetail firstPromoOfferItem = getFirstPromoOfferItem();
            if (firstPromoOfferItem != null) {
                promoOfferMap = new HashMap<>(0);
                promoOfferId = firstPromoOfferItem.getOfferId();
                condition = getPromoOfferConditionWithPromoOfferId(promoOfferId);
            }
        } else {
            List<String> keyList = new ArrayList<>(promoOfferMap.keySet());
            promoOfferId = keyList.get(0);
            condition = (PromoOfferCondition) Utils.deserializeObject(promoOfferMap.get(promoOfferId), PromoOfferCondition.class);
        }
        if (condition != null) {
            Date currentDate = new Date();

            // bubble offer lasts until next 1 day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            Date bubbleEndDate = calendar.getTime();

            // calculating main offer time
            Calendar mainOfferStartDate = Calendar.getInstance();
            mainOfferStartDate.setTime(bubbleEndDate);
            mainOfferStartDate.add(Calendar.DAY_OF_MONTH, 30);
            Calendar mainOfferEndDate = Calendar.getInstance();
            mainOfferEndDate.setTime(mainOfferStartDate.getTime());
            mainOfferEndDate.add(Calendar.DAY_OF_MONTH, 90);

            // set promo offer.
            Date bubbleStartDate = currentDate;
            bubbleEndDate = calendar.getTime();
            Date mainStartDate = mainOfferStartDate.getTime();
            Date mainEndDate = mainOfferEndDate.getTime();
            condition.setBubbleOfferStartDate(bubbleStartDate);
            condition.setBubbleOfferEndDate(bubbleEndDate);
            condition.setMainOfferStartDate(mainStartDate);
            condition.setMainOfferEndDate(mainEndDate);
            condition.setOfferId(promoOfferId);

            promoOfferMap.put(promoOfferId, Utils.serializeObject(condition));
            AppSecureSharePref.getInstance(mContext).setMap("PromoOfferConditionKey", promoOfferMap);
            // Marks the bubble as used, so shouldActivateBubblePromoOffer returns false
            // afterwards.
            AppSecureSharePref.getInstance(mContext).setItem("ActivatedBubblePromoOfferKey", "true");
        }
    }

    /**
     * Searches the cached offer-screen items for the first item of type 5 or 6 that has promo
     * offers and returns that item's first offer. Returns null when there is none.
     */
    public OfferItemDetail getFirstPromoOfferItem() {
        Type type = new TypeToken<List<InAppPreviewItem>>() {}.getType();
        List<InAppPreviewItem> list = (List<InAppPreviewItem>) AppPreferences.defaultPreferences(mContext).getObject("KeyInAppPreviewItemsCache", type);
        if (list != null) {
            for (InAppPreviewItem item : list) {
                if (item.getItemType() == 5 || item.getItemType() == 6) {
                    if (item.getPromoOfferItems() != null && item.getPromoOfferItems().size() > 0) {
                        return (OfferItemDetail) item.getPromoOfferItems().get(0);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stores the last-active subscription date in milliseconds. A date later than the stored one
     * clears the promo conditions, so their windows are recomputed from the new date. The first
     * stored date clears nothing.
     */
    public void updateLastSubscriptionActiveDate(long dateInLong) {
        String lastSubscriptionActiveTime = AppSecureSharePref.getInstance(mContext).getItem("LastSubscriptionActiveDateKey");
        if (lastSubscriptionActiveTime != null) {
            if (dateInLong > Long.valueOf(lastSubscriptionActiveTime)) {
                clearPromoOfferCondition();
            }
        }
        AppSecureSharePref.getInstance(mContext).setItem("LastSubscriptionActiveDateKey", String.valueOf(dateInLong));
    }

    /**
     * Forgets the date together with the promo state, after which canOfferPromoOffer returns
     * false.
     */
    public void removeLastSubscriptionActiveDate() {
        AppSecureSharePref.getInstance(mContext).removeItem("LastSubscriptionActiveDateKey");
        clearPromoOfferCondition();
    }

    /**
     * Removes the saved conditions and the bubble flag together.
     */
    public void clearPromoOfferCondition() {
        AppSecureSharePref.getInstance(mContext).removeItem("PromoOfferConditionKey");
        AppSecureSharePref.getInstance(mContext).removeItem("ActivatedBubblePromoOfferKey");
    }

    public String getMasterKey() {
        return "MASTER_KEY_PLACEHOLDER";
    }

    public PhysicalProductItem getProductPackDetailWithPackId(int packId) {
        return null;
    }

    /**
     * Applies a profileWithReceipt reply off the main thread. doInBackground parses it into the
     * stored UserProfile and returns it, or null on any error. onPostExecute then runs the UI
     * follow-up and the callbacks on the main thread.
     */
    public class UpdateProfileAsync extends AsyncTask<JSONObject, Void, UserProfile> {

        /**
         * Context for resources, dialogs and preferences; it shadows the outer class's mContext.
         */
        Context mContext;
        APIManagerListener mCallback;
        UpdateProfileAsyncListener updateProfileCallback;
        /**
         * Redeem dialog state, filled in the background and used after execution.
         */
        boolean shouldShowRedeemDialog;
        String redeemDialogTitle;
        String redeemDialogMessage;
        String mKeyword;
        /**
         * Set from getSubscriptionDetail's change flag when the reply contains a subscription.
         */
        boolean isSubscriptionStatusChange;

        public UpdateProfileAsync(Context context, APIManagerListener callback) {
            this.mContext = context;
            this.mCallback = callback;
        }

        public UpdateProfileAsync(Context context, APIManagerListener callback, UpdateProfileAsyncListener updateProfileAsyncListener) {
            this.mContext = context;
            this.mCallback = callback;
            this.updateProfileCallback = updateProfileAsyncListener;
        }

        @Override
        protected UserProfile doInBackground(JSONObject... jsonObjects) {
            String email;
            String profileImageURL;
            String displayName;
            String biography;
            String profileName;
            Boolean isFacebookLinked;
            shouldShowRedeemDialog = false;
            getMasterKey();


            // check json data from server
            JSONObject data = jsonObjects[0];
            try {


                // email is required; without it the whole update is skipped.
                email = data.getString("email");
                // Each optional field is null when the key is missing or holds JSON null.
                biography = data.has("biography") ? data.isNull("biography") ? null : data.getString("biography") : null;
                String imageProfileEncoded = data.has("image_profile") ? data.isNull("image_profile") ? null : data.getString("image_profile") : null;
                profileImageURL  = data.has("image_profile_url") ? data.isNull("image_profile_url") ? null : data.getString("image_profile_url") : null;

                profileName = data.has("name") ? data.isNull("name") ? null : data.getString("name") : null;
                displayName  = data.has("display_name") ? data.isNull("display_name") ? null : data.getString("display_name") :  null;
                String modifiedDate = null;
                if (data.has("modified_date")) {
                    modifiedDate = data.getString("modified_date");
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.ENGLISH);
                    // The parsed value is not kept, but a badly formatted modified_date throws
                    // here and aborts the update.
                    formatter.parse(modifiedDate);
                }

                // The profile counts as linked only when isFBLinked is exactly the text 1.
                isFacebookLinked = (data.has("isFBLinked")) &&
                        data.getString("isFBLinked").equals("1");

                List<String> redeemPackInAppIdList = null;
                // Newly redeemed packs are those in this reply that are not in the stored
                // profile's list, and they drive the success dialog. There is no dialog when the
                // stored profile has no redeem list.
                if (data.has("redeem")) {
                    redeemPackInAppIdList = new ArrayList<>(0);
                    JSONArray redeemPacks = data.getJSONArray("redeem");
                    for (int i=0; i< redeemPacks.length(); i++) {
                        redeemPackInAppIdList.add(redeemPacks.getString(i));
                    }

                    // check old list and redeem list
                    UserProfile oldUserProfile = Setting.getUserProfile();
                    if (oldUserProfile != null && oldUserProfile.getRedeemPackInAppIdList() != null) {
                        List<String> oldRedeemList = oldUserProfile.getRedeemPackInAppIdList();
                        List<String> redeemShowDialogList = new ArrayList<>(0);
                        String packListText = "";
                        for(int i= 0; i< redeemPackInAppIdList.size(); i++) {
                            String packInAppId = redeemPackInAppIdList.get(i);
                            if (!oldRedeemList.contains(packInAppId)) {
                                redeemShowDialogList.add(packInAppId);
                                // Pack names are added only while the catalogue is loaded. The
                                // dialog still shows, but with fewer names.
                                if (mInstance.getAllStorePacks() != null) {
                                    packListText += mInstance.getAllStorePacks().getPack(packInAppId).getPackName() + "\n";
                                }
                            }
                        }

                        if (redeemShowDialogList.size() > 0) {
                            // One new pack uses the singular title, and more use the plural title
                            // with the count, for example 3.
                            String successTitle = redeemShowDialogList.size() == 1 ? mContext.getResources().getString(R.string.dialog_success_redeem_code_title) : redeemShowDialogList.size() > 1 ? mContext.getResources().getString(R.string.dialog_success_redeem_codes_title, Integer.toString(redeemShowDialogList.size())) : "";
                            String successMessage = mContext.getResources().getString(R.string.dialog_success_redeem_code_message, packListText);
                            redeemDialogTitle = successTitle;
                            redeemDialogMessage = successMessage;
                            shouldShowRedeemDialog = true;
                        }
                        else shouldShowRedeemDialog = false;
                    }
                }

                // Missing download or inapp arrays leave null, which then replaces the stored
                // lists.
                List<String> downloadPackInAppIdList = null;
                if (data.has("download")) {
                    downloadPackInAppIdList = new ArrayList<>(0);
                    JSONArray downloadPacks = data.getJSONArray("download");
                    for (int i=0; i< downloadPacks.length(); i++) {
                        downloadPackInAppIdList.add(downloadPacks.getString(i));
                    }
                }

                List<String> purchasedPackList = null;
                if (data.has("inapp")) {
                    purchasedPackList = new ArrayList<>(0);
                    JSONArray purchasedPacks = data.getJSONArray("inapp");
                    for (int i=0; i< purchasedPacks.length(); i++) {
                        purchasedPackList.add(purchasedPacks.getString(i));
                    }
                }

                SubscriptionDetail subscriptionDetail = null;
                if (data.has("subscription")) {
                    JSONObject subscriptionDetailJson = data.getJSONObject("subscription");
                    Map map = getSubscriptionDetail(subscriptionDetailJson);
                    this.isSubscriptionStatusChange = (Boolean)map.get("isStatusChanged");
                    subscriptionDetail = (SubscriptionDetail)map.get("subscription");
                    // getInstance returns the existing singleton here, and the flag is copied onto
                    // it.
                    StoreManager.getInstance(mContext).isPassFreeTrial = subscriptionDetail.isPassTrialPeriod();
                    // A positive last-active date updates the promo reference date. Otherwise the
                    // date and the promo state are removed.
                    if (subscriptionDetail.getLastSubscriptionActiveDate() > 0) {
                        updateLastSubscriptionActiveDate(subscriptionDetail.getLastSubscriptionActiveDate());
                    }
                    else {
                        removeLastSubscriptionActiveDate();
                    }
                }

                List<FreeDownloadItem> limitedLifeTimeFreeDownloadList = new ArrayList<>(0);
                if (data.has("limited_life_time_pack")) {
                    JSONArray limitedLifeTimeJsonArray = data.getJSONArray("limited_life_time_pack");
                    for (int i=0; i< limitedLifeTimeJsonArray.length(); i++) {
                        JSONObject limitedLifeTimeJsonObject = limitedLifeTimeJsonArray.getJSONObject(i);
                        FreeDownloadItem freeDownloadItem = new FreeDownloadItem();
                        freeDownloadItem.setPackInAppId(limitedLifeTimeJsonObject.getString("pack_inapp_id"));
                        String downloadedDateText = limitedLifeTimeJsonObject.getString("downloaded_date");
                        String expireDateText = limitedLifeTimeJsonObject.getString("expiration_date");
                        limitedLifeTimeJsonObject.getInt("pack_usage_life_time_in_days");
                        freeDownloadItem.setExpireDate(Utils.stringToDate(expireDateText, Utils.DEFAULT_PACK_EXPIRE_DATE_FORMAT));
                        freeDownloadItem.setDownloadedDate(Utils.stringToDate(downloadedDateText, Utils.DEFAULT_PACK_EXPIRE_DATE_FORMAT));
                        limitedLifeTimeFreeDownloadList.add(freeDownloadItem);
                    }
                }

                List<FreeDownloadItem> limitedDateFreeDownloadList = new ArrayList<>(0);
                if (data.has("limited_date_pack")) {
                    JSONArray limitedLifeTimeJsonArray = data.getJSONArray("limited_date_pack");
                    for (int i=0; i< limitedLifeTimeJsonArray.length(); i++) {
                        JSONObject limitedLifeTimeJsonObject = limitedLifeTimeJsonArray.getJSONObject(i);
                        FreeDownloadItem freeDownloadItem = new FreeDownloadItem();
                        freeDownloadItem.setPackInAppId(limitedLifeTimeJsonObject.getString("pack_inapp_id"));
                        String downloadedDateText = limitedLifeTimeJsonObject.getString("downloaded_date");
                        String expireDateText = limitedLifeTimeJsonObject.getString("expiration_date");
                        limitedLifeTimeJsonObject.getInt("pack_usage_life_time_in_days");
                        freeDownloadItem.setExpireDate(Utils.stringToDate(expireDateText, Utils.DEFAULT_PACK_EXPIRE_DATE_FORMAT));
                        freeDownloadItem.setDownloadedDate(Utils.stringToDate(downloadedDateText, Utils.DEFAULT_PACK_EXPIRE_DATE_FORMAT));
                        limitedDateFreeDownloadList.add(freeDownloadItem);
                    }
                }

                List<FreeDownloadItem> freeDownloadedList = null;
                // Both limited lists are merged, date-limited first. They replace the stored list
                // only when at least one of them is non-empty.
                if (limitedLifeTimeFreeDownloadList.size() > 0 || limitedDateFreeDownloadList.size() > 0) {
                    freeDownloadedList = new ArrayList<>(0);
                    freeDownloadedList.addAll(limitedDateFreeDownloadList);
                    freeDownloadedList.addAll(limitedLifeTimeFreeDownloadList);
                }


                // Starts from the stored profile, so fields not in this reply survive.
                UserProfile userProfile = new UserProfile();
                if (Setting.getUserProfile() != null) {
                    userProfile = Setting.getUserProfile();
                }

                userProfile.setProfileImageURL(profileImageURL);
                userProfile.setBiography(biography);
                userProfile.setDisplayName(displayName);
                userProfile.setEmail(email);
                userProfile.setFacebookName(profileName);
                userProfile.setIsFacebookLinked(isFacebookLinked);
                // These three lists are overwritten even when null.
                userProfile.setRedeemPackInAppIdList(redeemPackInAppIdList);
                userProfile.setDownloadedPackInAppIdList(downloadPackInAppIdList);
                userProfile.setPurchasedPackList(purchasedPackList);
                if (subscriptionDetail != null) {
                    userProfile.setSubscriptionDetail(subscriptionDetail);
                }
                if (freeDownloadedList != null) {
                    userProfile.setFreePackDownloadList(freeDownloadedList);
                }
                // save profile image
                if (imageProfileEncoded != null && !imageProfileEncoded.isEmpty()) {
                    Boolean isSaved = Helper.saveImageProfile(this.mContext, imageProfileEncoded);
                    if (isSaved) {
                        userProfile.setProfileImagePath(Helper.getImageProfilePath());
                    }
                }

                Setting.setUserProfile(userProfile);


                return userProfile;


            } catch (Exception e) {
                // Any error gives null, which onPostExecute still passes to the callbacks.
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(final UserProfile userProfile) {
            // When a migration restore is pending, purchases are restored first. The follow-up
            // runs only after the restore ends, successfully or not, and the flag is then cleared.
            if (AppPreferences.defaultPreferences(mContext).getBoolean("KeyShouldRestorePurchaseMigrateInappPurchase", false)) {
                BillingManager.getInstance().clearMigrationPurchasedList();
                BillingManager.getInstance().restorePurchased(mContext, new BillingManager.RestorePurchaseListener() {
                    @Override
                    public void restorePurchaseCompleted(List<String> historyPurchasedList) {
                        updateOnPostExecute(userProfile);
                        AppPreferences.defaultPreferences(mContext).setBoolean("KeyShouldRestorePurchaseMigrateInappPurchase", false);
                        UpdateProfileAsync.super.onPostExecute(userProfile);
                    }

                    @Override
                    public void restorePurchaseError(String error) {
                        updateOnPostExecute(userProfile);
                        AppPreferences.defaultPreferences(mContext).setBoolean("KeyShouldRestorePurchaseMigrateInappPurchase", false);
                        UpdateProfileAsync.super.onPostExecute(userProfile);
                    }
                }, "billingClientMain");
            }
            else {
                updateOnPostExecute(userProfile);
                super.onPostExecute(userProfile);
            }

        }


        /**
         * Main-thread follow-up: refreshes the billing purchase list, shows the redeem dialog if
         * needed and announces a subscription change. It then calls the profile callback and
         * finally the listener.
         */
        private void updateOnPostExecute(UserProfile userProfile) {
            BillingManager.getInstance().updatePurchasedList("billingClientMain");
            if (shouldShowRedeemDialog) {
                PopupDialog popupDialog = new PopupDialog(mContext, redeemDialogMessage);
                popupDialog.alertDialogBuilder.setTitle(redeemDialogTitle);
                popupDialog.alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel_button_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                popupDialog.alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.dialog_redeem_download_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store screen flagged as coming from a redeem, clearing the
                        // activities above it.
                        Intent intent = new Intent(mContext, StoreActivity.class);
                        intent.putExtra("fromRedeemPage", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(intent);
                    }
                });
                // Showing is wrapped in a try, so a failure there is printed and the callbacks
                // below still run.
                try {
                    popupDialog.DialogShow();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (isSubscriptionStatusChange) {
                ObservingService.defaultService().postNotification("subscription_status_change", null);
            }
            if (updateProfileCallback != null) {
                updateProfileCallback.updateProfileCompleted(userProfile);
            }
            if (mCallback != null) {
                mCallback.onResult(userProfile);
            }
        }
    }

    /**
     * Uploads every local quick text as one JSON body. The context and the manager are held
     * through WeakReference, so this task does not keep them reachable.
     */
    private static class SelectQuickTextAsync extends AsyncTask<Void, Void, Void> {

        WeakReference<Context> mContext;
        WeakReference<StoreManager> mThisClass;

        public SelectQuickTextAsync(Context context, StoreManager thisClass) {
            this.mContext = new WeakReference<Context>(context);
            this.mThisClass = new WeakReference<StoreManager>(thisClass);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Nothing is sent when the table is empty.
            List<QuickTextItem> quickTextItemList = AppDatabase.getAppDatabase(this.mContext.get()).quickTextDao().getAllQuickText();
            if (quickTextItemList.size() > 0) {
                List<Map<String, Object>> quickTextMapList = new ArrayList<>(0);
                for(QuickTextItem quickTextItem : quickTextItemList) {
                    Map<String, Object> quickTextMap = new HashMap<>(0);
                    quickTextMap.put("presetId", quickTextItem.getQuickTextId());
                    // Null content and null shortcuts are sent as empty text.
                    String content = quickTextItem.getContent() == null ? "" : quickTextItem.getContent();
                    quickTextMap.put("content", content);
                    String shortCut = quickTextItem.getShortcut() == null ? "" : quickTextItem.getShortcut();
                    quickTextMap.put("shortcut", shortCut);
                    quickTextMap.put("modifiedDate", quickTextItem.getModifiedDate());
                    quickTextMap.put("title", quickTextItem.getTitle());
                    quickTextMap.put("haveShortcut", quickTextItem.isHaveShortcut());
                    quickTextMap.put("itemOrder", quickTextItem.getItemOrder());

                    quickTextMapList.add(quickTextMap);
                }

                Map<String, Object> bodyParam = new HashMap<>(0);
                bodyParam.put("quicktext_data", quickTextMapList);
                bodyParam.put("platform_name", "android");
                bodyParam.put("app_bundle_id", "com.veldaro.pastelkeyboardfree");

                Type type = new TypeToken<Map<String, Object>>() {}.getType();
                Gson gson = new Gson();
                // Serialised with Gson and sent as the raw request body instead of form fields.
                String bodyParamJson = gson.toJson(bodyParam, type);

                String url = Setting.getStoreAPIURL() + "quicktextItems";
                HashMap< String, String > params = new HashMap<>(0);
                HashMap< String, String > header = new HashMap<>(0);
                mThisClass.get().setTokenHeader((Map)header);
                Map<String, Object> extras = new HashMap<>(0);
                extras.put("context", mContext);
                DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.get()).getRequestQueue(), url, Request.Method.POST, params, header, bodyParamJson, extras, new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        Log.d("StoreManager", "Quicktext Upload success");
                    }

                    @Override
                    public void onResponse(final JSONArray response, APIMessage message) {
                        Log.d("StoreManager", "Quicktext Upload success");
                    }

                    @Override
                    public void onError(APIError error) {
                        Log.d("StoreManager", "Quicktext Error Upload --> " + error.getErrorDescription());
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Sends the ids of all local quick texts. The server answers with ids to delete, which are
     * removed locally before saveQuickText attempts an upload.
     */
    private static class CheckOwnQuickTextAsync extends AsyncTask<Void, Void, Void> {
        WeakReference<Context> mContext;
        WeakReference<StoreManager> mThisClass;

        public CheckOwnQuickTextAsync(Context context, StoreManager thisClass) {
            this.mContext = new WeakReference<Context>(context);
            this.mThisClass = new WeakReference<StoreManager>(thisClass);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            List<QuickTextItem> quickTextItemList = AppDatabase.getAppDatabase(this.mContext.get()).quickTextDao().getAllQuickText();
            List<String> quickTextIdList = new ArrayList<String>(0);
                for(QuickTextItem quickTextItem : quickTextItemList) {
                    quickTextIdList.add(quickTextItem.getQuickTextId());
                }

                Map<String, Object> bodyParam = new HashMap<>(0);
                // Unlike the upload, an empty id list is still sent.
                bodyParam.put("quicktext_data", quickTextIdList);
                bodyParam.put("platform_name", "android");
                bodyParam.put("app_bundle_id", "com.veldaro.pastelkeyboardfree");

                Type type = new TypeToken<Map<String, Object>>() {}.getType();
                Gson gson = new Gson();
                String bodyParamJson = gson.toJson(bodyParam, type);

                String url = Setting.getStoreAPIURL() + "ownQuicktextItems";
                HashMap< String, String > params = new HashMap<>(0);
                HashMap< String, String > header = new HashMap<>(0);
                mThisClass.get().setTokenHeader((Map)header);
                Map<String, Object> extras = new HashMap<>(0);
                extras.put("context", mContext);
                DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.get()).getRequestQueue(), url, Request.Method.POST, params, header, bodyParamJson, extras, new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        Log.d("ownQuicktextItems", "on response 1");

                    }

                    @Override
                    public void onResponse(final JSONArray response, APIMessage message) {
                        try {
                            for (int i = 0; i< response.length(); i++) {
                                String quicktextId = response.getString(i);
                                // Deletes each returned id. saveQuickText then uploads the
                                // remaining items if login state and the dirty flag allow it.
                                AppDatabase.getAppDatabase(mContext.get()).quickTextDao().removeQuickTextItem(quicktextId);
                            }

                            mThisClass.get().saveQuickText();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(APIError error) {
                        Log.d("ownQuicktextItems", "on error 1");
                    }
                });

            return null;
        }

    }
}
