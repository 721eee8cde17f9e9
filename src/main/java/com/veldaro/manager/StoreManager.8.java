package com.veldaro.manager;

import android.content.Context;
import android.util.Log;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.object.APIError;
import com.veldaro.object.APIMessage;
import com.veldaro.object.CommentDetail;
import com.veldaro.object.FreeDownloadItem;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.object.SubscriptionDetail;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.APIRequestSingleton;
import com.veldaro.services.APIServices;
import com.veldaro.services.DataServices;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the store endpoints. Each call is asynchronous: results arrive through APIManagerListener,
 * and the Object passed to onResult differs per method, so callers must cast to the type each
 * method produces.
 */
public class StoreManager {

    private Context mContext;

    /**
     * No token header or extra options are sent here, and the request goes through APIServices
     * rather than DataServices. Only an array body reaches the listener; an object body is
     * dropped.
     */
    public void getNewsFeed(final Context context, final APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + "newsfeed/com.veldaro.pastelkeyboardfree";

        APIServices.callStringApi(APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue(),
                url, 0, null, null, null, null,
                new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONArray response, APIMessage message) {
                        // Exceptions thrown inside the listener are caught and printed, so a
                        // failing caller does not propagate out of the response callback.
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
     * The endpoint may answer with either an object or an array, and both are passed through
     * unchanged, so the listener must check which one it received.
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
     * Builds a KeyboardPacks from the purchased-list array. mContext must be non-null before this
     * is called, since it supplies both the request queue and the "context" option.
     */
    public void getPurchasedPackList(final APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + String.format("getPurchasedList/android/%s", "com.veldaro.pastelkeyboardfree");
        Map<String, String> param = new HashMap<>(0);
        Map<String, String> headers = new HashMap<>(0);
        Map<String, Object> extraOptions = new HashMap<>(0);
        extraOptions.put("context",mContext);

        // Headers must be filled before the call below, because this same map is handed to the
        // request.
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
                                // Thumbnail and badge paths from this endpoint are joined to the
                                // API domain, so a path "/a.png" becomes getAPIDomain() +
                                // "/a.png". The wish list stores its paths as returned, without
                                // this prefix.
                                pack.setThumbnailPath(Setting.getAPIDomain() + object.getString("pack_thumbnail_path"));
                                pack.setThemeAmount(object.getInt("theme_amount"));
                                // An absent or empty badge path leaves the badge unset rather than
                                // storing the bare domain.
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
                                // Only the first file name is kept. The array must hold at least
                                // one entry, otherwise get(0) throws and parsing of the whole
                                // response stops.
                                pack.setThemeThumbnailFileName(object.getJSONArray("thumbnail_file_name").get(0).toString());
                                pack.setThemeThumbnailURLPrefix(object.getString("theme_thumbnail_prefix_url"));
                                // isNull is also true when the key is missing, so an absent value
                                // counts as no usage limit and lifeTimeDays is left untouched.
                                if (!object.isNull("usage_life_time")) {
                                    pack.setLimitTimePack(true);
                                    pack.setLifeTimeDays(object.getInt("usage_life_time"));
                                } else {
                                    pack.setLimitTimePack(false);
                                }
                                if (!object.isNull("usage_limited_date")) {

                                    // Reformats the server date as a two-digit day, full month
                                    // name and four-digit year. The wish list uses "d MMMM yyyy"
                                    // instead, so its days have no leading zero.
                                    pack.setPackUsageLimitedDate(Utils.dateToString(
                                            Utils.stringToDate(object.getString("usage_limited_date"), Utils.DEFAULT_RELEASE_DATE_FORMAT), "dd MMMM yyyy"));
                                    pack.setLimitDatePack(true);
                                } else {
                                    // An empty string, not null, marks "no limit date", paired
                                    // with setLimitDatePack(false).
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
        // Unlike the purchased list, this endpoint wraps the packs in an object under "wishlist".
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

                                // Optional: if absent or null, the crafter flag keeps its default.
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
                                // Optional: only set when present and not null.
                                if (obj.has("consumable_product_inapp_id") && !obj.isNull("consumable_product_inapp_id"))
                                    pack.setPackInAppIdConsumable(obj.getString("consumable_product_inapp_id"));
                                // These keys are required; a missing one throws and stops parsing
                                // of the whole wish list.
                                pack.setForSubScriptionOnly(Helper.convertIntToBoolean(obj.getInt("is_for_subscription_only")));

                                pack.setAnimationTheme(Helper.convertIntToBoolean(obj.getInt("is_animation_theme")));
                                pack.setPackVersion(obj.getString("version"));

                                // Called after setPackVersion, so the pack already carries the
                                // server version when it is passed in.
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

                                // Keywords are optional. Empty strings in the array are skipped,
                                // so "a", "", "b" adds two keywords.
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

                                // A null or missing expire date leaves packOnStoreUntil as an
                                // empty string.
                                if (!obj.isNull("expire_date")) {
                                    pack.setPackOnStoreUntil(Utils.dateToString(
                                            Utils.stringToDate(obj.getString("expire_date"), Utils.DEFAULT_RELEASE_DATE_FORMAT), "d MMMM yyyy"));
                                } else {
                                    pack.setPackOnStoreUntil("");
                                }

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
        // The pack id is sent as a string parameter along with the platform and bundle id. The raw
        // response object is handed to the listener unparsed.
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

    public void restorePurchased(String androidPurchasesDetail, final APIManagerListener listener){
        String androidPurchasesDetails = androidPurchasesDetail;

        // A null detail is sent as the empty JSON array "[]", so the parameter is always present
        // and always an array.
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
                            // Without an "inapp" key, nothing is parsed or stored.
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
                                    // Every id also goes into packCompleteInAppList once, in
                                    // first-seen order, whatever its category. That list is what
                                    // the listener receives.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        String packInAppId = jsonObject.getString("pack_inapp_id");

                                        // Classification is by key presence, in this order. Any
                                        // "is_redeem_pack" key, whatever its value, makes a redeem
                                        // pack, even if the entry also has an expiration date.
                                        // Otherwise an "expiration_date" makes a free time-limited
                                        // download. Everything else counts as purchased.
                                        if (jsonObject.has("is_redeem_pack")) {
                                            packRedeemInAppIdList.add(packInAppId);
                                        } else if (jsonObject.has("expiration_date")) {
                                            FreeDownloadItem downloadItem = new FreeDownloadItem();
                                            downloadItem.setPackInAppId(packInAppId);

                                            // downloaded_date is required here; a missing value
                                            // throws, and the whole restore then reports null.
                                            String downloadedDateString = jsonObject.getString("downloaded_date");
                                            String expireDateString = jsonObject.getString("expiration_date");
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

                                    // Without a "subscription" key, the stored subscription detail
                                    // becomes null, clearing any earlier one.
                                    SubscriptionDetail subscriptionDetail = null;
                                    if (response.has("subscription")){
                                        JSONObject objectJSON = response.getJSONObject("subscription");
                                        Map<String,Object> objectObjectMap = getSubscriptionDetail(objectJSON);
                                        subscriptionDetail = (SubscriptionDetail) objectObjectMap.get("subscription");
                                    }

                                    // The lists replace the profile's previous ones rather than
                                    // merging with them, so the profile mirrors this response
                                    // only. setUserProfile stores the result.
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
                                    // Parse failures are reported as onResult(null), not onError,
                                    // so callers must treat a null result as failure.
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
     * Asks the server to validate one pack. The answer is an array of in-app ids, and onResult
     * receives a Map whose "purchaseResult" Boolean says whether the pack is among them.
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
                    @Override
                    public void onResponse(JSONObject object, APIMessage message) {}

                    @Override
                    public void onResponse(JSONArray object, APIMessage message) {
                        try {
                            boolean purchaseResult = false;
                            Map<String, Object> map = new HashMap<>(0);

                            // The requested id is converted to its paid-model form before
                            // comparing with the returned ids. The converted id, not the one
                            // passed in, is what gets stored in the profile.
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
                                // Adds the id at most once and saves the profile only when the
                                // list changed.
                                if (!packInAppList.contains(packInAppIdPaidModel)) {
                                    packInAppList.add(packInAppIdPaidModel);
                                    profile.setPurchasedPackList(packInAppList);
                                    Setting.setUserProfile(profile);
                                }
                            }

                            map.put("purchaseResult", purchaseResult);

                            listener.onResult(map);
                        } catch (JSONException e1) {
                            // A malformed answer reaches onError with the exception text and an OK
                            // button, unlike restorePurchased, which reports null.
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

    public void getCommentReview(int packId, int pageNumber, String lastSyncDate , final APIManagerListener listener) {
        String url;

        // Page 1 leaves lastSyncDate out of the path, so it may be null there. Later pages put it
        // in the path, where a null would appear as the text "null".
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
                                // Rating arrives as a string and is parsed to an int.
                                comment.setRating(Integer.parseInt(obj.getString("rating")));
                                comment.setModifiedDate(obj.getString("modified_date"));
                                comment.setComment(obj.getString("comment"));
                                comment.setProfileImageUrl(obj.getString("image_profile_url"));
                                comment.setSubscriptionActive(obj.getBoolean("subscription_active"));
                                list.add(comment);
                            }

                            // This endpoint names the count "totalPages"; the physical-product one
                            // uses "total_pages". Both are stored under "totalPages", so callers
                            // read one key.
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
     * Reviews come from the physical store base URL and carry no comment id or subscription flag.
     */
    public void getCommentPhysicalProductReviews(int physicalProductId, int pageNumber, final APIManagerListener listener) {
        String url;
        // Both branches build the same path; product 12, page 3 gives "review/12/3".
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
                                comment.setProfileImageUrl(obj.getString("image_profile"));
                                list.add(comment);
                            }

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
     * onResult receives a different type per method: a raw JSONArray or JSONObject, KeyboardPacks,
     * a List of in-app ids (or null on failure), or a Map keyed "purchaseResult" or "comments" and
     * "totalPages".
     */
    public static interface APIManagerListener{
        void onResult(Object object);
        void onError(APIError error);
    }

}
