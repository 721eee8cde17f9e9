// Stand-in for the Play billing client (com.android.billingclient.api; the real library only talks to Google Play's
// billing service, which is on no machine here).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * What the stand-in BillingClient knows of the store: product listings and owned purchases (by product type,
 * "inapp" or "subs"), all empty at first, and at most one payment that the next purchase flow for its product
 * is paid with. ONLY TESTS call the public methods here; nothing in src/main may, so outside tests there is no
 * product, no purchase, and every purchase flow ends unpaid.
 */
public final class BillingTestStore {

    private static final List<SkuDetails> skuDetailsList = new ArrayList<>();
    private static final List<ProductDetails> productDetailsList = new ArrayList<>();
    private static final Map<String, List<Purchase>> ownedPurchases = new HashMap<>();
    /**
     * Purchase tokens carry an HMAC-SHA256 signature under this key, which the server stand-in checks, as
     * Google's server vouches for real tokens.
     */
    private static final String TOKEN_KEY = "play-billing-stand-in";
    private static String paymentType;
    private static Purchase payment;
    private static int purchaseCount;

    private BillingTestStore() {
    }

    /**
     * A new purchased, unacknowledged purchase of the product, with a signed token:
     * "stand-in." + productId + "." + nonce + "." + lowercase hex HMAC-SHA256 of the part before it.
     */
    public static Purchase newPurchase(@NonNull String productId, boolean subscription) {
        purchaseCount++;
        String body = "stand-in." + productId + "." + purchaseCount;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(TOKEN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder token = new StringBuilder(body).append('.');
            for (byte b : mac.doFinal(body.getBytes(StandardCharsets.UTF_8))) {
                token.append(String.format("%02x", b));
            }
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.stand-in-" + purchaseCount);
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", token.toString());
            json.put("quantity", 1);
            json.put("acknowledged", false);
            json.put("autoRenewing", subscription);
            return new Purchase(json.toString());
        } catch (GeneralSecurityException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void addSkuDetails(@NonNull SkuDetails skuDetails) {
        skuDetailsList.add(skuDetails);
    }

    public static void addProductDetails(@NonNull ProductDetails productDetails) {
        productDetailsList.add(productDetails);
    }

    public static void addOwnedPurchase(@NonNull String productType, @NonNull Purchase purchase) {
        owned(productType).add(purchase);
    }

    /**
     * The next purchase flow for a product of this purchase ends paid with it, and it becomes owned.
     */
    public static void payNextBillingFlow(@NonNull String productType, @NonNull Purchase purchase) {
        paymentType = productType;
        payment = purchase;
    }

    public static void reset() {
        skuDetailsList.clear();
        productDetailsList.clear();
        ownedPurchases.clear();
        paymentType = null;
        payment = null;
    }

    static List<Purchase> ownedPurchases(String productType) {
        return new ArrayList<>(owned(productType));
    }

    static List<PurchaseHistoryRecord> purchaseHistory(String productType) {
        List<PurchaseHistoryRecord> records = new ArrayList<>(0);
        for (Purchase purchase : owned(productType)) {
            try {
                records.add(new PurchaseHistoryRecord(purchase.getOriginalJson()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return records;
    }

    static List<SkuDetails> findSkuDetails(List<String> skus, String type) {
        List<SkuDetails> found = new ArrayList<>(0);
        for (SkuDetails details : skuDetailsList) {
            if (skus.contains(details.getSku()) && details.getType().equals(type)) {
                found.add(details);
            }
        }
        return found;
    }

    static List<ProductDetails> findProductDetails(List<QueryProductDetailsParams.Product> products) {
        List<ProductDetails> found = new ArrayList<>(0);
        for (ProductDetails details : productDetailsList) {
            for (QueryProductDetailsParams.Product product : products) {
                if (details.getProductId().equals(product.productId) && details.getProductType().equals(product.productType)) {
                    found.add(details);
                    break;
                }
            }
        }
        return found;
    }

    static Purchase takePayment(String productId) {
        if (payment == null || !payment.getProducts().contains(productId)) {
            return null;
        }
        Purchase paid = payment;
        owned(paymentType).add(paid);
        payment = null;
        paymentType = null;
        return paid;
    }

    static boolean removeOwned(String purchaseToken) {
        for (List<Purchase> purchases : ownedPurchases.values()) {
            for (int i = 0; i < purchases.size(); i++) {
                if (purchases.get(i).getPurchaseToken().equals(purchaseToken)) {
                    purchases.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    static boolean acknowledge(String purchaseToken) {
        for (List<Purchase> purchases : ownedPurchases.values()) {
            for (int i = 0; i < purchases.size(); i++) {
                if (purchases.get(i).getPurchaseToken().equals(purchaseToken)) {
                    try {
                        JSONObject json = new JSONObject(purchases.get(i).getOriginalJson());
                        json.put("acknowledged", true);
                        purchases.set(i, new Purchase(json.toString()));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static List<Purchase> owned(String productType) {
        List<Purchase> purchases = ownedPurchases.get(productType);
        if (purchases == null) {
            purchases = new ArrayList<>();
            ownedPurchases.put(productType, purchases);
        }
        return purchases;
    }
}
