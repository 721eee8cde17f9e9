/*
 * Static wrappers around four GET endpoints of the ad server. Each URL is Setting.getAPIURL plus a
 * path, sent with an empty body and empty headers through the shared request queue. checkAdsUpdate
 * hands a timestamp to the listener, and updateNewAds parses, stores and hands on the ad list;
 * both forward network errors to the listener. updateAdClicked and updateAdView only log their
 * outcome. Parse failures are printed and swallowed, so the listener then gets neither onResult
 * nor onError.
 */
package com.veldaro.adlooplibrary;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.APIError;
import com.veldaro.object.APIMessage;
import com.veldaro.services.APIRequestSingleton;
import com.veldaro.services.APIServices;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataServices {

    private static final String TAG = "DataServicesAdLoop";

    public static void checkAdsUpdate(Context context, final AdLoopManager.APIManagerListener listener) {
        String packagename = context.getPackageName();
        String version = "2.4.0";
        String mode = "store";
        // The version and mode are fixed here and sent as query values. They are not read from the
        // running app.
        String path = String.format("/services/v1/checkUpdate.php?bundle=%1$s&version=%2$s&releaseMode=%3$s", packagename, version, mode);
        String APIString = Setting.getAPIURL(context) + path;

        HashMap<String, String> jsonParams = new HashMap<>();
        HashMap<String, String> headerParams = new HashMap<>();

        // 0 = GET
        APIServices.callStringApi(APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue(), APIString, 0, jsonParams, headerParams, null, null, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject jsonObject, APIMessage apiMessage) {
                try {
                    // Stays 0 when the response has no timestamp key, so the listener still gets a
                    // result.
                    Integer timeStamp = 0;
                    if (jsonObject.has("timestamp")) {
                        // Read as a string and parsed. A non-numeric value throws, is caught
                        // below, and the listener is not called at all.
                        timeStamp = Integer.valueOf(jsonObject.getString("timestamp"));
                    }
                    listener.onResult(timeStamp);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Array responses are ignored, leaving the listener with no callback.
            @Override
            public void onResponse(JSONArray jsonArray, APIMessage apiMessage) {

            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);
            }
        });
    }

    public static void updateNewAds(final Context context, final AdLoopManager.APIManagerListener listener) {
        String packagename = context.getPackageName();
        String appVersion = "2.10.0";
        // The segments are the package name, "2.10.0", "1" and "android", giving for example
        // "/services/v1/adLoop/my.package/2.10.0/1/android".
        String path = String.format("/services/v1/adLoop/%1$s/%2$s/%3$s/%4$s", packagename, appVersion, "1", "android");
        String APIString = Setting.getAPIURL(context) + path;

        HashMap<String, String> jsonParams = new HashMap<>();
        HashMap<String, String> headerParams = new HashMap<>();

        APIServices.callStringApi(APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue(), APIString, 0, jsonParams, headerParams, null, null, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject jsonObject, APIMessage apiMessage) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("ad_links");
                    // One map per ad_links entry, in server order. ad_order is kept as a value but
                    // not used for sorting.
                    ArrayList arrayList = new ArrayList();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        HashMap<String,Object> obj = new HashMap<>();
                        // ad_id, ad_url, ad_order and image_url are required. A missing one throws
                        // JSONException, which drops the whole list and skips both saving and the
                        // listener.
                        obj.put("ad_id",jsonObject1.getInt("ad_id"));
                        obj.put("ad_url",jsonObject1.getString("ad_url"));
                        obj.put("ad_order",jsonObject1.getInt("ad_order"));
                        obj.put("image_url",jsonObject1.getString("image_url"));
                        // app_scheme is optional. When it is absent or JSON null, the map has no
                        // such key.
                        if(!jsonObject1.isNull("app_scheme")) {
                            obj.put("app_scheme",jsonObject1.getString("app_scheme"));
                        }
                        arrayList.add(obj);
                    }
                    // Read after the loop, so a missing timestamp also discards the parsed list
                    // before it is saved.
                    Setting.setAdUpdateTimeStamp(jsonObject.getInt("timestamp"));

                    // Saved under "AdLoopAdList" with the TypeToken's type, so it can be read back
                    // as a list of maps.
                    AppPreferences.defaultPreferences(context).setObject("AdLoopAdList", arrayList, new TypeToken<ArrayList<HashMap>>() {
                    }.getType());

                    // Called last, only after both the timestamp and the list are stored.
                    listener.onResult(arrayList);
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onResponse(JSONArray jsonArray, APIMessage apiMessage) {

            }

            @Override
            public void onError(APIError apiError) {
                listener.onError(apiError);

            }
        });
    }

    /**
     * Reports an ad click. It is fire-and-forget with no listener, and the outcome is only logged
     * under TAG.
     */
    public static void updateAdClicked(Context context, int adId) {

        String mode = "store";
        // %1$s prints the int in decimal, so adId 42 gives
        // "clickCount.php?adId=42&releaseMode=store".
        String path = String.format("/services/v1/clickCount.php?adId=%1$s&releaseMode=%2$s", adId, mode);
        String APIString = Setting.getAPIURL(context) + path;

        HashMap<String, String> jsonParams = new HashMap<>();
        HashMap<String, String> headerParams = new HashMap<>();

        APIServices.callStringApi(APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue(), APIString, 0, jsonParams, headerParams, null, null, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject jsonObject, APIMessage apiMessage) {

                Log.d(TAG, "updateAdClicked success");

            }

            // Both object and array replies are logged as success, since the body is never read.
            @Override
            public void onResponse(JSONArray jsonArray, APIMessage apiMessage) {
                Log.d(TAG, "updateAdClicked success");

            }

            @Override
            public void onError(APIError apiError) {
                Log.d(TAG, "updateAdClicked error : " + apiError.getErrorDescription());

            }
        });
    }

    /**
     * Same request shape as updateAdClicked, against viewCount.php. AdLoopPopup calls it each time
     * its view is built.
     */
    public static void updateAdView(Context context, int adId) {

        String mode = "store";
        String path = String.format("/services/v1/viewCount.php?adId=%1$s&releaseMode=%2$s", adId, mode);
        String APIString = Setting.getAPIURL(context) + path;

        HashMap<String, String> jsonParams = new HashMap<>();
        HashMap<String, String> headerParams = new HashMap<>();

        APIServices.callStringApi(APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue(), APIString, 0, jsonParams, headerParams, null, null, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject jsonObject, APIMessage apiMessage) {

                Log.d(TAG, "updateAdView success");

            }

            @Override
            public void onResponse(JSONArray jsonArray, APIMessage apiMessage) {
                Log.d(TAG, "updateAdView success");

            }

            @Override
            public void onError(APIError apiError) {
                Log.d(TAG, "updateAdView error : " + apiError.getErrorDescription());

            }
        });
    }
}
