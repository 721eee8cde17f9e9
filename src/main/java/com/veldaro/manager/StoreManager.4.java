package com.veldaro.manager;

import android.content.Context;
import android.util.Log;
import com.android.volley.Request;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.object.APIError;
import com.veldaro.object.APIMessage;
import com.veldaro.object.AdMobAdItem;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.object.PhysicalAttributesDataItem;
import com.veldaro.object.PhysicalAttributesItem;
import com.veldaro.object.PhysicalCartData;
import com.veldaro.object.PhysicalProductItem;
import com.veldaro.object.PhysicalProductVariationColor;
import com.veldaro.object.PhysicalProductVariationItem;
import com.veldaro.object.PhysicalVariationAttributeItem;
import com.veldaro.object.ThemeChartItem;
import com.veldaro.object.ThemeChartItems;
import com.veldaro.services.APIRequestSingleton;
import com.veldaro.services.APIServices;
import com.veldaro.services.DataServices;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Issues theme-store and physical-store requests through the shared Volley queue, parses the JSON
 * replies into model objects and reports through APIManagerListener.
 */
public class StoreManager {

    private Context mContext;

    /**
     * Theme chart cache, filled by getThemeChart and read by getThemeThumbnailUrl. It stays null
     * until the first successful chart load.
     */
    public ThemeChartItems allThemeChartItems;



    /**
     * Only the cart item key and quantity go into the request parameters; productId is not sent.
     */
    public void updateCart(String cartItemKey, int quantity, int productId, final APIManagerListener listener) {

        String url = Setting.getPhysicalStoreAPIURL() + "cart/item/update";
        Map<String, String> mapParams = new HashMap<>(0);
        Map<String, String> headerParams = new HashMap<>(0);
        Map<String, Object> data = new HashMap<>(0);

        data.put("context", mContext);
        mapParams.put("cart_item_key", String.valueOf(cartItemKey));
        mapParams.put("quantity", String.valueOf(quantity));


        // Physical-store endpoints use the legacy token header, while the theme-store calls in
        // this class use setTokenHeader.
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

                            JSONArray jsonArray = response.getJSONArray("cart");

                            PhysicalCartData cartData = new PhysicalCartData();

                            cartData.setCart(response.getJSONArray("cart"));

                            // getInt truncates a fractional value, e.g. 12.5 becomes 12. The same
                            // applies to the totals below.
                            cartData.setSubTotal(response.getInt("sub_total"));

                            cartData.setTotalQuantity(response.getInt("total_quantity"));

                            cartData.setCurrencySymbol(response.getString("currency_symbol"));

                            cartData.setTotal(response.getInt("total"));


                            // Reached only when all five keys parse. On a missing key, or on a
                            // request error, the listener is never called.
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
     * The result is a new PhysicalProductItem handed to onResult. The physicalProductItem argument
     * is not written to. Any missing required key or wrongly typed value throws, is caught below,
     * and the listener is never called, not even onError.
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

                            // "pricing_info" is required, but each price inside it may be JSON
                            // null, which is stored as 0.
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

                            // If "variations" is empty, setVariations is never called and the item
                            // keeps its default. The same holds for attributes, per-attribute data
                            // and gallery entries.
                            ArrayList<PhysicalProductVariationItem> variationList = new ArrayList<>(0);
                            for (int i = 0; i < jsonObjectVariations.length(); i++) {
                                JSONObject variationObject = jsonObjectVariations.getJSONObject(i);

                                PhysicalProductVariationItem item = new PhysicalProductVariationItem();

                                PhysicalVariationAttributeItem itemAttributes = new PhysicalVariationAttributeItem();


                                JSONObject attributes = variationObject.getJSONObject("attributes");

                                Iterator<String> keys = attributes.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    String absName = absoluteAttributeName(key);
                                    // Null only when the key is made only of underscores; such
                                    // keys are skipped.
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
                                physicalProductItems.setVariations(variationList);

                            }

                            /*Set Attributes*/

                            JSONArray arrayAttributes = response.getJSONArray("attributes");
                            ArrayList<PhysicalAttributesItem> attributeList = new ArrayList<>(0);
                            for (int i = 0; i < arrayAttributes.length(); i++) {
                                JSONObject attributesObjects = arrayAttributes.getJSONObject(i);

                                PhysicalAttributesItem item = new PhysicalAttributesItem();

                                item.setTitle(attributesObjects.getString("title"));

                                item.setType(attributesObjects.getString("type"));

                                // Normalised the same way as the variation attribute keys above,
                                // so "pa_size" and "attribute_pa_size" both become "size" and can
                                // be matched against each other.
                                item.setName(absoluteAttributeName(attributesObjects.getString("name")));
                                ArrayList<PhysicalAttributesDataItem> dataItemArrayList = new ArrayList<>(0);

                                JSONArray arrayData = attributesObjects.getJSONArray("data");

                                for (int index = 0; index < arrayData.length(); index++) {
                                    PhysicalAttributesDataItem attributesDataItem = new PhysicalAttributesDataItem();

                                    attributesDataItem.setDisplayName(arrayData.getJSONObject(index).getString("display_name"));

                                    ArrayList<Object> colorList = new ArrayList<>(0);
                                    // Both "image" and "color" are optional. "color" is read as an
                                    // array with red, green and blue at indices 0 to 2; a shorter
                                    // array throws and drops the whole response.
                                    if (arrayData.getJSONObject(index).has("image")) {
                                        attributesDataItem.setImageUrl(arrayData.getJSONObject(index).getString("image"));
                                    }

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


                                    // "slug" is required for every data entry.
                                    attributesDataItem.setSlug(arrayData.getJSONObject(index).getString("slug"));

                                    dataItemArrayList.add(attributesDataItem);

                                    item.setData(dataItemArrayList);

                                }

                                attributeList.add(item);
                                physicalProductItems.setAttributes(attributeList);

                            }


                            /*Set Gallery*/
                            JSONArray arrayGallery = response.getJSONArray("gallery");

                            ArrayList<String> galleryArrayItems = new ArrayList<>(0);
                            for (int i = 0; i < arrayGallery.length(); i++) {
                                galleryArrayItems.add(arrayGallery.getString(i));
                            }

                            physicalProductItems.setGallery(galleryArrayItems);


                            physicalProductItems.setProductId(response.getInt("product_id"));

                            physicalProductItems.setProductName(response.getString("product_name"));

                            physicalProductItems.setImageUrl(response.getString("image_url"));

                            physicalProductItems.setProductSku(response.getString("product_sku"));

                            // Read as a string, not a boolean.
                            physicalProductItems.setIsSoldIndividually(response.getString("is_sold_individually"));


                            // A null weight is stored as the string "0", so callers always get a
                            // string.
                            if (!response.isNull("weight")) {
                                physicalProductItems.setWeight(response.getString("weight"));
                            } else {
                                physicalProductItems.setWeight("0");
                            }


                            // Dimensions are kept as the raw JSON object.
                            physicalProductItems.setDimensions(response.getJSONObject("dimensions"));

                            physicalProductItems.setShortDescription(response.getString("short_description"));

                            physicalProductItems.setProductCopyright(response.getString("product_copyright"));

                            physicalProductItems.setFiveStarCount(response.getInt("fiveStar"));

                            physicalProductItems.setFourStarCount(response.getInt("fourStar"));

                            physicalProductItems.setThreeStarCount(response.getInt("threeStar"));

                            physicalProductItems.setTwoStarCount(response.getInt("twoStar"));

                            physicalProductItems.setOneStarCount(response.getInt("oneStar"));

                            physicalProductItems.setRating(response.getDouble("rating"));

                            physicalProductItems.setRateCount(response.getInt("rate_count"));

                            physicalProductItems.setMaxQty(response.getInt("max_qty"));


                            physicalProductItems.setMinQty(response.getInt("min_qty"));

                            physicalProductItems.setOnSale(response.getBoolean("is_on_sale"));
                            physicalProductItems.setStockAmount(response.getInt("stock_amount"));


                            listener.onResult(physicalProductItems);


                        } catch (Exception e) {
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
        // Keeps the last "_"-separated segment, e.g. "attribute_pa_color" gives "color". A name
        // with no underscore comes back whole. A name made only of underscores splits to an empty
        // array and gives null. A null name throws.
        String[] arrStr = str.split("_");

        String result = null;
        if (arrStr.length > 0) {

            result = arrStr[arrStr.length - 1];
        }

        return result;
    }

    public void getKeyboardPackRecommend(final APIManagerListener listener) {
        // The path carries the app bundle id, the platform and a version segment.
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

                    // Only the first element of "data" is used. An empty "data" array throws, and
                    // the listener is never called.
                    JSONArray pack = response.getJSONArray("data").getJSONObject(0)
                            .getJSONArray("theme_suggestions");

                    KeyboardThemes packs = new KeyboardThemes();
                    for (int i = 0; i < pack.length(); i++) {
                        // Current pack object
                        JSONObject jsonObject = (JSONObject) pack.get(i);

                        KeyboardTheme keyboardTheme = new KeyboardTheme();
                        // The numeric pack_id is stored as a string in-app id.
                        keyboardTheme.setPackInappId(String.valueOf(jsonObject.getInt("pack_id")));
                        keyboardTheme.setThemeId(jsonObject.getInt("theme_id"));
                        keyboardTheme.setThumbnailImageUrl(jsonObject.getString("thumbnail_image_url"));
                        keyboardTheme.setBadgeImageUrl(jsonObject.getString("badge_image_url"));
                        keyboardTheme.setTextDescription(jsonObject.getString("text_description"));
                        keyboardTheme.setAnimationTheme(Helper.convertIntToBoolean(jsonObject.getInt("is_animation_theme")));

                        // Every theme from this endpoint is flagged as recommended.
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

            // Request errors are only logged; the listener's onError is not called.
            @Override
            public void onError(APIError error) {
                Log.d("", "");
            }
        });

    }

    /**
     * Fills the caller's pack in place and returns that same object through onResult. When the
     * response has no "pack_detail", the pack comes back unchanged. If parsing throws partway,
     * fields set before the failing key stay set on the pack and no callback fires.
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

                                pack.setOnWishList(jsonObject.getBoolean("is_on_wishlist"));

                                // A null "usage_life_time" means no time limit, and the lifetime
                                // days are left as they were.
                                if (!jsonObject.isNull("usage_life_time")) {
                                    pack.setLimitTimePack(true);
                                    pack.setLifeTimeDays(jsonObject.getInt("usage_life_time"));
                                } else {
                                    pack.setLimitTimePack(false);
                                }


                                // The limited date is re-rendered with the pattern "d MMMM yyyy":
                                // an unpadded day, the full month name and a four-digit year. When
                                // it is absent, an empty string is stored.
                                if (!jsonObject.isNull("usage_limited_date")) {
                                    String limitDate = Utils.dateToString(Utils.stringToDate(jsonObject.getString("usage_limited_date"), Utils.DEFAULT_RELEASE_DATE_FORMAT), "d MMMM yyyy");
                                    pack.setPackUsageLimitedDate(limitDate);
                                    pack.setLimitDatePack(true);
                                } else {
                                    pack.setPackUsageLimitedDate("");
                                    pack.setLimitDatePack(false);
                                }


                                // Each optional key below is applied only when present, so an
                                // absent key leaves the pack's earlier value in place.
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

                                    // "details" may arrive as an empty string instead of an
                                    // object; that case skips ad parsing and leaves the pack's ad
                                    // detail untouched.
                                    if (jsonAds.has("details") && !jsonAds.get("details").equals("")) {
                                        JSONObject details = jsonAds.getJSONObject("details");

                                        String title = details.getString("Title");

                                        String appId = details.getString("app_id");

                                        String adUnitId = details.getString("ad_unit_id");

                                        int adWidth = details.getInt("ad_width");

                                        int adHeight = details.getInt("ad_height");

                                        // "available" and "index" are read from the outer
                                        // advertisement_details object, not from "details".
                                        boolean available = jsonAds.getBoolean("available");

                                        int index = jsonAds.getInt("index");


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

    public void getThemeChart(final APIManagerListener listener) {


        // Answers from the cache when it holds at least one item. A null or empty cache triggers a
        // fresh request, so an empty chart is fetched again on every call.
        if (allThemeChartItems != null && allThemeChartItems.getItems().size() > 0) {

            listener.onResult(allThemeChartItems);

        } else {


            String url = Setting.getStoreAPIURL() + "themeChart/" + "android/2.11.0/" + "com.veldaro.pastelkeyboardfree";
            HashMap<String, String> mapParams = new HashMap<>(0);
            HashMap<String, String> headerParams = new HashMap<>(0);
            // No token header is set for the chart request. Only an array response is parsed. An
            // object response is ignored and the listener is not called.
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


                            // The parent pack is linked only when getKeyboardPack finds one;
                            // otherwise it is left unset.
                            KeyboardPack kp = getKeyboardPack(themeChartItem.getPackId());
                            if (kp != null) {
                                themeChartItem.setParentPack(kp);
                            }


                            items.addItem(themeChartItem);
                        }

                        // The cache is replaced only after every row parsed. On a parse failure it
                        // keeps its previous null or empty state and no callback fires.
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
     * Scans the whole cache and the last matching pack id wins. Returns null when the cache is not
     * loaded or no item matches.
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
     * Posts the pack id together with the fixed platform name and bundle id. Request errors go to
     * onError.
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

                            updateDownloadedPackItem(insertResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Called with null on every object response, even when "insert_result" is
                        // missing or updateDownloadedPackItem throws, because the try block above
                        // swallows those failures.
                        listener.onResult(null);
                    }

                    @Override
                    public void onResponse(JSONArray response, APIMessage message) {
                        Log.d("", "");
                    }
                });


    }

    /**
     * Every outcome is only logged; the listener is never called.
     */
    public void giphyGifsTrending(final APIManagerListener listener){
        String url = "https://api.giphy.com/v1/gifs/trending?"+"api_key=YOUR_GIPHY_API_KEY" ;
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
     * The type passed to onResult depends on the call: PhysicalCartData, PhysicalProductItem,
     * KeyboardThemes, KeyboardPack or ThemeChartItems, or null from downloadPack.
     */
    public interface APIManagerListener{
        void onResult(Object object);
        void onError(APIError error);

    }

}
