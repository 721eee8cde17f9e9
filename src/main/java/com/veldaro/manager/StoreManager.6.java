package com.veldaro.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.veldaro.helper.Helper;
import com.veldaro.object.APIError;
import com.veldaro.object.APIMessage;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.object.SubscriptionDetail;
import com.veldaro.object.UserProfile;
import com.veldaro.room.AppDatabase;
import com.veldaro.room.QuickTextItem;
import com.veldaro.services.APIRequestSingleton;
import com.veldaro.services.APIServices;
import com.veldaro.services.DataServices;
import com.veldaro.services.ObservingService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the store API calls for profile, sync, logs, reviews and redeem, and answers pack lookups
 * from the cached store pack lists. Results come back through APIManagerListener.
 */
public class StoreManager {
    private Context mContext;
    private KeyboardPacks mAllStorePacks;
    private KeyboardPacks mEveryPackInStore;


    /**
     * Callback for the store calls. onResult receives null, the raw JSONObject or a map, depending
     * on the call.
     */
    public interface APIManagerListener {
        void onResult(Object object);
        void onError(APIError error);
    }

    /**
     * Acts only for a logged-in user whose active subscription product id ends in .subscription9
     * or .subscription10 and who has packs recorded as downloaded through the subscription. For
     * those packs, the files of the ones the user does not own are deleted. Owned ones keep their
     * files and are only taken off the subscription list.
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
            // Packs missing from mAllStorePacks and crafter packs are skipped, so they stay on the
            // subscription list. If the store list is not loaded, every pack is skipped and the
            // method returns below.
            if (keyboardPack == null || keyboardPack.isCrafterPack() == true) {
                continue;
            }

            if (isUserOwnPack(packInAppId) == true) {
                toBeRemoveDoublePackInAppIdList.add(keyboardPack.getPackInappId());
            } else {
                toBeRemovePackInAppIdList.add(keyboardPack.getPackInappId());
            }
        }

        if (toBeRemovePackInAppIdList.size() <= 0 &&
                toBeRemoveDoublePackInAppIdList.size() <= 0) {
            return ;
        }

        // Files are deleted before the profile is saved. The saved list then drops both the
        // deleted packs and the owned packs.
        for (String packInAppId : toBeRemovePackInAppIdList) {
            Helper.removeDownloadedPack(context, packInAppId);
        }
        List<String> allPackInAppId = userProfile.getSubscriptionDownloadedPackInAppIdList();
        // removeAll drops every copy of an id, so duplicates in the stored list go as well.
        allPackInAppId.removeAll(toBeRemovePackInAppIdList);
        allPackInAppId.removeAll(toBeRemoveDoublePackInAppIdList);
        userProfile.setSubscriptionDownloadedPackInAppIdList(allPackInAppId);
        Setting.setUserProfile(userProfile);
        // The notification is posted only when files were actually deleted; when only owned packs
        // come off the list, no notification is sent.
        if (toBeRemovePackInAppIdList.size() > 0) {
            ObservingService.defaultService().postNotification("pack_remove_completed", null);
        }
    }

    // PRAGMA MARK - Profile
    public void changeProfileImage(String imageBase64, final APIManagerListener listener) {
        HashMap<String, String> getParams = new HashMap<>(0);
        Map<String, String> params = new HashMap<>(0);
        String url = Setting.getStoreAPIURL() + "imageProfile";

        params.put("image", imageBase64);

        RequestQueue queue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
        setTokenHeader(getParams);
        Map headerParams = new HashMap<>(0);
        // The context goes in headerParams and is handed to DataServices with every request.
        headerParams.put("context", mContext);
        DataServices.callStringApi(queue, url, Request.Method.PUT, params, getParams, null, headerParams, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject object, APIMessage apiMessage) {
                try {
                    // save to system
                    UserProfile userProfile = Setting.getUserProfile();
                    // If no profile is saved or the response lacks image_profile_url, the
                    // exception is caught and the listener gets neither callback.
                    userProfile.setProfileImageURL(object.getString("image_profile_url"));
                    Setting.setUserProfile(userProfile);

                    listener.onResult(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An array response is ignored, so the listener is never called for it; the same holds
            // for the other calls with an empty array handler.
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
     * Sends GET to verify; resendEmailVerify uses the same path with PUT.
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
                 // The result is the raw response object, which the caller reads itself.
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

    public void forgetPassword(String email, final APIManagerListener listener) {
        // The email is lowercased before it is sent; a null email throws here before any request
        // is made.
        email = email.toLowerCase();

        HashMap<String, String> getParams = new HashMap<>(0);
        Map<String, String> params = new HashMap<>(0);
        String url = Setting.getStoreAPIURL() + "resetPasswordLink";

        params.put("email", email);

        // No token is attached to this request, unlike the profile calls.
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

    public void sentFeedBack(String content, final APIManagerListener listener) {
        // Device model and SDK level are sent as strings with every feedback request.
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
        // The email is added only for a logged-in user; anonymous feedback carries no email field.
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
        // Nothing is synced for a user who is not logged in, and the flag is left as it was.
        if (Setting.isUserLoggedIn() == false) {
            return ;
        }


        AppPreferences preferences = AppPreferences.defaultPreferences(mContext);
        if (preferences.getBoolean("SaveQuickTextToServerKey") == false) {
            return ;
        }
        // The flag is cleared before the task starts, so repeated calls do not queue a second
        // upload until something sets the flag again.
        preferences.setBoolean("SaveQuickTextToServerKey", false);
        new SelectQuickTextAsync(mContext, this).execute();
    }

    public void loadQuickText() {
        // The path segments are fixed: platform name, then bundle id.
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
                    // Database work runs on the AsyncTask pool rather than the response callback
                    // thread.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // add or update quick text
                                int storeCount = array.length();
                                // Items are walked from last to first, so each one takes the next
                                // order after the current row count. If each insert adds a row, a
                                // table holding 3 items gets array index 1 as order 4 and index 0
                                // as order 5.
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

                                    // have_shortcut is read as an int, and only the value 1 means
                                    // true.
                                    quickTextItem.setHaveShortcut(object.getInt("have_shortcut") == 1);
                                    quickTextItem.setModifiedDate(object.getString("modified_date"));
                                    // The count is read again for every item, so the order grows
                                    // only as inserts land; an insert that fails leaves no gap.
                                    quickTextItem.setItemOrder(AppDatabase.getAppDatabase(mContext).quickTextDao().getItemCount() + 1);

                                    // insert to database
                                    try {
                                        AppDatabase.getAppDatabase(mContext).quickTextDao().addQuickText(quickTextItem);
                                    } catch (Exception e) {
                                        // A failed insert skips only this item, and the loop
                                        // carries on.
                                        e.printStackTrace();
                                    }

                                }
                            } catch (JSONException e) {
                                // A missing quicktext_id, have_shortcut or modified_date throws
                                // here and stops the loop; items already inserted stay, and later
                                // ones are dropped.
                                e.printStackTrace();}
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(APIError apiError) {
                // Only error code 206 (no quick text on the server) triggers the local check;
                // every other error is ignored, and nothing is reported to a caller.
                if (apiError.getErrorCode() == 206) {
                    // no quick text on the server - check the local own quick text
                    new CheckOwnQuickTextAsync(mContext, StoreManager.this).execute();
                }
            }

        });
    }

    public void uploadSubscriptionTranslationLogToServer(String data, final APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + "keyboardTranslateFeatureLog";
        Map<String, String> params = new HashMap<>(0);
        HashMap<String, String> getParams = new HashMap<>(0);

        // This call and the other log upload use the legacy token, not setTokenHeader.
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

    public void uploadSubscriptionLogToServer(String data, final APIManagerListener listener) {
        String calledAPIName = "keyboardUsage";
        SubscriptionDetail subscriptionDetail = getUserSubscriptionDetail();
        if (subscriptionDetail != null) {
            // Uses the same product id suffix rule as removeNotInPackageSubscriptionDownloadedPack
            // to pick the crafter usage endpoint; any other subscription, or no subscription, uses
            // keyboardUsage.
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

            // An array response counts as success, the same as an object response.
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
        if(mAllStorePacks != null) {
            for (KeyboardPack keyboardPack : mAllStorePacks.getPacks())
                if (keyboardPack.getPackId() == packId) {
                    return keyboardPack;
                }
        }

        return null;
    }

    /**
     * packInAppId must not be null when the list is loaded, because contentEquals throws on null.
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
     * Searches mEveryPackInStore rather than mAllStorePacks, so a pack may be found here and not
     * by getKeyboardPack, or the other way round.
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

    public void productComment(String displayNameProduct, int rate, String version, String comment, int packId, final Context contextApp, final APIManagerListener listener) {
        // Posts to the physical store API base rather than the store API used elsewhere;
        // displayNameProduct is sent as the review author.
        String url =  Setting.getPhysicalStoreAPIURL() + "review";
        // Here getParams holds the request fields and params holds the legacy token. They are
        // passed to callStringApi in swapped positions, so the map names do not match their roles.
        Map<String, String> getParams = new HashMap<>(0);
        HashMap<String, String> params = new HashMap<>(0);
        setLegacyTokenHeader(params);
        Map headerParams = new HashMap<>(0);
        headerParams.put("context", mContext);

        getParams.put("product_id", String.valueOf(packId));
        getParams.put("comment", comment);
        getParams.put("author", displayNameProduct);
        getParams.put("rating", String.valueOf(rate));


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

    public void packComment(int rate, String version, String comment, int packId, final Context contextApp, final APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + "packComment";
        Map<String, String> getParams = new HashMap<>(0);
        HashMap<String, String> params = new HashMap<>(0);
        // As in productComment, the token goes into params and the fields go into getParams, and
        // the two are passed in swapped positions.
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
        String url = Setting.getStoreAPIURL() + "redeem";
        // Same swapped roles as the comment calls: getParams carries code and platform, and params
        // carries the token.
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

                    // Both subscription_detail and pack_detail must be JSON objects in the
                    // response. If either one is absent (pack_detail is read only when
                    // subscription_detail is empty), getJSONObject throws, the catch swallows it,
                    // and the listener gets neither callback.
                    if (object.getJSONObject("subscription_detail").length() > 0){

                        JSONObject redeemSubcriptionInfo = new JSONObject(object.getString("subscription_detail"));
                        String product_name = redeemSubcriptionInfo.getString("product_name");
                        String start_date = redeemSubcriptionInfo.getString("start_date");
                        long expire_date = redeemSubcriptionInfo.getLong("expire_date");
                        long unixSeconds = expire_date;
                        Date date = new Date(unixSeconds*1000L); // *1000 is to convert seconds to milliseconds

                        map.put("product_name", product_name);
                        map.put("start_date", start_date);
                        // expire_date is passed on in seconds, exactly as the server sent it, not
                        // in milliseconds.
                        map.put("expire_date", expire_date);
                        map.put("redeem_type", "subscription");


                    }else if (object.getJSONObject("pack_detail").length() > 0){

                        JSONObject redeemPackInfo = new JSONObject(object.getString("pack_detail"));
                        String pack_name = redeemPackInfo.getString("pack_name");
                        String redeem_pack_inapp_id = redeemPackInfo.getString("pack_inapp_id");

                        UserProfile userProfile = Setting.getUserProfile();
                        // The list check keeps a pack that is redeemed twice from being stored
                        // twice.
                        if (userProfile.getRedeemPackInAppIdList().contains(redeem_pack_inapp_id) == false) {
                            userProfile.getRedeemPackInAppIdList().add(redeem_pack_inapp_id);
                        }
                        Setting.setUserProfile(userProfile);

                        map.put("redeem_detail", pack_name);
                        map.put("redeem_type", "pack");

                    }
                    // When both detail objects are empty, the listener still gets an empty map
                    // with no redeem_type.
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
}
