package com.veldaro.manager;

import android.content.Context;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.Utils;
import com.veldaro.object.APIError;
import com.veldaro.object.APIMessage;
import com.veldaro.object.EventInfo;
import com.veldaro.object.FreeDownloadItem;
import com.veldaro.object.SubscriptionDetail;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.APIRequestSingleton;
import com.veldaro.services.APIServices;
import com.veldaro.services.DataServices;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the store API calls: purchase and subscription validation, token generation, event
 * schedules, pack footers and comment reports. Results are saved into Setting and passed to an
 * APIManagerListener.
 */
public class StoreManager {

    /**
     * The type of the onResult payload depends on the calling method. It can be a Map, a
     * SubscriptionDetail, a JSONObject, a JSONArray, a String or null.
     */
    public interface APIManagerListener {
        void onResult(Object results);
        void onError(APIError apiError);
    }

    private BillingProvider mBillingProvider;
    private Context mContext;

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

        // The token header is set before the call, so the request carries the current login token.
        setTokenHeader(headers);
        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
            apiURL, Request.Method.POST, parameter, headers, null, appInfo, new APIServices.APIListener() {

                // This endpoint's result is handled only as a JSON array. An object response
                // produces no callback.
                @Override
                public void onResponse(JSONObject response, APIMessage message) {
                    // no callback
                }

                @Override
                public void onResponse(JSONArray response, APIMessage message) {
                    try {
                        Map result = new HashMap(0);
                        boolean isPackPurchased = false;
                        // The response is an array of product ids. The pack counts as purchased if
                        // packInappId appears anywhere in it.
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
                            // The pack id is added only once, so repeated validation keeps the
                            // list free of duplicates.
                            if (!packInAppIdList.contains(packInappId)) {
                                packInAppIdList.add(packInappId);
                                userProfile.setPurchasedPackList(packInAppIdList);
                                Setting.setUserProfile(userProfile);
                            }
                        }
                        // The listener always gets a Map whose "purchaseResult" holds true or
                        // false.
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
     * This variant sends no token header and no app info. The result is stored as the guest
     * subscription detail. Unlike validateSubscription, the listener receives the
     * SubscriptionDetail itself rather than a Map.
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
                            // "subscription_active" is required, and a missing key ends in onError
                            // through the JSONException below. "can_subscribe" defaults to true
                            // when absent.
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
                            // The profile is saved in both branches before the listener is called.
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
     * This returns a Map with "subscription" (the parsed detail) and "isStatusChanged". The status
     * has changed when the new active flag differs from the stored profile's. With no stored
     * profile, it has changed only if the new detail is active.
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
                            // Each token is stored only if its key is present, so a missing key
                            // leaves the previously saved value in place. The same local variable
                            // is reused for all three.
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

                            // After the tokens are saved, the session is switched from guest, and
                            // the guest subscription detail is removed. The listener gets null on
                            // success.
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
     * The pack id is added at most once. A null list is replaced with a new list holding just this
     * id.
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
        // The profile is written back even when it was null.
        Setting.setUserProfile(userProfile);
    }

    public boolean isUserOwnPack(String packInAppId) {
        // mContext must implement BillingProvider, or this cast throws ClassCastException. The
        // cast result is also kept in mBillingProvider.
        mBillingProvider = (BillingProvider)mContext;
        return isUserOwnPack(mBillingProvider, packInAppId);
    }

    /**
     * A pack is a free pack only for a logged-in user who has downloaded it without buying or
     * redeeming it. A null purchased or redeem list is treated as not containing the pack.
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
     * A pack counts as owned when the billing manager reports it as purchased. For a logged-in
     * user, it also counts as owned when the profile's limited-time entry for it reports
     * isPackExpired() as true.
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
     * This returns an empty list when the file content is empty or cannot be parsed as a list of
     * string maps. Each entry maps keys such as "name", "start_month" and "end_month" to strings.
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

    public void getEventSchedule(final Context context, final APIManagerListener listener) {
        HashMap<String, String> headers = new HashMap<String, String>(0);
        HashMap<String, String> params = new HashMap<>(0);
        String apiURL = Setting.getStoreAPIURL() + "eventSchedule/2.5.0";
        RequestQueue queue = APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();

        Map appInfo = new HashMap(0);
        appInfo.put("context", mContext);
        DataServices.callStringApi(queue,
                apiURL, Request.Method.GET, params, headers, null, appInfo, new APIServices.APIListener() {

                    @Override
                    public void onResponse(JSONArray response, APIMessage message) {
                        // An array response is passed straight through, and the stored event list
                        // is left unchanged.
                        listener.onResult(response);
                    }

                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        // Two passes. First, keep only the local animation events whose window
                        // contains the current time. Then pair each server event with those local
                        // events by name.
                        List<HashMap<String, String>> currentEvent;
                        List<HashMap<String, String>> events = loadAnimationEvent(mContext);
                        currentEvent = new ArrayList<>();
                        for (int i = 0; i < events.size(); i++) {
                            HashMap<String, String> eventResult = events.get(i);
                            Date date = Calendar.getInstance().getTime();
                            int stYear = Calendar.getInstance().get(Calendar.YEAR);
                            int endYear = Calendar.getInstance().get(Calendar.YEAR);

                            int monthNow = Calendar.getInstance().get(Calendar.MONTH);
                            // The month values come from the local file as strings. A non-numeric
                            // value throws NumberFormatException here.
                            int start_month = Integer.parseInt(events.get(i).get("start_month"));
                            int end_month = Integer.parseInt(events.get(i).get("end_month"));
                            // When the event wraps the year end (start month greater than end
                            // month), the end year is moved to next year. For example, start_month
                            // 12 and end_month 1 in 2024 give a window from 2024-12-... to
                            // 2025-1-....
                            if (start_month > end_month) {
                                if (monthNow <= 12) {
                                    endYear += 1;
                                } else {
                                    stYear -= 1;
                                }
                            }

                            String startDate = stYear + "-" + start_month + "-" + events.get(i).get("start_date") + " " + events.get(i).get("start_time");
                            String endDate = endYear + "-" + end_month + "-" + events.get(i).get("end_date") + " " + events.get(i).get("end_time") ;
                            Date stDate = Utils.stringToDate(startDate, Utils.DEFAULT_SERVER_DATE_FORMAT);
                            Date edDate = Utils.stringToDate(endDate, Utils.DEFAULT_SERVER_DATE_FORMAT);
                            if (date.after(stDate) && date.before(edDate)) {
                                currentEvent.add(eventResult);
                            }
                        }
                        List<EventInfo> eventList = new ArrayList<>();
                        try {
                            JSONArray data = response.getJSONArray("event");
                            for (int i = 0; i < data.length(); i++) {
                                EventInfo eventInfo = new EventInfo();
                                // These are reset for each server event, so a countdown date from
                                // an earlier event cannot carry over to this one.
                                Date stDate = null;
                                Date edDate = null;
                                Date ctDate = null;
                                JSONObject event =  (JSONObject)data.get(i);
                                for(int j = 0; j < currentEvent.size(); j++) {
                                    HashMap<String, String> localEvent = currentEvent.get(j);
                                    int curYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
                                    int pastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
                                    // A server event is only used when its event_name matches the
                                    // name of a local event that passed the date filter above. A
                                    // server event with no match adds nothing.
                                    if (localEvent.get("name").equals(event.getString("event_name"))) {
                                        int monthNow = Calendar.getInstance().get(Calendar.MONTH);
                                        Date date = Calendar.getInstance().getTime();
                                        // The newyear and snow windows span the year end. In
                                        // January (Calendar.MONTH is zero-based, so 0), the window
                                        // started last year and ends this year. In any other
                                        // month, it starts this year and ends next year. For
                                        // example, in March 2024 the window is 2024-start to
                                        // 2025-end, and in January 2025 it is 2024-start to
                                        // 2025-end.
                                        if (localEvent.get("name").equals("newyear")) {
                                            if (monthNow != 0) {
                                                int curYear1 = Calendar.getInstance().get(Calendar.YEAR);
                                                String startDate = curYear1 + "-" + localEvent.get("start_month") + "-" + localEvent.get("start_date") + " " + localEvent.get("start_time") ;
                                                String endDate = curYear + "-" + localEvent.get("end_month") + "-" + localEvent.get("end_date") + " " + localEvent.get("end_time") ;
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
                                        // Only the newyear branch sets ctDate. Such an event is
                                        // added without checking that now falls inside its window.
                                        // All other events are added only while now is between
                                        // their start and end.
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
                        // The list is always stored, even when it is empty. The listener receives
                        // the raw response, not the built list.
                        Setting.setEventInfoList(eventList);
                        listener.onResult(response);
                    }

                    @Override
                    public void onError(APIError error) {
                        // On failure, a placeholder event with countdown "-" and empty name and
                        // status is stored.
                        EventInfo emptyEventInfo = new EventInfo();
                        emptyEventInfo.setCountDownEnd("-");
                        emptyEventInfo.setEventName("");
                        emptyEventInfo.setStatus("");
                        Setting.setEventInfo(emptyEventInfo);
                        listener.onError(error);
                    }

                });

    }

    public void getPackFooterInfo(int packId, final Context context, final APIManagerListener listener) {
        String apiURL = Setting.getStoreAPIURL() + "themePackFooter/" + packId;
        // This call sends no parameters, headers or app info.
        APIServices.callStringApi(APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue(),
            apiURL, Request.Method.GET, null, null, null, null, new APIServices.APIListener() {

            @Override
            public void onResponse(JSONArray response, APIMessage message) {
                // no callback
            }

            @Override
            public void onResponse(JSONObject response, APIMessage message) {
                try {
                    // The listener gets the "pack_footer" object only when "error" is false and
                    // the key exists. Otherwise it gets null.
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

    public void reportPackComment(String id, int type, final Context context, final APIManagerListener listener) {
        final String apiURL = Setting.getStoreAPIURL() + "reportPackComment";

        Map<String, String> parameter = new HashMap<String, String>(0);
        HashMap<String, String> headers = new HashMap<String, String>(0);
        setTokenHeader(headers);
        parameter.put("commentId", id);
        // The reason type is sent as a decimal string. For example, 3 becomes "3".
        parameter.put("reasonType", String.valueOf(type));
        Map appInfo = new HashMap(0);
        appInfo.put("context", mContext);

        DataServices.callStringApi(APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue(),
                apiURL, Request.Method.POST, parameter, headers, null, appInfo, new APIServices.APIListener() {

                    // Either response shape counts as success. The response content is not read.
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

}
