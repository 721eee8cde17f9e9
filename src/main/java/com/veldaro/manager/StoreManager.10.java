package com.veldaro.manager;

import android.content.Context;
import android.util.Log;
import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.AppSecureSharePref;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.object.APIError;
import com.veldaro.object.APIMessage;
import com.veldaro.object.CommentDetail;
import com.veldaro.object.FreeDownloadItem;
import com.veldaro.object.InAppPreviewItem;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.OfferItemDetail;
import com.veldaro.object.PhysicalProductItem;
import com.veldaro.object.PromoOfferCondition;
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

public class StoreManager {

    private static StoreManager mInstance;
    private Context mContext;

    public void canCommentProduct(int productId, final Context context, final APIManagerListener listener) {
        String URL = Setting.getPhysicalStoreAPIURL() + "review/permission";
        Map<String,String> params = new HashMap<>(0);
        HashMap<String, String> legacyTokenHeader = new HashMap<>(0);
        // Product reviews use the legacy token header and the physical store URL. canCommentPack
        // uses the regular token header and the store URL.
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
                    // A missing can_review field, a missing review field or a rating that is not a
                    // number ends in the catch below, and the listener then receives nothing.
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
                Log.d("abcde", "ccccc");
            }
        });
    }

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
                    // Parsing here follows canCommentProduct, but this request also sends a
                    // platform name and a fixed bundle id.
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

    public void webStoreRedeem(String referenceCode, final APIManagerListener listener) {
        HashMap<String, String> params = new HashMap<>(0);
        Map<String, String> subParams = new HashMap<>(0);
        // This map carries the token header. subParams below form the request body.
        setTokenHeader(params);
        subParams.put("referenceNumber", referenceCode);
        subParams.put("appBundleId", "com.veldaro.pastelkeyboardfree");
        subParams.put("platformName", "android");
        String URL = Setting.getStoreAPIURL() + "ais/syncDcbAvailableTransactionByReferenceNumber";
        APIServices.callStringApi(APIRequestSingleton.getInstance(mContext).getRequestQueue(), URL, 1, subParams, params, null, null, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONArray response, APIMessage callMessage) {
                try {
                    // Each JSON array element becomes a map holding product_name and product_id.
                    // An empty array yields an empty list, and any element without those fields
                    // ends in the catch, so the listener then receives nothing.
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

    public void consumablePrePurchase(String packProductId, String productId, double paymentAmound, String currency, final APIManagerListener listener) {
        Map<String,String> params = new HashMap<>(0);
        HashMap<String, String> tokenHeader = new HashMap<>(0);
        setTokenHeader(tokenHeader);
        params.put( "packInappId", packProductId);
        params.put("platformName", "android");
        params.put("appBundleId", "com.veldaro.pastelkeyboardfree");
        params.put( "consumableProductInappId", productId);
        // The price is sent as Java's double text, so 29 becomes "29.0" and 0.99 becomes "0.99".
        params.put("price", String.valueOf(paymentAmound));
        params.put("currency", currency);
        String URL = Setting.getStoreAPIURL() + "consumable/prePurchased";
        APIServices.callStringApi(APIRequestSingleton.getInstance(mContext).getRequestQueue(), URL, 1, params, tokenHeader, null, null, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage callMessage) {
                try {
                    // On success, the listener gets the reference number as a String. A reply
                    // without it yields null rather than an error.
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

    public void consumableUpdatePurchaseStatus(String status, String referenceCode, final APIManagerListener listener) {
        Map<String,String> params = new HashMap<>(0);
        HashMap<String, String> tokenHeader = new HashMap<>(0);
        setTokenHeader(tokenHeader);
        params.put( "paymentReferenceNumber", referenceCode);
        // The status is appended to the path as given, without encoding.
        String URL = Setting.getStoreAPIURL() + "consumable/updatePaymentStatus/" + status;
        APIServices.callStringApi(APIRequestSingleton.getInstance(mContext).getRequestQueue(), URL, 1, params, tokenHeader, null, null, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage callMessage) {
                // Both response shapes report null, so callers learn only whether the call
                // succeeded.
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

    public void cancelAISSubscription(final APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + "/ais/dcb/subscription/cancel";
        HashMap<String, String> params = new HashMap<>(0);
        HashMap<String, String> tokenHeader = new HashMap<>(0);
        setTokenHeader(tokenHeader);
        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(), url, 1, params, tokenHeader, null, null, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage callMessage) {
                // A non-null reply is passed on as its JSON text. A null reply becomes an APIError
                // built from the call message.
                if (response != null) {
                    String result = response.toString();
                    listener.onResult(result);
                } else {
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

    public void getCancelAISSubscriptionStatus(final APIManagerListener listener) {
        String url = Setting.getStoreAPIURL() + "/ais/dcb/subscription/cancel/status";
        HashMap<String, String> params = new HashMap<>(0);
        HashMap<String, String> tokenHeader = new HashMap<>(0);
        setTokenHeader(tokenHeader);
        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(), url, 0, params, tokenHeader, null, null, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage callMessage) {
                try {
                    // The listener gets a Boolean. A missing "cancel" field is reported through
                    // onError with the JSON exception message.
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
     * A logged-in user with an inactive subscription gets null. A guest gets the stored detail
     * without any active check.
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
     * Counts only active subscriptions whose product id ends in ".subscription10" or
     * ".subscription9". Guests use the stored guest detail.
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
     * Unlike the getter, this method and the remover below require mInstance to be set.
     */
    private static void setGuestSubscriptionDetail(SubscriptionDetail subscriptionDetail) {
        AppSecureSharePref.getInstance(mInstance.mContext).setObject("GuestSubscriptionDetail", subscriptionDetail, SubscriptionDetail.class);
    }

    /**
     * Returns null when no instance exists yet or nothing is stored. Guests are then treated as
     * having no subscription.
     */
    private static SubscriptionDetail getGuestSubscriptionDetail() {
        if (mInstance != null) {
            if (AppSecureSharePref.getInstance(mInstance.mContext).containItem("GuestSubscriptionDetail")) {
                return (SubscriptionDetail) AppSecureSharePref.getInstance(mInstance.mContext).getObject("GuestSubscriptionDetail", SubscriptionDetail.class);
            }
        }
        return null;
    }

    private static void removeGuestSubscriptionDetail() {
        AppSecureSharePref.getInstance(mInstance.mContext).removeItem("GuestSubscriptionDetail");
    }

    /**
     * Returns 2 when a limited-time pack has expired, which takes precedence. For the starter pack
     * it returns 3 when Helper.haveStartPack is true, and 1 otherwise. For any other pack it
     * returns 0 when the pack is neither purchased, downloaded nor redeemed, and 1 otherwise.
     * Guests are checked only against BillingManager purchases.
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
     * A promo is offered only to a user with no active subscription who has had a last-active date
     * recorded. The local variable holds that stored timestamp, not the current time.
     */
    public boolean canOfferPromoOffer() {
        String currentTime = AppSecureSharePref.getInstance(mContext).getItem("LastSubscriptionActiveDateKey");
        return !isUserSubscriptionActive() && currentTime != null;
    }

    public OfferItemDetail getActivePromoOffer(ArrayList<OfferItemDetail> offerItemList, HashMap productDetails) {
        Map<String,Object> productPriceDetail = null;
        boolean isPromoPriceExist = false;
        if (productDetails != null) {
            productPriceDetail = (Map<String, Object>) productDetails.get("price_details");
            isPromoPriceExist = productPriceDetail.containsKey("promo1");
        }
        // Only the first offer item is checked, and only when the product has a "promo1" price.
        // When the offer is active, the item is changed in place to carry the promo offer token.
        if (canOfferPromoOffer() && offerItemList != null && offerItemList.size() > 0 && isPromoPriceExist) {
            boolean isActivePromoOffer = false;
            HashMap promoItem = (HashMap) productPriceDetail.get("promo1");
            String promoOfferToken = (String) promoItem.get("offer_token");
            OfferItemDetail offerItem = offerItemList.get(0);
            PromoOfferCondition condition = getPromoOfferConditionWithPromoOfferId(offerItem.getOfferId());
            Date currentDate = new Date();
            if (condition != null) {
                if (condition.getBubbleOfferStartDate() != null && condition.getBubbleOfferEndDate() != null) {
                    // Both comparisons are exclusive. A time inside either the main window or the
                    // bubble window counts, and the bubble window is checked only when both of its
                    // dates are set.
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

    public PromoOfferCondition getPromoOfferConditionWithPromoOfferId(String promoOfferId) {
        String lastSubScriptionActiveTime = AppSecureSharePref.getInstance(mContext).getItem("LastSubscriptionActiveDateKey");
        // No condition exists until a positive last-active timestamp has been stored. A stored
        // value that is not a number makes Long.valueOf throw NumberFormatException.
        if (lastSubScriptionActiveTime == null || Long.valueOf(lastSubScriptionActiveTime) <= 0) {
            return null;
        }
        HashMap<String, String> promoOfferMap = (HashMap<String, String>) AppSecureSharePref.getInstance(mContext).getMap("PromoOfferConditionKey");
        if (promoOfferMap == null) {
            // Without a stored condition map, the main offer window is derived from the last
            // active date: it opens 30 days after that date and runs 90 days. For example, last
            // active on day 0 gives a window from day 30 to day 120.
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
            // Once that window has passed, it restarts at the current time for another 90 days,
            // but only if the extend flag is set. The flag is cleared right after, whether or not
            // it was used, so one flag allows at most one extension.
            if (currentDate.after(mainOfferEndDate)) {
                if (AppPreferences.defaultPreferences(mContext).getBoolean("KeyIsExtendPromoOfferPeriod") == true) {
                    mainOfferStartDate = currentDate;
                    mainOfferEndDateCalendar = Calendar.getInstance();
                    mainOfferEndDateCalendar.setTime(currentDate);
                    mainOfferEndDateCalendar.add(Calendar.DAY_OF_MONTH, 90);
                    mainOfferEndDate = mainOfferEndDateCalendar.getTime();
                }
            }
            AppPreferences.defaultPreferences(mContext).setBoolean("KeyIsExtendPromoOfferPeriod", false);

            PromoOfferCondition condition = new PromoOfferCondition();
            condition.setMainOfferStartDate(mainOfferStartDate);
            condition.setMainOfferEndDate(mainOfferEndDate);
            condition.setOfferId(promoOfferId);


            // The map is always written with a single entry here, which replaces any other promo
            // ids. This is what lets activateBubblePromoOffer treat the first key as the only one.
            HashMap<String, String> map = new HashMap<>(0);
            map.put(promoOfferId, Utils.serializeObject(condition));
            AppSecureSharePref.getInstance(mContext).setMap("PromoOfferConditionKey", map);
            return condition;
        } else {
            // Once a map is stored, it is returned as is. The 30/90-day window is not recomputed
            // until clearPromoOfferCondition removes it.
            PromoOfferCondition condition = (PromoOfferCondition) Utils.deserializeObject(promoOfferMap.get(promoOfferId), PromoOfferCondition.class);
            return condition;
        }
    }

    public boolean shouldActivateBubblePromoOffer() {
        String lastBubbleActiveTime = AppSecureSharePref.getInstance(mContext).getItem("ActivatedBubblePromoOfferKey");
        // The bubble fires at most once, because activateBubblePromoOffer sets
        // ActivatedBubblePromoOfferKey. canOfferPromoOffer has already confirmed that the
        // last-active timestamp is not null, so the Long.valueOf below gets a value.
        if (canOfferPromoOffer() && lastBubbleActiveTime == null) {
            long lastSubscriptionActiveTime =  Long.valueOf(AppSecureSharePref.getInstance(mContext).getItem("LastSubscriptionActiveDateKey"));
            Date currentDate = new Date();
            Date date = new Date(lastSubscriptionActiveTime);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DAY_OF_MONTH, 30);

            Date finalDate = c.getTime();
            // Strict bounds: now must fall after the last active date and before 30 days past it.
            if (currentDate.after(date) && (currentDate.before(finalDate))) {
                activateBubblePromoOffer();
                return true;
            }
            return false;
        }
        return false;
    }

    public void activateBubblePromoOffer() {
        HashMap<String, String> promoOfferMap = (HashMap<String, String>) AppSecureSharePref.getInstance(mContext).getMap("PromoOfferConditionKey");
        PromoOfferCondition condition = null;
        String promoOfferId = null;
        if (promoOfferMap == null) {
            // With no stored map, this call also stores a fresh condition through
            // getPromoOfferConditionWithPromoOfferId. The map built below then replaces it.
            OfferItemDetail firstPromoOfferItem = getFirstPromoOfferItem();
            if (firstPromoOfferItem != null) {
                promoOfferMap = new HashMap<>(0);
                promoOfferId = firstPromoOfferItem.getOfferId();
                condition = getPromoOfferConditionWithPromoOfferId(promoOfferId);
            }
        } else {
            List<String> keyList = new ArrayList<>(promoOfferMap.keySet());
            // HashMap key order is not defined, but this map only ever holds one entry, so index 0
            // is that entry.
            promoOfferId = keyList.get(0);
            condition = (PromoOfferCondition) Utils.deserializeObject(promoOfferMap.get(promoOfferId), PromoOfferCondition.class);
        }
        // If no condition is found, neither the map nor the activated flag is written, so
        // shouldActivateBubblePromoOffer can fire again later.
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
            AppSecureSharePref.getInstance(mContext).setItem("ActivatedBubblePromoOfferKey", "true");
        }
    }

    /**
     * Scans the cached preview items in order and returns the first promo offer of the first item
     * of type 5 or 6 that has any.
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

    public void updateLastSubscriptionActiveDate(long dateInLong) {
        String lastSubscriptionActiveTime = AppSecureSharePref.getInstance(mContext).getItem("LastSubscriptionActiveDateKey");
        if (lastSubscriptionActiveTime != null) {
            // A strictly newer date drops the stored promo condition and the bubble flag, so both
            // are derived again from the new date. An equal or older date still overwrites the
            // stored value but keeps the condition. The first value ever stored clears nothing.
            if (dateInLong > Long.valueOf(lastSubscriptionActiveTime)) {
                clearPromoOfferCondition();
            }
        }
        AppSecureSharePref.getInstance(mContext).setItem("LastSubscriptionActiveDateKey", String.valueOf(dateInLong));
    }

    public void removeLastSubscriptionActiveDate() {
        AppSecureSharePref.getInstance(mContext).removeItem("LastSubscriptionActiveDateKey");
        // Without a last-active date, no condition can be built, so any stored one is dropped as
        // well.
        clearPromoOfferCondition();
    }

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
     * The type of the data passed to onResult depends on the call. The canComment methods pass a
     * Map, webStoreRedeem passes a List of HashMap, consumablePrePurchase passes a String or null,
     * and getCancelAISSubscriptionStatus passes a Boolean.
     */
    public interface APIManagerListener {
        public void onResult(Object data);
        public void onError(APIError apiError);
    }
}
