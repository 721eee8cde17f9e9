package com.veldaro.manager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.veldaro.helper.Utils;
import com.veldaro.object.APIError;
import com.veldaro.object.APIMessage;
import com.veldaro.object.InAppItemDetail;
import com.veldaro.object.InAppPreviewItem;
import com.veldaro.object.InappCategoryItem;
import com.veldaro.object.OfferItemDetail;
import com.veldaro.services.APIRequestSingleton;
import com.veldaro.services.APIServices;
import com.veldaro.services.DataServices;
import com.veldaro.services.ObservingService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the store API calls and the price map shared across queries. The billing callback writes
 * through mInstance rather than the current object.
 */
public class StoreManager {
    private static StoreManager mInstance;
    private Map mAllItemPrice;
    private Context mContext;

    /**
     * Callback for store calls. postInAppPreviewDetail passes a Map to onResult.
     */
    public interface APIManagerListener
    {
        void onResult(Object object);

        void onError(APIError error);
    }

    /**
     * Posts the device, app and purchase details to the store API and parses the in-app preview
     * reply. The listener gets a Map with "inapp" and "category" lists. On the billing path, the
     * subscription prices are stored in mAllItemPrice before the listener is called.
     */
    public void postInAppPreviewDetail(final BillingProvider billingProvider, String androidPurchasesDetails, final String billingClientKey, final APIManagerListener listener)
    {
        // Tablets send 3, other devices 2.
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
        // The scale is always sent as 2, whatever the screen density.
        _params.put("scale", String.valueOf(2));
        _params.put("appBundleName", "com.veldaro.pastelkeyboardfree");
        _params.put("platformName", "android");
        _params.put("appVersion", "2.19.0");

        // Passed through to the server unchanged.
        _params.put("androidPurchasesDetails", androidPurchasesDetails);

        // method 1 = POST
        DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue(), url, 1, _params, headers, null, userInfos, new APIServices.APIListener() {
            @Override
            public void onResponse(final JSONObject inAppPreviewDetailJSON, APIMessage apiResponseMessage) {

                try {
                    List<InAppPreviewItem> list = new ArrayList<>(0);
                    List<InappCategoryItem> inAppCategoryItemList = new ArrayList<>(0);

                    // "category" and "inapp" are required arrays. If either is missing, the
                    // exception reaches the outer catch and the listener is not called.
                    JSONArray categoryJSONArray = inAppPreviewDetailJSON.getJSONArray("category");
                    for (int i = 0; i < categoryJSONArray.length(); i++) {
                        // Each category is parsed in its own try, so a malformed entry is logged
                        // and skipped without losing the others.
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
                        // Each preview item is parsed in its own try. A missing required field
                        // anywhere in the item drops that item only, including a missing field
                        // inside one promo offer.
                        try {
                            JSONObject itemOBJ = detailJSONArray.getJSONObject(i);

                            Integer typeId = itemOBJ.getInt("type_id");
                            // Any non-zero show_item counts as shown. Hidden items are never
                            // built, listed or priced.
                            Boolean showItem = (itemOBJ.getInt("show_item") != 0);

                            if (showItem) {
                                InAppPreviewItem item = new InAppPreviewItem();

                                item.setItemId(itemOBJ.getInt("item_id"));
                                // A JSON null inapp_id is kept as a Java null, which the product
                                // query below skips.
                                item.setProductId(itemOBJ.isNull("inapp_id") ? null : itemOBJ.getString("inapp_id"));
                                item.setItemType(typeId);
                                item.setShowItem(showItem);
                                // These two flags and item_id, category_index and type_id are
                                // required. If one is missing, the whole item is dropped.
                                item.setAlreadyPurchasedIntroOffer(itemOBJ.getBoolean("promotional_flag"));
                                item.setPassFreeTrialFlag(itemOBJ.getBoolean("free_trial_flag"));
                                item.setCategoryIndex(itemOBJ.getInt("category_index"));
                                // Optional text fields default to "" so later readers get no null
                                // for them.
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

                                // The nested offer objects are optional. When present, they fill
                                // the detail objects the item already owns rather than replacing
                                // them.
                                boolean hasPassedIntroOffer = itemOBJ.has("passed_intro_offer");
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
                                if (hasPromoOffer && !itemOBJ.isNull("promo_offer")) {

                                    // promo_offer must be an array when present. Every entry needs
                                    // an offer_id.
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

                                        // The cancel button reads the same fields as the offer
                                        // button, with a "cancel_" prefix.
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

                                    // Set only when promo_offer is present and not null. Otherwise
                                    // the item keeps whatever promo list it was created with.
                                    item.setPromoOfferItems(promoOfferList);
                                }

                                list.add(item);

                                // Each product id is queried once even when several preview items
                                // share it, but every item still stays in the list. A JSON null
                                // and the literal text "null" are both left out of the query.
                                if (item.getProductId() != null && !item.getProductId().equals("null") && !idSub.contains(item.getProductId())) {
                                    idSub.add(item.getProductId());

                                    QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
                                    productBuilder.setProductId(item.getProductId());
                                    // Every product id is queried as a subscription, so only
                                    // subscription offers are priced.
                                    productBuilder.setProductType(BillingClient.ProductType.SUBS);
                                    productList.add(productBuilder.build());
                                }
                            }

                        } catch (JSONException e) {
                            Log.e("JSONException", "MainPastelKeyboard Get Inapp Preview Item : " + e.getMessage());
                        }
                    }

                    // Items and categories are kept in server order.
                    final Map result = new HashMap<String, Object>(0);
                    result.put("inapp", list);
                    result.put("category", inAppCategoryItemList);

                    ProductDetailsResponseListener listenerInappDetails =
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        if (productDetailsList != null) {
                                            for (ProductDetails skuDetails : productDetailsList) {
                                                Map map = new HashMap<>(0);
                                                map.put("type", skuDetails.getProductType());

                                                Map item = new HashMap<String, HashMap>(0);

                                                List<ProductDetails.SubscriptionOfferDetails> offers = skuDetails.getSubscriptionOfferDetails();
                                                // With a single offer, it is stored as "main"
                                                // whatever its tags are.
                                                if (offers.size() > 1) {
                                                    for (int j = 0; j < offers.size(); j++) {
                                                        ProductDetails.SubscriptionOfferDetails offer = offers.get(j);

                                                        Map tmp = new HashMap<String, Object>(0);

                                                        // Only the first offer tag decides where an offer is
                                                        // stored. An offer whose first tag is not
                                                        // "freetrial", "promo1" or "intro" is dropped.
                                                        // Offers with no tags go to "main", and if several
                                                        // are untagged, the last one wins.
                                                        if (offer.getOfferTags().size() >= 1) {
                                                            if (offer.getOfferTags().get(0).contentEquals("freetrial")) {
                                                                // Index 1 is read, so a "freetrial" offer must carry
                                                                // at least two pricing phases. The phase after the
                                                                // trial gives the shown price.
                                                                ProductDetails.PricingPhase phase = (ProductDetails.PricingPhase) offer.getPricingPhases().getPricingPhaseList().get(1);
                                                                tmp.put("display_price", phase.getFormattedPrice().replace("THB\u00a0", "฿"));
                                                                // Holds micros, not a decimal price, e.g. 35.00 is
                                                                // stored as 35000000.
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

                                                // Keyed by product id. Each value holds "type" and
                                                // "price_details", where "price_details" maps an
                                                // offer kind ("main", "freetrial", "promo1",
                                                // "intro") to its display price, micros and offer
                                                // token. A later query for the same id replaces the
                                                // entry.
                                                mInstance.mAllItemPrice.put(skuDetails.getProductId(), map);
                                            }

                                            // The map keeps entries from earlier queries, so this
                                            // toast only shows when no query has ever returned a
                                            // product.
                                            if (mInstance.mAllItemPrice.size() == 0) {
                                                Toast.makeText(mContext, "not found any product", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }

                                    // This runs whatever the billing response code is, so the
                                    // parsed lists always reach the listener once the query
                                    // answers. Only the price map depends on an OK result.
                                    listener.onResult(result);

                                    // Posted after listener.onResult, so observers see the
                                    // notification only after the caller has received the lists.
                                    ObservingService.defaultService().postNotification("getProductDetailCompleted", null);
                                }
                            };

                    // On an emulator that reports itself as a tablet, the billing query is
                    // skipped. The listener still gets the parsed lists, but no prices are stored
                    // and "getProductDetailCompleted" is not posted.
                    if (Utils.isEmulator() && Utils.isTablet(mContext)) {
                        listener.onResult(result);
                        return;
                    }

                    // The product list may be empty when no shown item carries a product id.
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
                Log.d("inapp preview error", "error");
            }
        });
    }
}
