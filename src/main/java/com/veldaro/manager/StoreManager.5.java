package com.veldaro.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import com.android.volley.RequestQueue;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.veldaro.helper.Utils;
import com.veldaro.object.APIError;
import com.veldaro.object.APIMessage;
import com.veldaro.object.FreeDownloadItem;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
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
 * Builds requests to the store APIs, stores the returned tokens and profile through Setting, and
 * reports results through APIManagerListener. Most methods use mContext for the request queue, the
 * error context and error strings, so it must be set before they are called.
 */
public class StoreManager {

    /**
     * onResult gets a KeyboardPacks from the product search and null from every other call.
     */
    public interface APIManagerListener {
        void onResult(Object result);
        void onError(APIError error);
    }

    public List<String> redeemPack = null;

    private Context mContext;

    /**
     * The keyword is appended to the query string as given. Results arrive only through the
     * JSONArray callback. An object response or an error is only logged, and the listener hears
     * nothing in that case.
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
                    // Every element must be an object carrying every non-price field. A single
                    // missing field throws JSONException, which drops the whole list, and the
                    // listener is then not called.
                    for (int i = 0; i < response.length(); i++ ) {
                        JSONObject packObject = (JSONObject) response.get(i);
                        KeyboardPack pack = new KeyboardPack();
                        // product_name fills both the pack name and the product name.
                        pack.setPackName(packObject.getString("product_name"));
                        pack.setPackId(packObject.getInt("product_id"));
                        pack.setProductName(packObject.getString("product_name"));
                        pack.setImageUrl(packObject.getString("image_url"));
                        pack.setRating(packObject.getDouble("rating"));
                        pack.setOnSale(packObject.getBoolean("is_on_sale"));
                        JSONObject priceObject = packObject.getJSONObject("pricing_info");
                        // org.json isNull is true both for an explicit null and for a missing key,
                        // so an absent price becomes 0. For example, {"max_price": null,
                        // "min_price": 150} gives max 0 and min 150.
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
                        // Tags these packs as coming from the physical product search.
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
     * Fire and forget: every outcome is only logged.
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
     * Records a limited time free download in the stored profile, then updates the downloaded pack
     * item for packInappId. An error goes straight to the listener.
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
                        // The entry that getLimitedTimePack returns for the requested id is
                        // removed before the new one is added. The removal uses the id from the
                        // request, while the new item takes its id from the response.
                        FreeDownloadItem oldFreeDownloadItem = userProfile.getLimitedTimePack(packInappId);
                        if (oldFreeDownloadItem != null) {
                            userProfile.getFreePackDownloadList().remove(oldFreeDownloadItem);
                        }
                        FreeDownloadItem freeDownloadItem = new FreeDownloadItem();
                        freeDownloadItem.setPackInAppId(response.getString("pack_inapp_id"));
                        // Both dates must match DEFAULT_PACK_EXPIRE_DATE_FORMAT. A parse failure
                        // lands in the catch below and leaves the stored profile unchanged.
                        freeDownloadItem.setExpireDate(Utils.stringToDate(response.getString("expiration_date"), Utils.DEFAULT_PACK_EXPIRE_DATE_FORMAT));
                        freeDownloadItem.setDownloadedDate(Utils.stringToDate(response.getString("downloaded_date"), Utils.DEFAULT_PACK_EXPIRE_DATE_FORMAT));
                        freeDownloadItem.setAvailableDays(response.getInt("pack_usage_life_time_in_days"));
                        userProfile.getFreePackDownloadList().add(freeDownloadItem);
                        // Saves the edited profile back so that the list change is persisted.
                        Setting.setUserProfile(userProfile);

                        updateDownloadedPackItem(packInappId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after the try block, so the caller gets onResult(null) even when there
                // is no stored profile or the response could not be parsed.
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
     * The email is lowercased here and in registerWithEmail, so both paths send the same form of
     * an address. The credentials travel through basic auth, and only the device and app fields go
     * in the form map. A null email throws before any request is made.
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
        if (forceLogin) {
            // The server receives forceLogin as the string "1" or "0".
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
                    // Each token is stored only when its key is present. A key left out of the
                    // response keeps the value stored earlier. The tokens are saved before the
                    // login type, guest flag and guest subscription detail change, and only then
                    // is the listener told.
                    if (response.has("access_token")) {
                        Setting.setToken(response.getString("access_token"));
                    }
                    if (response.has("api_key")) {

                        Setting.setLegacyToken(response.getString("api_key"));
                    }
                    if (response.has("refresh_token")) {
                        Setting.setRefreshToken(response.getString("refresh_token"));
                    }
                    // Email login and registration set login type 1, and the Facebook login sets
                    // 2.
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
        DataServices.callBasicAuth(requestQueue, email, password, url, 1, map, errorMessage, apiListener);
    }

    /**
     * Unlike login, the password goes in the form body. On success the stored state is set exactly
     * as after an email login.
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
     * Two steps: the Graph "me" request runs first, and the store login is sent only from its
     * completion callback. Without a current Facebook access token, no request is made and the
     * generic error dialog strings are reported instead.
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
            Bundle parameters = new Bundle();
            // These requested fields are all collectFacebookParameter can find. A field left out
            // here is never sent to the store.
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
     * Same Graph lookup as facebookLogin. On success the stored profile is marked as linked.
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
                            // Linking with email sends no token header and uses the
                            // "linkWithEmail" endpoint. The plain "link" endpoint gets the token
                            // header only when a token is stored.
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
                                            // The name comes from the Graph object, not the store
                                            // response, and is empty when Graph gave none.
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
     * Sends the current Facebook user id as dataId.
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
                        UserProfile userProfile = Setting.getUserProfile();
                        // The profile is cleared and saved before the Facebook SDK session is
                        // logged out, and only then is the listener told.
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
     * Maps Graph field names to the store's parameter names (first_name to firstname, last_name to
     * lastname, age_range to ageRangeMin/ageRangeMax). Only fields present in the Graph object are
     * added. "id" is read first and is required: if it is missing, the exception is caught and an
     * empty map is returned. A failure on a later field keeps the entries already added.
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
            // Age bounds are sent as strings. {"min": 21} gives ageRangeMin "21" and no
            // ageRangeMax.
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
     * Uses the locally cached subscription purchase from the "billingClientMain" client, with no
     * async fallback.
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
     * Same as the overload below, but also forwards intentLogs as the intentLog parameter.
     */
    public void getProfileData(final Context context, final String purchaseData, String clientName, final String intentLogs, final APIManagerListener listener) {
        // A null, empty or "[]" purchase string counts as having no purchases. In that case the
        // billing client named clientName is asked for them asynchronously. Any other value is
        // sent to the server unchanged.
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
     * Restores purchases for the paid version migration. Both outcomes destroy the billing client
     * named clientName, and nothing is reported to the listener from here.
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

    /**
     * The request queue comes from the context argument, while the error context is mContext.
     */
    public void callGetProfileData(final Context context, String purchaseData, String data, final APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + "profileWithReceipt";
        Map<String, String> params = new HashMap<String, String>(0);
        HashMap<String, String> header = new HashMap<String, String>(0);
        params.put("sandbox", "production");
        params.put("appBundleId", "com.veldaro.pastelkeyboardfree");
        params.put("androidPurchasesDetails", purchaseData);
        params.put("platformName", "android");
        // The version code and name are fixed strings, not read from the build. They change only
        // when edited here.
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
                    // The profile is applied by UpdateProfileAsync, which is handed the caller's
                    // listener. Only once it completes are subscription downloaded packs outside
                    // the package removed, so that cleanup always sees the updated profile.
                    final UpdateProfileAsync updateProfileAsync = new UpdateProfileAsync(context, listener, new UpdateProfileAsyncListener() {
                        @Override
                        public void updateProfileCompleted(UserProfile userProfile) {
                            removeNotInPackageSubscriptionDownloadedPack(context);
                        }
                    });
                    updateProfileAsync.execute(response);
                    // redeemPack gets a new list on every successful profile response, so entries
                    // from an earlier response are dropped. It stays empty when the response has
                    // no "redeem" key, and stays null until the first response arrives.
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

            @Override
            public void onError(APIError error) {
                // Only this callback allows a null listener.
                if (listener != null) {
                    listener.onError(error);
                }
            }
        };
        DataServices.callStringApi(requestQueue, url, 1, params, header, null, errorMessage, apiListener);
    }

    /**
     * Called once UpdateProfileAsync has finished applying the profile response.
     */
    public interface UpdateProfileAsyncListener {
        void updateProfileCompleted(UserProfile userProfile);
    }

}
