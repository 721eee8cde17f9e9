// Stand-in for the Play billing client (com.android.billingclient.api; the real library only talks to Google Play's
// billing service, which is on no machine here).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store listing, read from its JSON: "productId", "type", "price", "price_amount_micros" and
 * "price_currency_code". Only tests register listings, through BillingTestStore.
 */
public class SkuDetails {

    private final JSONObject json;

    public SkuDetails(@NonNull String originalJson) throws JSONException {
        this.json = new JSONObject(originalJson);
    }

    @NonNull
    public String getSku() {
        return json.optString("productId");
    }

    @NonNull
    public String getType() {
        return json.optString("type");
    }

    @NonNull
    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }
}
