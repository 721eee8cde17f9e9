package com.veldaro.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Purchase checks. A purchase counts only when its token was issued by the billing stand-in (the signed form in
 * /work/coord/billing-token.md) and its state is PURCHASED; a token then belongs to the first account that
 * validated it. Subscription lengths and names come from inapp.json.
 */
final class Purchases {

    private static final String KEY = "play-billing-stand-in";
    private static final long DAY = 24L * 60 * 60 * 1000;

    static final class Subscription {
        String productId;
        String productName;
        long start;
        long expire;
        boolean trial;
        /** "play", "redeem" or "ais". */
        String source;
        boolean cancelRequested;

        boolean active() {
            return Store.millis() < expire;
        }
    }

    private final Data data;
    /** Purchase token -> id of the account it belongs to. */
    private final Map<String, Integer> owners = new HashMap<>();

    Purchases(Data data) {
        this.data = data;
    }

    /** The purchase JSON the app sends: an array of purchases or one purchase. Anything else gives none. */
    static List<JsonObject> parse(String details) {
        List<JsonObject> list = new ArrayList<>();
        if (details == null || details.trim().isEmpty()) {
            return list;
        }
        try {
            JsonElement e = JsonParser.parseString(details);
            if (e.isJsonObject()) {
                list.add(e.getAsJsonObject());
            } else if (e.isJsonArray()) {
                for (JsonElement item : e.getAsJsonArray()) {
                    if (item.isJsonObject()) {
                        list.add(item.getAsJsonObject());
                    }
                }
            }
        } catch (RuntimeException ignored) {
            // not JSON: no purchases
        }
        return list;
    }

    /** True for a paid purchase whose token carries the billing stand-in's signature for its product. */
    static boolean issuedByBilling(JsonObject purchase) {
        String productId = Http.str(purchase, "productId", null);
        String token = Http.str(purchase, "purchaseToken", null);
        if (productId == null || token == null || Http.num(purchase, "purchaseState", 0) != 1) {
            return false;
        }
        int sigAt = token.lastIndexOf('.');
        String body = sigAt > 0 ? token.substring(0, sigAt) : "";
        int nonceAt = body.lastIndexOf('.');
        if (nonceAt < 0 || !body.startsWith("stand-in.") || !body.substring(9, nonceAt).equals(productId)) {
            return false;
        }
        return sign(body).equals(token.substring(sigAt + 1));
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ties a signed purchase's token to the account (userId 0 checks without recording). False when the
     * purchase is not signed or its token already belongs to another account.
     */
    boolean claim(JsonObject purchase, int userId) {
        if (!issuedByBilling(purchase)) {
            return false;
        }
        String token = purchase.get("purchaseToken").getAsString();
        Integer owner = owners.get(token);
        if (owner != null && owner != userId) {
            return false;
        }
        if (userId != 0) {
            owners.put(token, userId);
        }
        return true;
    }

    boolean tokenUsed(JsonObject purchase) {
        return owners.containsKey(Http.str(purchase, "purchaseToken", ""));
    }

    /** The subscription product of inapp.json with this Play product id, or null. */
    JsonObject product(String productId) {
        for (JsonElement e : data.inapp.getAsJsonArray("inapp")) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("period_days") && productId.equals(Http.str(item, "inapp_id", null))) {
                return item;
            }
        }
        return null;
    }

    /** The subscription a signed subscription purchase starts (its purchase time plus the product's length). */
    Subscription fromPurchase(JsonObject purchase, boolean firstSubscription) {
        JsonObject product = product(Http.str(purchase, "productId", ""));
        if (product == null) {
            return null;
        }
        Subscription s = new Subscription();
        s.productId = product.get("inapp_id").getAsString();
        s.productName = product.get("product_name").getAsString();
        s.start = purchase.has("purchaseTime") ? purchase.get("purchaseTime").getAsLong() : Store.millis();
        int trialDays = Http.num(product, "trial_days", 0);
        s.trial = firstSubscription && trialDays > 0;
        s.expire = s.start + (s.trial ? trialDays : product.get("period_days").getAsInt()) * DAY;
        s.source = "play";
        return s;
    }

    /** A subscription granted outside Play (redeem code, carrier billing) for a number of days from now. */
    Subscription granted(String productId, int days, String source) {
        JsonObject product = product(productId);
        Subscription s = new Subscription();
        s.productId = productId;
        s.productName = product != null ? product.get("product_name").getAsString() : productId;
        s.start = Store.millis();
        s.expire = s.start + days * DAY;
        s.source = source;
        return s;
    }

    /** Applies the signed subscription purchases among details to the account; false if one belongs to another. */
    boolean applySubscriptions(Accounts.User user, String details) {
        boolean allMine = true;
        for (JsonObject purchase : parse(details)) {
            if (product(Http.str(purchase, "productId", "")) == null || !issuedByBilling(purchase)) {
                continue;
            }
            if (!claim(purchase, user.id)) {
                allMine = false;
                continue;
            }
            Subscription s = fromPurchase(purchase, !user.hadSubscription);
            if (user.subscription == null || !user.subscription.active() || s.expire > user.subscription.expire) {
                user.subscription = s;
                user.hadSubscription = true;
            }
        }
        return allMine;
    }

    /** Records the signed pack purchases among details; returns the paid-model ids of the packs they bought. */
    List<String> applyPacks(Accounts.User user, String details) {
        List<String> bought = new ArrayList<>();
        for (JsonObject purchase : parse(details)) {
            Data.Pack pack = data.pack(Http.str(purchase, "productId", null));
            if (pack != null && !pack.isFree() && claim(purchase, user.id)) {
                user.purchases.add(pack.inappId);
                bought.add(pack.inappId);
            }
        }
        return bought;
    }

    /** The subscription object the app reads (SubscriptionDetail.getDetail); dates in Unix seconds. */
    static JsonObject json(Subscription s, boolean hadSubscription) {
        if (s == null || !s.active()) {
            JsonObject o = Http.obj("subscription_active", false, "is_free_trial_pass", hadSubscription);
            if (s != null) {
                o.addProperty("last_subscription_active_date", s.expire / 1000);
                o.addProperty("product_id", s.productId);
            }
            return o;
        }
        return Http.obj("subscription_active", true,
                "start_date", s.start / 1000,
                "expire_date", s.expire / 1000,
                "product_id", s.productId,
                "product_name", s.productName,
                "is_cancel", s.cancelRequested,
                "is_trial", s.trial ? "1" : "0",
                "last_subscription_active_date", s.expire / 1000,
                "is_free_trial_pass", hadSubscription);
    }
}
