package com.veldaro.manager;

import android.content.Context;
import android.util.Log;
import android.util.Size;
import com.veldaro.helper.Helper;
import com.veldaro.object.APIError;
import com.veldaro.object.APIMessage;
import com.veldaro.object.AdMobAdItem;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.StoreFeatureItem;
import com.veldaro.object.StoreFeatureSection;
import com.veldaro.object.StoreFeatureSections;
import com.veldaro.services.APIRequestSingleton;
import com.veldaro.services.APIServices;
import com.veldaro.services.DataServices;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the feature sections for the today store and the physical store, each filled by its own
 * request and tracked by its own load status.
 */
public class StoreManager {

    // region Variables
    private static StoreManager mInstance;
    // Load status: 1 = in progress, 2 = loaded, 3 = failed
    private int getProductListStatus;
    /**
     * Uses the same codes as getProductListStatus, for the today store load.
     */
    private int getTodayListStatus;
    private Context mContext;
    private StoreFeatureSections mPhysicalStoreFeature;
    private StoreFeatureSections mTodayStoreFeature;

    // endregion

    // region Listener
    public interface APIManagerListener {
        /**
         * Both loaders pass null here on success; the parsed sections are kept on the manager.
         */
        void onResult(Object response);
        void onError(APIError error);
    }

    // endregion

    // region API

    public void getTodayStore(final Context context, final APIManagerListener listener) {
        // Set before the request so the load shows as in progress until a callback changes it.
        getTodayListStatus = 1;
        Setting.getStoreAPIURL();
        String todayUrl = Setting.getStoreAPIURL() + "features/com.veldaro.pastelkeyboardfree/2.11.0/android/today";
        Map param = new HashMap(0);
        Map header = new HashMap(0);
        setTokenHeader(header);
        DataServices.callJSONApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                todayUrl, 0, param, header, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage apiMessage) {

            }

            // The today endpoint answers with a JSON array of sections. The object overload above
            // does nothing, so an object response leaves the status at 1.
            @Override
            public void onResponse(JSONArray response, APIMessage apiMessage) {
                StoreFeatureSections sections = new StoreFeatureSections();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject sectionJSON = (JSONObject) response.get(i);
                        StoreFeatureSection section = new StoreFeatureSection();
                        // Mirrors the section's title, type and product type but collects only
                        // see_first items. The same item objects are added to both sections.
                        StoreFeatureSection seeFirstSection = new StoreFeatureSection();
                        String type = sectionJSON.getString("set_type");
                        section.setTitle(sectionJSON.getString("set_title"));
                        section.setType(type);
                        section.setProductType(sectionJSON.getString("set_product_type"));
                        seeFirstSection.setTitle(sectionJSON.getString("set_title"));
                        seeFirstSection.setType(type);
                        seeFirstSection.setProductType(sectionJSON.getString("set_product_type"));
                        // A section without "items" is still added, with no items.
                        if(sectionJSON.has("items")){
                            JSONArray itemsJSON = sectionJSON.getJSONArray("items");
                            for (int j = 0; j < itemsJSON.length(); j++) {
                                JSONObject itemJSON = (JSONObject) itemsJSON.get(j);
                                StoreFeatureItem item = new StoreFeatureItem();
                                String itemType = itemJSON.getString("item_type");
                                String url = itemJSON.getString("item_url");
                                item.setUrl(url);
                                item.setType(itemType);
                                // isNull is true both for a missing key and for a JSON null, so
                                // these optional fields stay unset in either case.
                                if(!itemJSON.isNull("pack_name")){
                                    item.setPackName(itemJSON.getString("pack_name"));
                                }
                                if(!itemJSON.isNull("pack_thumbnail_url")){
                                    item.setPackThumbnailImageUrl(itemJSON.getString("pack_thumbnail_url"));
                                }
                                if(!itemJSON.isNull("item_detail")){
                                    // This tests the section's set_type, not the item's type. Only
                                    // advertisement sections read item_detail as an object; all
                                    // others read it as a string.
                                    if(type.equals("advertisement")){
                                        JSONObject jsonObject = itemJSON.getJSONObject("item_detail");

                                        String title = jsonObject.getString("Title");
                                        String unitId = jsonObject.getString("ad_unit_id");
                                        String appId = jsonObject.getString("app_id");
                                        int width =  jsonObject.getInt("ad_width");
                                        int height =  jsonObject.getInt("ad_height");
                                        // Width and height pass through Size unchanged into the ad
                                        // item.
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

                                // see_first is required on every item. A missing key throws
                                // JSONException and drops the whole response, not just this item.
                                boolean seeFirst = Helper.convertIntToBoolean(itemJSON.getInt("see_first"));
                                item.setSeeFirst(seeFirst);

                                if(type.equals("circle") && itemType.equals("single")){
                                    // Single items carry their pack id in the url, e.g. "pack:2"
                                    // gives packID 2. A url without a colon or with a non-numeric
                                    // id throws an unchecked exception, which the JSONException
                                    // handler below does not catch.
                                    String [] packStringID = url.split(":");   //pack:2
                                    int packID = Integer.valueOf(packStringID[1]);
                                    // Looks the pack up among all store packs by id. When no pack
                                    // comes back, the item keeps no image or title from this
                                    // branch.
                                    KeyboardPack keyboardPack = mInstance.getAllStorePacks().getPack(packID);
                                    if(keyboardPack != null) {
                                        item.setItemImageUrl(keyboardPack.getThumbnailPath());
                                        item.setTitle(keyboardPack.getPackName());
                                    }
                                }
                                else if(type.equals("theme") && itemType.equals("single")){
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
                                    if(!itemJSON.isNull("item_title")){
                                        item.setTitle(itemJSON.getString("item_title"));
                                    }
                                    if(!itemJSON.isNull("item_image_url")){
                                        item.setItemImageUrl(itemJSON.getString("item_image_url"));
                                    }
                                }
                                section.addItem(item);
                                if(seeFirst){
                                    seeFirstSection.addItem(item);
                                }
                            }
                        }
                        sections.addItem(section);
                        // A see-first section is added only when at least one item had see_first
                        // set.
                        if(seeFirstSection.getFeatureItems().size() > 0){
                            sections.addSeeFirstItem(seeFirstSection);
                        }
                    }
                    // The new sections replace the stored ones only after every section has
                    // parsed. On a parse failure the previous mTodayStoreFeature stays in place.
                    mInstance.mTodayStoreFeature = sections;
                    getTodayListStatus = 2;
                    if(listener != null) {
                        // The listener gets null. Callers read the parsed result from the stored
                        // sections.
                        listener.onResult(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getTodayListStatus = 3;
                }
            }

            @Override
            public void onError(APIError error) {
                Log.d("","");
                // Marks the load as failed before handing the error on.
                getTodayListStatus = 3;
                listener.onError(error);
            }
        });
    }
    // endregion

    // region Physical Store API
    public void getPhysicalStore(final Context context, final APIManagerListener listener){
        getProductListStatus = 1;
        Setting.getStoreAPIURL();
        // The physical store has its own base URL, separate from the today store URL.
        String baseUrl = Setting.getPhysicalStoreAPIURL()+"features/android/com.veldaro.pastelkeyboardfree";
        Map param = new HashMap(0);
        Map header = new HashMap(0);
        setTokenHeader(header);
        DataServices.callJSONApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(),
                baseUrl, 0, param, header, new APIServices.APIListener() {
            @Override
            public void onResponse(JSONArray results, APIMessage apiMessage) {

            }

            // The physical endpoint answers with an object holding a "features" array. Without
            // that key nothing is parsed, the status is left unchanged and the listener is not
            // called.
            @Override
            public void onResponse(JSONObject results, APIMessage apiMessage) {
                if(results.has("features")) {
                    StoreFeatureSections sections = new StoreFeatureSections();
                    JSONArray featuresJSON = null;
                    try {
                        featuresJSON = results.getJSONArray("features");
                        for (int i = 0; i < featuresJSON.length(); i++) {
                            JSONObject sectionJSON = (JSONObject) featuresJSON.get(i);
                            StoreFeatureSection section = new StoreFeatureSection();
                            // Physical sections carry no product type, unlike today sections.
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
                                    // is_on_sale is required on physical store items. A missing
                                    // key throws JSONException and drops the whole response.
                                    item.setOnSale(itemJSON.getBoolean("is_on_sale"));
                                    if (!itemJSON.isNull("pack_name")) {
                                        item.setPackName(itemJSON.getString("pack_name"));
                                    }
                                    if (!itemJSON.isNull("pack_thumbnail_url")) {
                                        item.setPackThumbnailImageUrl(itemJSON.getString("pack_thumbnail_url"));
                                    }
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
                                    // As in the today parse, see_first is required on every item.
                                    boolean seeFirst = Helper.convertIntToBoolean(itemJSON.getInt("see_first"));
                                    item.setSeeFirst(seeFirst);

                                    if (type.equals("circle") && itemType.equals("single")) {
                                        // Same "pack:2" form as in the today parse. The same
                                        // unchecked exceptions apply to a malformed url.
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
                        // Replaces the stored physical sections only after the whole array has
                        // parsed.
                        mInstance.mPhysicalStoreFeature = sections;
                        getProductListStatus = 2;
                        if (listener != null) {
                            listener.onResult(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(APIError error) {
                // Marks the physical load as failed before handing the error on.
                getProductListStatus = 3;
                listener.onError(error);
            }
        });


    }
    // endregion
}
