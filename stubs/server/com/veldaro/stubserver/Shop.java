package com.veldaro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The physical shop's API (Setting.getPhysicalStoreAPIURL(), "wp-json/veldaro/api/v1/..."): products of
 * shop.json, each user's cart and product reviews. Calls carry the session's api_key.
 */
final class Shop {

    static final String PREFIX = "wp-json/veldaro/api/v1/";
    private static final int REVIEWS_PER_PAGE = 10;

    private final Data data;
    private final Accounts accounts;
    private final List<Store.Comment> reviews = new ArrayList<>();
    /** Web sign-in token -> {user id, expiry in Unix seconds}. */
    private final Map<String, long[]> webTokens = new HashMap<>();

    Shop(Data data, Accounts accounts) {
        this.data = data;
        this.accounts = accounts;
    }

    Http.Response handle(Http.Request req) {
        String[] seg = req.segmentsAfter(PREFIX);
        String name = seg.length > 0 ? seg[0] : "";
        switch (name) {
            case "token": {
                // token/create: a short-lived token the shop's web page (application-signin) signs the user in with.
                String token = Accounts.token();
                long expire = Store.millis() / 1000 + 600;
                webTokens.put(token, new long[]{user(req).id, expire});
                return Http.ok(Http.obj("token", token, "expire", expire));
            }
            case "featureBanners": return banners(req, seg);
            case "features": return features(req);
            case "product": return Http.ok(productJson(req, product(seg)));
            case "relatedProducts": return related(req, product(seg));
            case "search": return search(req);
            case "cart": return cart(req, seg);
            case "review": return review(req, seg);
            default:
                throw Http.ApiError.notFound(req.path);
        }
    }

    /** The shop's web page the app opens in a browser with a token/create token ("My orders"). */
    Http.Response webSignIn(Http.Request req) {
        long[] entry = req.param("token") == null ? null : webTokens.remove(req.param("token"));
        if (entry == null || entry[1] < Store.millis() / 1000) {
            return Http.text(403, "text/html", "<html><body><p>This sign-in link has expired. Please open it again from the app.</p></body></html>");
        }
        Accounts.User user = accounts.users.get((int) entry[0] - 1);
        // The page is fixed text in this stub. It shows the signed-in email and the requested
        // path, but it always says there are no orders. The shop's real web page shows the
        // signed-in user's own pages.
        return Http.text(200, "text/html", "<html><body><p>Signed in as " + user.email + ".</p><p>"
                + (req.param("request_url") == null ? "/" : req.param("request_url")) + ": you have no orders yet.</p></body></html>");
    }

    private Accounts.User user(Http.Request req) {
        Accounts.User user = accounts.byApiKey(req);
        if (user == null) {
            throw Http.ApiError.app(207, "Sign in", "Please sign in first.");
        }
        return user;
    }

    private JsonObject product(int id) {
        for (JsonElement e : data.shop.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("product_id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject product(String[] seg) {
        JsonObject p = null;
        try {
            p = seg.length > 1 ? product(Integer.parseInt(seg[1])) : null;
        } catch (NumberFormatException ignored) {
            // not a product id
        }
        if (p == null) {
            throw Http.ApiError.notFound("The product");
        }
        return p;
    }

    private static String url(Http.Request req, String file) {
        return req.base + "/storepastel/files/" + file;
    }

    /** {max_price, min_price, regular_price, price}: the lowest and highest variation price for a variable product. */
    private static JsonObject pricing(JsonObject p) {
        int min = p.get("price").getAsInt();
        int max = min;
        for (JsonElement e : p.getAsJsonArray("variations")) {
            int price = e.getAsJsonObject().get("price").getAsInt();
            min = Math.min(min, price);
            max = Math.max(max, price);
        }
        return Http.obj("max_price", max, "min_price", min, "regular_price", p.get("regular_price"), "price", min);
    }

    private static boolean onSale(JsonObject p) {
        return pricing(p).get("price").getAsInt() < p.get("regular_price").getAsInt();
    }

    private int[] stars(int productId) {
        int[] stars = new int[6];
        for (Store.Comment r : reviews) {
            if (r.packId == productId) {
                stars[r.rating]++;
            }
        }
        return stars;
    }

    private static double rating(int[] stars) {
        int count = stars[1] + stars[2] + stars[3] + stars[4] + stars[5];
        int sum = stars[1] + 2 * stars[2] + 3 * stars[3] + 4 * stars[4] + 5 * stars[5];
        return count == 0 ? 0 : Math.round(sum * 10.0 / count) / 10.0;
    }

    private JsonObject productJson(Http.Request req, JsonObject p) {
        JsonArray variations = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("variations")) {
            JsonObject v = e.getAsJsonObject();
            variations.add(Http.obj("attributes", v.get("attributes"), "display_price", v.get("price"),
                    "max_qty", v.get("max_qty"), "min_qty", v.get("min_qty"), "is_in_stock", v.get("in_stock"),
                    "variation_id", v.get("variation_id")));
        }
        JsonArray gallery = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("gallery")) {
            gallery.add(url(req, e.getAsString()));
        }
        int[] stars = stars(p.get("product_id").getAsInt());
        return Http.obj("product_id", p.get("product_id"), "product_name", p.get("product_name"),
                "image_url", url(req, p.get("image").getAsString()), "product_sku", p.get("sku"),
                "is_sold_individually", Http.bool(p, "sold_individually") ? "1" : "0",
                "pricing_info", pricing(p), "variations", variations, "attributes", p.get("attributes"), "gallery", gallery,
                "weight", p.get("weight"), "dimensions", p.get("dimensions"), "short_description", p.get("short_description"),
                "product_copyright", p.get("copyright"),
                "fiveStar", stars[5], "fourStar", stars[4], "threeStar", stars[3], "twoStar", stars[2], "oneStar", stars[1],
                "rating", rating(stars), "rate_count", stars[1] + stars[2] + stars[3] + stars[4] + stars[5],
                "max_qty", p.get("max_qty"), "min_qty", p.get("min_qty"), "is_on_sale", onSale(p), "stock_amount", p.get("stock"));
    }

    private JsonObject summary(Http.Request req, JsonObject p) {
        return Http.obj("product_id", p.get("product_id"), "product_name", p.get("product_name"),
                "image_url", url(req, p.get("image").getAsString()), "rating", rating(stars(p.get("product_id").getAsInt())),
                "is_on_sale", onSale(p), "pricing_info", pricing(p));
    }

    /** featureBanners/android/<bundle>/<1 phone | 2 tablet>. */
    private Http.Response banners(Http.Request req, String[] seg) {
        boolean tablet = seg.length > 3 && seg[3].equals("2");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.shop.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            list.add(Http.obj("banner_url", "product:" + b.get("product_id").getAsInt(),
                    "image_url", url(req, b.get(tablet ? "image_tablet" : "image_phone").getAsString())));
        }
        return Http.ok(Http.obj("feature_banners", list));
    }

    private Http.Response features(Http.Request req) {
        JsonArray sections = new JsonArray();
        for (JsonElement e : data.shop.getAsJsonArray("features")) {
            JsonObject def = e.getAsJsonObject();
            JsonArray items = new JsonArray();
            int seeFirst = Http.num(def, "see_first", 0);
            for (JsonElement id : def.getAsJsonArray("products")) {
                JsonObject p = product(id.getAsInt());
                items.add(Http.obj("item_type", "single", "item_url", "product:" + id.getAsInt(), "is_on_sale", onSale(p),
                        "item_detail", p.get("short_description"), "see_first", items.size() < seeFirst ? 1 : 0,
                        "item_title", p.get("product_name"), "pack_name", p.get("product_name"),
                        "item_image_url", url(req, p.get("image").getAsString())));
            }
            sections.add(Http.obj("set_type", def.get("set_type"), "set_title", def.get("set_title"), "items", items));
        }
        return Http.ok(Http.obj("features", sections));
    }

    /** Products of the same category, then the others. */
    private Http.Response related(Http.Request req, JsonObject p) {
        List<JsonObject> same = new ArrayList<>();
        List<JsonObject> others = new ArrayList<>();
        for (JsonElement e : data.shop.getAsJsonArray("products")) {
            JsonObject o = e.getAsJsonObject();
            if (o != p) {
                (o.get("category").equals(p.get("category")) ? same : others).add(o);
            }
        }
        same.addAll(others);
        JsonArray list = new JsonArray();
        for (JsonObject o : same) {
            list.add(Http.obj("product_name", o.get("product_name"), "image_url", url(req, o.get("image").getAsString()),
                    "product_id", o.get("product_id")));
        }
        return Http.ok(list);
    }

    private Http.Response search(Http.Request req) {
        String term = req.param("s") == null ? "" : req.param("s").trim().toLowerCase(Locale.ENGLISH);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.shop.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            String text = (p.get("product_name").getAsString() + " " + p.get("short_description").getAsString()).toLowerCase(Locale.ENGLISH);
            if (text.contains(term)) {
                list.add(summary(req, p));
            }
        }
        return Http.ok(list);
    }

    // region cart

    private Http.Response cart(Http.Request req, String[] seg) {
        Accounts.User user = user(req);
        if (seg.length == 1 && req.method.equals("GET")) {
            return Http.ok(cartJson(req, user));
        }
        if (seg.length == 1) {
            JsonObject p = product(req.number("product_id"));
            if (p == null) {
                throw Http.ApiError.notFound("The product");
            }
            int variationId = req.param("variation_id") == null ? 0 : req.number("variation_id");
            JsonObject variation = variation(p, variationId);
            if (p.getAsJsonArray("variations").size() > 0 && variation == null) {
                throw Http.ApiError.app(0, "Cart", "Please choose an option.");
            }
            String key = p.get("product_id").getAsInt() + "_" + variationId;
            int[] line = user.cart.get(key);
            setQuantity(p, variation, key, user, (line == null ? 0 : line[2]) + req.number("quantity"));
            return Http.okMessage("Cart", p.get("product_name").getAsString() + " is in your cart.");
        }
        String key = req.require("cart_item_key");
        int[] line = user.cart.get(key);
        if (line == null) {
            throw Http.ApiError.notFound("The cart item");
        }
        if (seg.length > 2 && seg[2].equals("remove")) {
            user.cart.remove(key);
        } else {
            JsonObject p = product(line[0]);
            setQuantity(p, variation(p, line[1]), key, user, req.number("quantity"));
        }
        return Http.ok(cartJson(req, user));
    }

    private static JsonObject variation(JsonObject p, int variationId) {
        for (JsonElement e : p.getAsJsonArray("variations")) {
            if (e.getAsJsonObject().get("variation_id").getAsInt() == variationId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void setQuantity(JsonObject p, JsonObject variation, String key, Accounts.User user, int quantity) {
        JsonObject limits = variation != null ? variation : p;
        if (variation != null && !variation.get("in_stock").getAsBoolean() || p.get("stock").getAsInt() < quantity) {
            throw Http.ApiError.app(0, "Cart", "Not enough of this item is in stock.");
        }
        if (quantity < limits.get("min_qty").getAsInt() || quantity > limits.get("max_qty").getAsInt()) {
            throw Http.ApiError.app(0, "Cart", "You can order " + limits.get("min_qty").getAsInt() + " to "
                    + limits.get("max_qty").getAsInt() + " of this item.");
        }
        user.cart.put(key, new int[]{p.get("product_id").getAsInt(), variation == null ? 0 : variation.get("variation_id").getAsInt(), quantity});
    }

    /** A cart line's quantity goes down to 0 (min_qty 0), which removes the line, as on the shop's cart page. */
    private JsonObject cartJson(Http.Request req, Accounts.User user) {
        JsonArray items = new JsonArray();
        int subTotal = 0;
        int quantity = 0;
        for (Map.Entry<String, int[]> e : user.cart.entrySet()) {
            int[] line = e.getValue();
            JsonObject p = product(line[0]);
            JsonObject variation = variation(p, line[1]);
            JsonObject limits = variation != null ? variation : p;
            int price = variation != null ? variation.get("price").getAsInt() : p.get("price").getAsInt();
            StringBuilder options = new StringBuilder();
            if (variation != null) {
                for (Map.Entry<String, JsonElement> a : variation.getAsJsonObject("attributes").entrySet()) {
                    options.append(options.length() > 0 ? ", " : "").append(a.getValue().getAsString());
                }
            }
            items.add(Http.obj("item_key", e.getKey(), "product_id", line[0], "product_name", p.get("product_name"),
                    "image_url", url(req, p.get("image").getAsString()), "price", price, "quantity", line[2],
                    "sub_total", price * line[2], "max_qty", limits.get("max_qty"), "min_qty", 0,
                    "can_remove", true, "can_update", !Http.bool(p, "sold_individually"), "free_product", price == 0,
                    "product_type", variation != null ? "variable" : "simple", "product_variation", options.toString(),
                    "product_copyright", p.get("copyright")));
            subTotal += price * line[2];
            quantity += line[2];
        }
        return Http.obj("cart", items, "sub_total", subTotal, "total", subTotal, "total_quantity", quantity,
                "currency_symbol", data.shop.get("currency_symbol"));
    }

    // endregion

    // region reviews

    private Store.Comment reviewOf(Accounts.User user, int productId) {
        for (Store.Comment r : reviews) {
            if (r.userId == user.id && r.packId == productId) {
                return r;
            }
        }
        return null;
    }

    private static JsonObject reviewJson(Store.Comment r) {
        return Http.obj("comment_id", String.valueOf(r.id), "comment", r.text, "modified_date", r.modified, "rating", String.valueOf(r.rating));
    }

    /** review (POST), review/permission (POST), review/{productId}/{page} (GET). */
    private Http.Response review(Http.Request req, String[] seg) {
        if (seg.length > 2) {
            JsonObject p = product(seg);
            int page;
            try {
                page = Integer.parseInt(seg[2]);
            } catch (NumberFormatException e) {
                throw Http.ApiError.notFound("The review page");
            }
            List<Store.Comment> list = new ArrayList<>();
            for (Store.Comment r : reviews) {
                if (r.packId == p.get("product_id").getAsInt()) {
                    list.add(r);
                }
            }
            list.sort((a, b) -> b.modified.compareTo(a.modified));
            JsonArray comments = new JsonArray();
            for (int i = (page - 1) * REVIEWS_PER_PAGE; i >= 0 && i < list.size() && i < page * REVIEWS_PER_PAGE; i++) {
                Store.Comment r = list.get(i);
                Accounts.User author = accounts.users.get(r.userId - 1);
                JsonObject json = reviewJson(r);
                json.addProperty("display_name", r.name);
                json.addProperty("image_profile", author.image == null ? ""
                        : req.base + "/storepastel/files/profile/" + author.id + "-" + author.imageVersion + ".png");
                comments.add(json);
            }
            return Http.ok(Http.obj("comments", comments, "total_pages", (list.size() + REVIEWS_PER_PAGE - 1) / REVIEWS_PER_PAGE));
        }
        Accounts.User user = user(req);
        JsonObject p = product(req.number("product_id"));
        if (p == null) {
            throw Http.ApiError.notFound("The product");
        }
        Store.Comment mine = reviewOf(user, p.get("product_id").getAsInt());
        if (seg.length == 2 && seg[1].equals("permission")) {
            return Http.ok(Http.obj("can_review", true, "review", mine == null ? new JsonObject() : reviewJson(mine)));
        }
        int rating = req.number("rating");
        if (rating < 1 || rating > 5) {
            throw Http.ApiError.app(0, "Review", "Please give 1 to 5 stars.");
        }
        if (mine == null) {
            mine = new Store.Comment();
            mine.id = reviews.size() + 1;
            mine.packId = p.get("product_id").getAsInt();
            mine.userId = user.id;
            reviews.add(mine);
        }
        mine.rating = rating;
        mine.name = req.param("author") != null && !req.param("author").isEmpty() ? req.param("author") : user.displayName;
        mine.text = req.param("comment") == null ? "" : req.param("comment");
        mine.modified = Store.now();
        return Http.ok(reviewJson(mine));
    }

    // endregion
}
