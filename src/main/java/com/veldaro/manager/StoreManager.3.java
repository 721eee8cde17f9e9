package com.veldaro.manager;

import android.content.Context;
import android.util.Log;
import android.util.Size;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.object.APIError;
import com.veldaro.object.APIMessage;
import com.veldaro.object.AdMobAdItem;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.object.PhysicalCartData;
import com.veldaro.object.PhysicalProductYouMayLike;
import com.veldaro.object.StoreFeatureItem;
import com.veldaro.object.StoreFeatureSection;
import com.veldaro.object.StoreFeatureSections;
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

public class StoreManager {
    private static StoreManager mInstance;
    private int getPackListStatus;
    private Context mContext;
    private Map mAllItemPrice;
    private List<String> mNeedUpdatePackList;
    private StoreFeatureSections mStoreFeatures;
    private HashMap<String, JSONObject> mStoreStatus;
    private AdMobAdItem mTopChartAdMobDetail;
    private List<Map> mTopChartSegment;
    private BillingProvider mBillingProvider;
    private KeyboardPacks mEveryPackInStore;
    private KeyboardPacks mAllStorePacks;


    public interface APIManagerListener {
        void onResult(Object object);

        void onError(APIError error);
    }


    /**
     * Status 1 is set before the request, so it reads as running until the reply is fully parsed
     * or the request fails.
     */
    public void getKeyboardPack(final Context context, final APIManagerListener listener, final String billingClientKey) {
        // pack list status: 1 running, 2 complete, 3 error
        getPackListStatus = 1;
        String URL = Setting.getStoreAPIURL() + String.format("themePacks/%s/android/%s", "2.11.0", "com.veldaro.pastelkeyboardfree");
        HashMap<String, String> param = new HashMap<>(0);
        HashMap<String, String> header = new HashMap<>(0);
        setTokenHeader(header);

        // The request queue comes from mContext, not the context argument, so mContext must be set
        // before this is called.
        DataServices.callJSONApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(), URL, com.android.volley.Request.Method.GET, param, header, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage message) {
                // Every parse step below shares this one try. A missing required key, a wrong type
                // or a bad pack id throws, and the rest of the response is skipped.
                // getPackListStatus then stays 1, and the listener gets neither onResult nor
                // onError. Fields assigned before the throw keep their new values.
                try {
                    // store_status is required. Without it nothing else in the response is parsed.
                    JSONObject storeStatusJson = response.getJSONObject("store_status");
                    HashMap<String, JSONObject> storeStatus = new HashMap();
                    storeStatus.put("storePhysicalStatus", storeStatusJson);
                    // Results are written to the shared mInstance, not to the receiver, so
                    // mInstance must be non-null by the time the response arrives.
                    StoreManager.mInstance.mStoreStatus = storeStatus;
                    if (response.has("theme_packs")) {
                        JSONArray packsJsonArray = response.getJSONArray("theme_packs");
                        KeyboardPacks keyboardPacks = new KeyboardPacks();
                        for (int i = 0; i < packsJsonArray.length(); i++) {
                            JSONObject obj = (JSONObject) packsJsonArray.get(i);
                            if (obj.getString("pack_name").contains("Weather")) {
                                Log.d("","");
                            }
                            KeyboardPack keyboardPack = new KeyboardPack();
                            keyboardPack.setPackId(obj.getInt("pack_id"));
                            keyboardPack.setPackInappId(obj.getString("pack_inapp_id"));
                            keyboardPack.setPackName(obj.getString("pack_name"));
                            keyboardPack.setThumbnailPath(obj.getString("pack_thumbnail_path"));
                            keyboardPack.setThemeAmount(obj.getInt("theme_amount"));

                            // The badge is set only when the key is present and non-empty;
                            // otherwise the pack keeps its default.
                            if (obj.has("badge_image_path") && obj.getString("badge_image_path").equals("") == false) {
                                keyboardPack.setBadgeImagePath(obj.getString("badge_image_path"));
                            }

                            // Absent and null both leave the crafter flag at its default.
                            if (obj.has("is_crafter_pack") && obj.isNull("is_crafter_pack") == false) {
                                keyboardPack.setCrafterPack(obj.getBoolean("is_crafter_pack"));
                            }

                            keyboardPack.setUpdateTime(obj.getString("update_time"));
                            keyboardPack.setUserDisplayName(obj.getString("user_display_name"));
                            keyboardPack.setUserId(obj.getInt("user_id"));
                            keyboardPack.setPackType(obj.getString("pack_type"));
                            keyboardPack.setChartOrder(obj.getInt("chart_order"));
                            keyboardPack.setRating(obj.getDouble("rating"));
                            keyboardPack.setRateCount(obj.getInt("rate_count"));
                            keyboardPack.setFeaturePack(obj.getInt("feature_pack"));
                            keyboardPack.setDownloadSource(obj.getString("download_source"));
                            keyboardPack.setFreePack(Helper.convertIntToBoolean(obj.getInt("free_pack")));
                            keyboardPack.setNeedDownload(Helper.convertIntToBoolean(obj.getInt("need_download")));
                            keyboardPack.setAvailable(Helper.convertIntToBoolean(obj.getInt("available")));
                            if (obj.has("consumable_product_inapp_id") && obj.isNull("consumable_product_inapp_id") == false) {
                                keyboardPack.setPackInAppIdConsumable(obj.getString("consumable_product_inapp_id"));
                            }
                            keyboardPack.setForSubScriptionOnly(Helper.convertIntToBoolean(obj.getInt("is_for_subscription_only")));
                            keyboardPack.setAnimationTheme(Helper.convertIntToBoolean(obj.getInt("is_animation_theme")));
                            keyboardPack.setPackVersion(obj.getString("version"));

                            // This must run after setPackVersion above, since it compares the
                            // pack's version against the installed one.
                            updateNeedUpdatePack(keyboardPack);

                            // org.json's isNull is true for a missing key as well as an explicit
                            // null, so an absent usage_life_time means no time limit.
                            if (!obj.isNull("usage_life_time")) {
                                keyboardPack.setLimitTimePack(true);
                                keyboardPack.setLifeTimeDays(obj.getInt("usage_life_time"));
                            } else {
                                keyboardPack.setLimitTimePack(false);
                            }

                            if (!obj.isNull("usage_limited_date")) {
                                String date = obj.getString("usage_limited_date");
                                // The date is reformatted for display as an unpadded day, full
                                // month name and four-digit year. The raw server value is not
                                // kept.
                                Date dateFormat = Utils.stringToDate(date, Utils.DEFAULT_RELEASE_DATE_FORMAT);
                                String textDate = Utils.dateToString(dateFormat, "d MMMM yyyy");
                                keyboardPack.setPackUsageLimitedDate(textDate);
                                keyboardPack.setLimitDatePack(true);
                            } else {
                                keyboardPack.setPackUsageLimitedDate("");
                                keyboardPack.setLimitDatePack(false);
                            }
                            // Empty keyword strings are dropped, and the array itself may be
                            // empty.
                            if (obj.has("keywords")) {
                                JSONArray tagsJsonArray = obj.getJSONArray("keywords");
                                for (int j = 0; j < tagsJsonArray.length(); j++) {
                                    String tagTxt = tagsJsonArray.getString(j);
                                    if (tagTxt.equals("") == false) {
                                        keyboardPack.addKeyword(tagTxt);
                                    }

                                }
                            }

                            if (!obj.isNull("expire_date")) {
                                String date = obj.getString("expire_date");
                                Date dateFormat = Utils.stringToDate(date, Utils.DEFAULT_RELEASE_DATE_FORMAT);
                                String textDate = Utils.dateToString(dateFormat, "d MMMM yyyy");
                                keyboardPack.setPackOnStoreUntil(textDate);
                            } else {
                                keyboardPack.setPackOnStoreUntil("");
                            }

                            // Only the first thumbnail file name is used. An empty array throws
                            // and aborts the response.
                            keyboardPack.setThemeThumbnailFileName(obj.getJSONArray("thumbnail_file_name").get(0).toString());
                            keyboardPack.setThemeThumbnailURLPrefix(obj.getString("theme_thumbnail_prefix_url"));
                            keyboardPacks.addPack(keyboardPack);
                        }
                        // This must be assigned before the features block runs, because single
                        // circle and theme items look packs up by id through getAllStorePacks().
                        // If the response has no theme_packs key, packs from an earlier call stay
                        // in place and are used for those lookups.
                        mInstance.mAllStorePacks = keyboardPacks;

                        // Prices are merged into mAllItemPrice, keyed by the id that
                        // Helper.convertInAppIdToPaidModel derives from each SKU. Entries are
                        // overwritten per key and never removed here, so the map grows across
                        // calls. A non-OK result or a null list leaves the map untouched and posts
                        // nothing.
                        SkuDetailsResponseListener skuDetailsListener = new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && skuDetailsList != null) {
                                    for (SkuDetails skuDetail : skuDetailsList) {
                                        Map itemPriceMap = new HashMap(0);
                                        itemPriceMap.put("display_price", skuDetail.getPrice());
                                        // Micros are millionths of the currency unit, so a price
                                        // of 1.99 arrives as 1990000.
                                        itemPriceMap.put("price_macro", skuDetail.getPriceAmountMicros());
                                        itemPriceMap.put("currency_code", skuDetail.getPriceCurrencyCode());
                                        itemPriceMap.put("type", skuDetail.getType());
                                        String bundleId = Helper.convertInAppIdToPaidModel(skuDetail.getSku());
                                        mInstance.mAllItemPrice.put(bundleId, itemPriceMap);
                                    }

                                    // This checks the whole accumulated map, not this batch. The
                                    // toast shows only when no price has ever been stored, and an
                                    // empty reply after earlier successes still posts the
                                    // completion notification.
                                    if (mInstance.mAllItemPrice.size() == 0) {
                                        Toast.makeText(mContext, "not found any product", Toast.LENGTH_LONG).show();
                                    } else {
                                        ObservingService.defaultService().postNotification("OBSERVING_GET_PRODUCT_PRICE_COMPLETE", null);
                                    }


                                }
                            }
                        };
                        // The context passed in must implement BillingProvider. Otherwise the cast
                        // throws inside the try: packs are stored, but no prices are requested and
                        // the listener is never called.
                        mBillingProvider = (BillingProvider) context;
                        List<String> allPack = keyboardPacks.getAllPurchasePackInAppID();
                        // The billing query is asynchronous, so prices normally arrive after
                        // listener.onResult below has already fired. Code that needs prices should
                        // wait for OBSERVING_GET_PRODUCT_PRICE_COMPLETE rather than the listener.
                        mBillingProvider.getBillingManager().querySkuDetailsAsync(BillingClient.SkuType.INAPP, allPack, skuDetailsListener, billingClientKey);
                    }

                    if(response.has("features")){
                        StoreFeatureSections storeFeatureSections = new StoreFeatureSections();
                        JSONArray sectionJsonArray = response.getJSONArray("features");
                        for (int i = 0 ; i < sectionJsonArray.length();i++){
                            JSONObject obj = (JSONObject) sectionJsonArray.get(i);
                            // Each set yields a full section and a see-first section that share
                            // the same item objects, so a change to an item shows in both.
                            StoreFeatureSection storeFeatureSection = new StoreFeatureSection();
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
                                        // For advertisement sets item_detail must be an object
                                        // with the ad fields. For every other set type it is read
                                        // as plain text.
                                        if(setType.equals("advertisement")){
                                            JSONObject itemDetailObject = o.getJSONObject("item_detail");
                                            String adTitle = itemDetailObject.getString("Title");
                                            String adUnitId = itemDetailObject.getString("ad_unit_id");
                                            String appId = itemDetailObject.getString("app_id");
                                            int width = itemDetailObject.getInt("ad_width");
                                            int height = itemDetailObject.getInt("ad_height");
                                            Size adSize = new Size(width,height);
                                            // Ads inside feature sections are always marked
                                            // available, unlike the top-chart ad, which reads its
                                            // own available flag.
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

                                    // see_first is required on every item, and a missing value
                                    // aborts the response.
                                    boolean seeFirst = Helper.convertIntToBoolean(o.getInt("see_first"));
                                    storeFeatureItem.setSeeFirst(seeFirst);

                                    if(setType.equals("circle") && itemType.equals("single")) {
                                        // The pack id is the text after the first colon, so
                                        // "abc:42" and "abc:42:7" both give 42. A url without a
                                        // colon, or with a non-numeric id, throws and aborts the
                                        // whole response through the outer catch.
                                        int packId = Integer.valueOf(url.split(":")[1]);
                                        // An id not in the store list leaves the item's image and
                                        // title unset, but the item is still added to the section.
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
                            // A see-first section is added only when at least one of its items has
                            // see_first set.
                            if(storeFeatureSectionSeefirst.getFeatureItems().size()>0){
                                storeFeatureSections.addSeeFirstItem(storeFeatureSectionSeefirst);
                            }
                        }
                        mInstance.mStoreFeatures = storeFeatureSections;
                    }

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

                    if(response.has("topchart_advertisement_details")){
                        JSONObject advertizeObject = response.getJSONObject("topchart_advertisement_details");
                        // details is first read as text to test for emptiness. An empty string
                        // means no ad, while an object reads back as its JSON text and passes. A
                        // non-empty plain string also passes the test and then throws on
                        // getJSONObject.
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

                    // This is reached only when every block present in the response parsed, and
                    // status becomes 2 only here.
                    ObservingService.defaultService().postNotification("update_tab_bar_badge",null);
                    getPackListStatus = 2;
                    if(listener != null){
                        listener.onResult(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Array-shaped replies are ignored, leaving the status at 1 and the listener uncalled.
            @Override
            public void onResponse(JSONArray response, APIMessage message) {

            }

            @Override
            public void onError(APIError error) {
                // Parse failures inside onResponse never reach this path, because they are caught
                // there.
                getPackListStatus = 3;
                if(listener != null){
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * This reports on mEveryPackInStore, which getKeyboardPack does not assign. That call's
     * progress is tracked in getPackListStatus instead.
     */
    public boolean isGetStorePackCompleted(){
        if(mEveryPackInStore != null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * A pack is marked for update only when it is already in the installed version list and its
     * store version compares as greater. An id already in the list is not added twice. Each
     * addition is persisted through setNeedUpdatePackList, and mNeedUpdatePackList must be
     * non-null.
     */
    public void updateNeedUpdatePack(KeyboardPack pack) {
        Map currentPackVersion = getCurrentPackVersionList();
        if (currentPackVersion.containsKey(pack.getPackInappId())) {
            String versionCurrent = (String) currentPackVersion.get(pack.getPackInappId());
            if (Helper.isVersionAGreaterThanB(pack.getPackVersion(), versionCurrent)) {
                if(mNeedUpdatePackList.contains(pack.getPackInappId()) == false){
                    mNeedUpdatePackList.add(pack.getPackInappId());
                    setNeedUpdatePackList(mNeedUpdatePackList);
                }
            }
        }
    }

    /**
     * The notification fires only if the id was pending, but the list is persisted either way. A
     * null list makes this a no-op.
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
     * Cart calls use the legacy token header against the physical store API. On success the
     * listener receives a PhysicalCartData and must be non-null. Network errors and malformed
     * replies are only logged, so the listener is not called for them.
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
                            // This fails fast when cart is missing, before any object is built.
                            response.getJSONArray("cart");
                            PhysicalCartData physicalCartData = new PhysicalCartData();
                            physicalCartData.setCart(response.getJSONArray("cart"));
                            // getInt truncates fractional amounts, so a sub_total of 12.99 becomes
                            // 12. The same applies to total.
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
     * The listener receives total_quantity as an Integer, and errors are only logged.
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
                Log.d("response","error !");
            }
        });



    }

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
     * The listener always receives a Boolean where true means failure: either the reply's own
     * error flag, or true on a network error. A variationId of 0 means no variation, and no
     * variation_id is sent.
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

        if(variationId != 0){
            params.put("variation_id", String.valueOf(variationId));
        }
        if(variationAttribute != null){
            for(Map.Entry m :variationAttribute.entrySet()){
                // Each attribute key gets the attribute_pa_ prefix, so "color" is sent as
                // attribute_pa_color. Because of the prefix, attributes cannot overwrite
                // product_id or quantity.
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
     * The listener is called once per related product with a single PhysicalProductYouMayLike, not
     * once with a list. An entry that fails to parse is skipped and the rest still arrive. Object
     * replies and errors produce no callback.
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


}
