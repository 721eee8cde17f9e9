package com.veldaro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The store API (Setting.getStoreAPIURL(), "storepastel/services/v4/..."): accounts, profile, theme packs,
 * reviews, downloads, purchases, redeem codes, wish list, quick-text sync, logs and the keyboard's feeds.
 */
final class Store {

    static final String PREFIX = "storepastel/services/v4/";
    private static final int COMMENTS_PER_PAGE = 10;
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Data data;
    private final Accounts accounts;
    private final Purchases purchases;

    static final class Comment {
        int id;
        int packId;
        int userId;
        String name;
        int rating;
        String text;
        String version;
        String modified;
        final LinkedHashSet<Integer> reporters = new LinkedHashSet<>();
    }

    private static final class Payment {
        int userId;
        String packInappId;
        String consumableId;
        String status;
    }

    private final List<Comment> comments = new ArrayList<>();
    private final Map<Integer, Integer> downloadCounts = new HashMap<>();
    private final Map<String, Integer> searchRanks = new HashMap<>();
    private final Map<String, Integer> usedCodes = new HashMap<>();
    private final Map<String, Integer> syncedReferences = new HashMap<>();
    private final Map<String, Payment> payments = new HashMap<>();
    private final Map<String, Integer> quickTextOwners = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonElement> usageLogs = new ArrayList<>();

    Store(Data data, Accounts accounts, Purchases purchases) {
        this.data = data;
        this.accounts = accounts;
        this.purchases = purchases;
        for (Data.Pack pack : data.packs) {
            if (pack.meta.has("reviews")) {
                for (JsonElement e : pack.meta.getAsJsonArray("reviews")) {
                    JsonObject r = e.getAsJsonObject();
                    Comment c = new Comment();
                    c.id = comments.size() + 1;
                    c.packId = pack.id;
                    c.name = r.get("display_name").getAsString();
                    c.rating = r.get("rating").getAsInt();
                    c.text = r.get("comment").getAsString();
                    c.version = Http.str(pack.meta, "version", "1.0");
                    c.modified = r.get("modified_date").getAsString();
                    comments.add(c);
                }
            }
        }
    }

    Http.Response handle(Http.Request req) {
        String[] seg = req.segmentsAfter(PREFIX);
        String name = seg.length > 0 ? seg[0] : "";
        boolean get = req.method.equals("GET");
        switch (name) {
            case "login": return login(req);
            case "user": return register(req);
            case "userFB": return facebookLogin(req);
            case "link": return facebookLink(req, accounts.require(req));
            case "linkWithEmail": return facebookLink(req, accountWithEmail(req));
            case "unlink": return facebookUnlink(req);
            case "refreshToken": return Http.ok(Accounts.tokens(accounts.refresh(req)));
            case "logout":
                accounts.logout(req);
                return Http.okMessage("Signed out", "You have signed out.");
            case "generateToken": {
                Accounts.User user = accounts.require(req);
                return Http.ok(Accounts.tokens(accounts.open(user, accounts.session(req).deviceType, true)));
            }
            case "profileWithReceipt": {
                Accounts.User user = accounts.require(req);
                purchases.applySubscriptions(user, req.param("androidPurchasesDetails"));
                return Http.ok(profile(req, user));
            }
            case "imageProfile": return imageProfile(req);
            case "verify": return get ? Http.ok(Http.obj("verified", accounts.require(req).verified)) : sendVerifyMail(req);
            case "profile": return changeProfile(req);
            case "changePassword": return changePassword(req);
            case "resetPasswordLink": return resetPasswordLink(req);
            case "feedback": return feedback(req);
            case "themePacks": return themePacks(req);
            case "allPackDetails": return Http.ok(packList(req, availablePacks(), false));
            case "features": return Http.ok(sections(req, data.store.getAsJsonArray("today"), true));
            case "featureBanners": return featureBanners(req, seg);
            case "themeChart": return Http.ok(themeChart(req));
            case "newsfeed": return Http.ok(newsFeed());
            case "getWeatherInfo": return Http.ok(weather());
            case "eventSchedule": return Http.ok(Http.obj("event", events()));
            case "discontinuePacks":
                return Http.ok(Http.obj("discontinue_packs", data.discontinue.get("packs"), "info", data.discontinue.get("info")));
            case "themeSuggestion": return Http.ok(themeSuggestion(req));
            case "themePack": return packDetail(req, seg);
            case "themePackFooter": return packFooter(seg);
            case "packComment": return get ? commentPage(req, seg) : postComment(req);
            case "canComment": return canComment(req);
            case "reportPackComment": return reportComment(req);
            case "addPackDownload": return addPackDownload(req);
            case "limitedLifeTimePack": return limitedLifeTimePack(req);
            case "validatePurchased": return validatePurchased(req);
            case "consumable": return consumable(req, seg);
            case "inappSupportCategoryOrder": return inAppPreview(req);
            case "validateReceipt": return validateReceipt(req);
            case "validatePurchaseNotLoginAndroid": return validateGuestSubscription(req);
            case "ais": return ais(req, seg);
            case "restorePurchasedSummaryAndOrdered": return restore(req);
            case "getPurchasedList": return purchasedList(req);
            case "redeem": return redeem(req);
            case "wishlist": return get ? wishList(req) : toggleWish(req);
            case "searchRank": return searchRank(req);
            case "quicktextItems": return get ? quickTexts(req) : syncQuickTexts(req);
            case "ownQuicktextItems": return foreignQuickTexts(req);
            case "keyboardUsage":
            case "keyboardCrafterUsage":
            case "keyboardTranslateFeatureLog":
                return usageLog(req, name);
            default:
                throw Http.ApiError.notFound(req.path);
        }
    }

    // region accounts

    private Http.Response login(Http.Request req) {
        Accounts.User user = accounts.basicLogin(req);
        return Http.ok(Accounts.tokens(accounts.open(user, req.param("deviceType"), "1".equals(req.param("forceLogin")))));
    }

    private Http.Response register(Http.Request req) {
        String email = req.require("email").trim().toLowerCase(Locale.ENGLISH);
        String password = req.require("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw Http.ApiError.app(0, "Sign up", "Please enter a valid email address.");
        }
        if (password.length() < 6) {
            throw Http.ApiError.app(0, "Sign up", "The password needs at least 6 characters.");
        }
        if (accounts.byEmail(email) != null) {
            throw Http.ApiError.app(201, "Sign up", "An account with this email already exists.");
        }
        Accounts.User user = accounts.add(email, password);
        return Http.ok(Accounts.tokens(accounts.open(user, req.param("deviceType"), false)));
    }

    private Http.Response facebookLogin(Http.Request req) {
        String fbId = req.require("userId");
        Accounts.User user = accounts.byFacebook(fbId);
        boolean created = false;
        if (user == null) {
            String email = req.param("email");
            if (email == null || email.isEmpty()) {
                throw Http.ApiError.app(203, "Facebook", "Please allow access to your email address to sign in with Facebook.");
            }
            if (accounts.byEmail(email) != null) {
                throw Http.ApiError.app(202, "Facebook", "An account with this email already exists. Link Facebook to it instead.");
            }
            user = accounts.add(email.toLowerCase(Locale.ENGLISH), null);
            user.fbId = fbId;
            user.fbName = req.param("name");
            user.displayName = req.param("name") != null ? req.param("name") : user.displayName;
            user.verified = true;
            created = true;
        }
        JsonObject tokens = Accounts.tokens(accounts.open(user, req.param("deviceType"), "1".equals(req.param("forceLogin"))));
        if (created) {
            tokens.addProperty("new_create", true);
        }
        return Http.ok(tokens);
    }

    /** linkWithEmail: the account with the Facebook profile's email, which the app links without a token. */
    private Accounts.User accountWithEmail(Http.Request req) {
        Accounts.User user = accounts.byEmail(req.require("email"));
        if (user == null) {
            throw Http.ApiError.app(206, "Facebook", "There is no account with this email.");
        }
        return user;
    }

    private Http.Response facebookLink(Http.Request req, Accounts.User user) {
        String fbId = req.require("userId");
        Accounts.User holder = accounts.byFacebook(fbId);
        if (holder != null && holder != user) {
            throw Http.ApiError.app(202, "Facebook", "This Facebook account is linked to another account.");
        }
        user.fbId = fbId;
        user.fbName = req.param("name");
        user.modified = now();
        return Http.ok(Http.obj("is_linked", true));
    }

    private Http.Response facebookUnlink(Http.Request req) {
        Accounts.User user = accounts.require(req);
        if (user.fbId == null || !user.fbId.equals(req.param("dataId"))) {
            throw Http.ApiError.app(0, "Facebook", "This Facebook account is not linked to your account.");
        }
        if (user.password == null) {
            throw Http.ApiError.app(0, "Facebook", "Your account signs in only with Facebook, so it cannot be unlinked.");
        }
        user.fbId = null;
        user.fbName = null;
        user.modified = now();
        return Http.ok(Http.obj("is_linked", false));
    }

    // endregion

    // region profile

    JsonObject profile(Http.Request req, Accounts.User u) {
        JsonArray limited = new JsonArray();
        for (Map.Entry<String, long[]> e : u.limited.entrySet()) {
            limited.add(limitedJson(e.getKey(), e.getValue()));
        }
        return Http.obj("email", u.email,
                "name", u.fbName,
                "display_name", u.displayName,
                "biography", u.biography,
                "image_profile", u.image == null ? null : Base64.getEncoder().encodeToString(u.image),
                "image_profile_url", u.image == null ? null : profileImageUrl(req, u),
                "modified_date", u.modified,
                "isFBLinked", u.fbId != null ? "1" : "0",
                "redeem", Http.arr(u.redeemed),
                "download", Http.arr(u.downloads),
                "inapp", Http.arr(u.purchases),
                "subscription", Purchases.json(u.subscription, u.hadSubscription),
                "limited_life_time_pack", limited,
                "limited_date_pack", new JsonArray());
    }

    private static String profileImageUrl(Http.Request req, Accounts.User u) {
        return req.base + "/storepastel/files/profile/" + u.id + "-" + u.imageVersion + ".png";
    }

    private Http.Response imageProfile(Http.Request req) {
        Accounts.User user = accounts.require(req);
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(req.require("image"));
        } catch (IllegalArgumentException e) {
            throw Http.ApiError.app(0, "Profile picture", "The picture could not be read.");
        }
        if (image.length < 8 || (image[0] & 0xff) != 0x89 && (image[0] & 0xff) != 0xff) {
            throw Http.ApiError.app(0, "Profile picture", "The picture must be a PNG or JPEG image.");
        }
        user.image = image;
        user.imageVersion++;
        user.modified = now();
        return Http.ok(Http.obj("image_profile_url", profileImageUrl(req, user)));
    }

    /** The profile picture a profile's image_profile_url names, or null. */
    byte[] profileImage(String fileName) {
        for (Accounts.User u : accounts.users) {
            if (u.image != null && fileName.equals(u.id + "-" + u.imageVersion + ".png")) {
                return u.image;
            }
        }
        return null;
    }

    private Http.Response sendVerifyMail(Http.Request req) {
        Accounts.User user = accounts.require(req);
        if (user.verified) {
            return Http.okMessage("Email", "Your email address is already verified.");
        }
        user.verifyToken = Accounts.token();
        mail(user.email, "Verify your email", req.base + "/storepastel/verifyEmail/" + user.verifyToken);
        return Http.okMessage("Email", "We sent a verification link to " + user.email + ".");
    }

    /** The link of the verification mail. */
    Http.Response verifyEmail(String token) {
        for (Accounts.User u : accounts.users) {
            if (token.equals(u.verifyToken)) {
                u.verified = true;
                u.verifyToken = null;
                u.modified = now();
                return Http.text(200, "text/html", "<html><body><p>Your email address " + u.email + " is verified.</p></body></html>");
            }
        }
        return Http.text(404, "text/html", "<html><body><p>This link is no longer valid.</p></body></html>");
    }

    private Http.Response changeProfile(Http.Request req) {
        Accounts.User user = accounts.require(req);
        String value = req.param("data") == null ? "" : req.param("data").trim();
        switch (req.require("mode")) {
            case "1":
                user.biography = value;
                break;
            case "2":
                if (value.isEmpty()) {
                    throw Http.ApiError.app(0, "Display name", "Please enter a display name.");
                }
                user.displayName = value;
                break;
            case "4":
                String email = value.toLowerCase(Locale.ENGLISH);
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw Http.ApiError.app(0, "Email", "Please enter a valid email address.");
                }
                Accounts.User holder = accounts.byEmail(email);
                if (holder != null && holder != user) {
                    throw Http.ApiError.app(201, "Email", "Another account uses this email address.");
                }
                if (!email.equals(user.email)) {
                    user.email = email;
                    user.verified = false;
                }
                break;
            default:
                throw Http.ApiError.app(0, "Profile", "This profile field cannot be changed.");
        }
        user.modified = now();
        return Http.ok(profile(req, user));
    }

    private Http.Response changePassword(Http.Request req) {
        Accounts.User user = accounts.require(req);
        if (user.password == null) {
            throw Http.ApiError.app(0, "Password", "Your account signs in with Facebook and has no password.");
        }
        // This stub does not store the token in the link anywhere, so following the link changes
        // nothing. On the real service, the mailed link lets the user set a new password.
        mail(user.email, "Change your password", req.base + "/storepastel/changePassword/" + Accounts.token());
        return Http.okMessage("Password", "We sent a link to change your password to " + user.email + ".");
    }

    private Http.Response resetPasswordLink(Http.Request req) {
        Accounts.User user = accounts.byEmail(req.require("email"));
        if (user == null || user.password == null) {
            throw Http.ApiError.app(206, "Forgot password", "There is no account with this email.");
        }
        // As with the change-password mail, this stub keeps no record of the token, so the reset
        // link cannot reset anything. On the real service, following the link lets the user choose
        // a new password.
        mail(user.email, "Reset your password", req.base + "/storepastel/resetPassword/" + Accounts.token());
        return Http.okMessage("Forgot password", "We sent a link to reset your password to " + user.email + ".");
    }

    private Http.Response feedback(Http.Request req) {
        String content = req.require("content");
        JsonObject entry = Http.obj("feedback_id", feedback.size() + 1, "content", content, "email", req.param("email"),
                "deviceModel", req.param("deviceModel"), "os", req.param("os"), "appVersion", req.param("appVersion"),
                "date", now());
        feedback.add(entry);
        return Http.ok(Http.obj("feedback_id", entry.get("feedback_id")));
    }

    /** Mail cannot leave this machine: it is written to the server's output, links included. */
    private static void mail(String to, String subject, String link) {
        System.out.println("[stub mail] to " + to + ": " + subject + " " + link);
    }

    // endregion

    // region packs

    private List<Data.Pack> availablePacks() {
        List<Data.Pack> list = new ArrayList<>();
        for (Data.Pack p : data.packs) {
            if (Http.num(p.meta, "available", 1) == 1) {
                list.add(p);
            }
        }
        return list;
    }

    /** Packs by downloads (data count plus this server's), then by the data's chart order. */
    private List<Data.Pack> chart() {
        List<Data.Pack> list = availablePacks();
        list.sort((a, b) -> {
            int byDownloads = Integer.compare(downloads(b), downloads(a));
            return byDownloads != 0 ? byDownloads : Integer.compare(Http.num(a.meta, "chart_order", 0), Http.num(b.meta, "chart_order", 0));
        });
        return list;
    }

    private int downloads(Data.Pack p) {
        Integer counted = downloadCounts.get(p.id);
        return Http.num(p.meta, "downloads", 0) + (counted == null ? 0 : counted);
    }

    private static String fileUrl(Http.Request req, String relative) {
        return req.base + "/storepastel/files/" + relative;
    }

    private static String themeThumbnail(Data.Pack p, String[] theme) {
        return "packs/" + p.folder + "/" + theme[0] + "_A_iphone_thumbnail.png";
    }

    /** Star counts [0, one, two, three, four, five] of the pack's visible reviews. */
    private int[] stars(int packId) {
        int[] stars = new int[6];
        for (Comment c : comments) {
            if (c.packId == packId && c.reporters.size() < 3) {
                stars[c.rating]++;
            }
        }
        return stars;
    }

    private static double rating(int[] stars) {
        int count = 0;
        int sum = 0;
        for (int i = 1; i <= 5; i++) {
            count += stars[i];
            sum += i * stars[i];
        }
        return count == 0 ? 0 : Math.round(sum * 10.0 / count) / 10.0;
    }

    private static int count(int[] stars) {
        return stars[1] + stars[2] + stars[3] + stars[4] + stars[5];
    }

    /** A pack as the store lists read it; relative=true gives domain-relative image paths (getPurchasedList). */
    private JsonObject packJson(Http.Request req, Data.Pack p, boolean relative) {
        String folder = "packs/" + p.folder + "/";
        String prefix = relative ? "storepastel/files/" : req.base + "/storepastel/files/";
        JsonArray thumbnails = new JsonArray();
        for (String[] theme : p.themes) {
            thumbnails.add(theme[0] + "_A_iphone_thumbnail.png");
        }
        int[] stars = stars(p.id);
        String badge = Http.str(p.meta, "badge", null);
        JsonObject meta = p.meta;
        return Http.obj("pack_id", p.id,
                "pack_inapp_id", p.inappId,
                "pack_name", p.name,
                "pack_thumbnail_path", prefix + folder + "banner@2x.png",
                "theme_amount", p.themes.size(),
                "badge_image_path", badge == null ? "" : prefix + badge,
                "is_crafter_pack", Http.bool(meta, "crafter"),
                "update_time", Http.str(meta, "update_time", ""),
                "user_display_name", Http.str(meta, "designer", ""),
                "user_id", Http.num(meta, "designer_id", 0),
                "pack_type", p.packType(),
                "chart_order", chart().indexOf(p) + 1,
                "rating", rating(stars),
                "rate_count", count(stars),
                "feature_pack", Http.bool(meta, "feature") ? 1 : 0,
                "download_source", "store",
                "free_pack", p.isFree() ? 1 : 0,
                "need_download", 1,
                "available", Http.num(meta, "available", 1),
                "consumable_product_inapp_id", p.consumableId(),
                "is_for_subscription_only", p.isSubscriptionOnly() ? 1 : 0,
                "is_animation_theme", Http.bool(meta, "animation") ? 1 : 0,
                "version", Http.str(meta, "version", "1.0"),
                "usage_life_time", p.lifeTimeDays(),
                "usage_limited_date", Http.str(meta, "usage_limited_date", null),
                "expire_date", Http.str(meta, "expire_date", null),
                "release_date", Http.str(meta, "release_date", ""),
                "keywords", meta.has("keywords") ? meta.get("keywords") : new JsonArray(),
                "thumbnail_file_name", thumbnails,
                "theme_thumbnail_prefix_url", prefix + folder,
                "top_chart_theme_thumbnail_url", prefix + themeThumbnail(p, p.themes.get(0)),
                "top_chart_theme_name", p.themes.get(0)[1]);
    }

    private JsonArray packList(Http.Request req, List<Data.Pack> packs, boolean relative) {
        JsonArray list = new JsonArray();
        for (Data.Pack p : packs) {
            list.add(packJson(req, p, relative));
        }
        return list;
    }

    private Http.Response themePacks(Http.Request req) {
        return Http.ok(Http.obj("store_status", data.store.get("store_status"),
                "theme_packs", packList(req, availablePacks(), false),
                "features", sections(req, data.store.getAsJsonArray("features"), false),
                "segment", data.store.get("segments"),
                "topchart_advertisement_details", Http.obj("available", false, "details", "")));
    }

    /**
     * Store shelves from the data's section list. A section names its packs by id or as "top" (chart order) or
     * "newest" (release date); "see_first" is how many lead items the first screen shows.
     */
    private JsonArray sections(Http.Request req, JsonArray definitions, boolean today) {
        JsonArray sections = new JsonArray();
        for (JsonElement e : definitions) {
            JsonObject def = e.getAsJsonObject();
            List<Data.Pack> packs = new ArrayList<>();
            JsonElement which = def.get("packs");
            if (which.isJsonArray()) {
                for (JsonElement id : which.getAsJsonArray()) {
                    Data.Pack p = data.pack(id.getAsInt());
                    if (p != null && availablePacks().contains(p)) {
                        packs.add(p);
                    }
                }
            } else if (which.getAsString().equals("top")) {
                packs = chart();
            } else {
                packs = availablePacks();
                packs.sort((a, b) -> Http.str(b.meta, "release_date", "").compareTo(Http.str(a.meta, "release_date", "")));
            }
            int limit = Http.num(def, "limit", packs.size());
            int seeFirst = Http.num(def, "see_first", 0);
            JsonArray items = new JsonArray();
            for (int i = 0; i < packs.size() && i < limit; i++) {
                Data.Pack p = packs.get(i);
                items.add(Http.obj("item_type", "single",
                        "item_url", "pack:" + p.id,
                        "pack_name", p.name,
                        "pack_thumbnail_url", fileUrl(req, "packs/" + p.folder + "/banner@2x.png"),
                        "item_detail", Http.str(p.meta, "description", null),
                        "banner_image_url", fileUrl(req, "packs/" + p.folder + "/banner-ipad@2x.png"),
                        "is_animation_theme", Http.bool(p.meta, "animation"),
                        "see_first", i < seeFirst ? 1 : 0,
                        "item_title", p.name,
                        "item_image_url", fileUrl(req, themeThumbnail(p, p.themes.get(0)))));
            }
            JsonObject section = Http.obj("set_type", def.get("set_type"), "set_title", def.get("set_title"), "items", items);
            if (today) {
                section.add("set_product_type", def.get("set_product_type"));
            }
            sections.add(section);
        }
        return sections;
    }

    /** featureBanners/<bundle>/<version>/<1 phone | 2 tablet>/android[/today]. */
    private Http.Response featureBanners(Http.Request req, String[] seg) {
        boolean tablet = seg.length > 3 && seg[3].equals("2");
        String page = seg.length > 5 && seg[5].equals("today") ? "today" : "theme";
        JsonArray links = new JsonArray();
        for (JsonElement e : data.store.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("page").getAsString().equals(page)) {
                links.add(Http.obj("ad_id", b.get("ad_id"),
                        "image_url", fileUrl(req, b.get(tablet ? "image_tablet" : "image_phone").getAsString()),
                        "ad_url", b.get("ad_url"),
                        "app_scheme", Http.str(b, "app_scheme", ""),
                        "is_video_banner", Http.bool(b, "is_video_banner")));
            }
        }
        return Http.ok(Http.obj("ad_links", links));
    }

    /** Every theme of the listed packs, packs in chart order. */
    private JsonArray themeChart(Http.Request req) {
        JsonArray list = new JsonArray();
        for (Data.Pack p : chart()) {
            for (String[] theme : p.themes) {
                list.add(Http.obj("pack_id", p.id, "theme_id", Integer.parseInt(theme[0]), "theme_name", theme[1],
                        "thumbnail_url", fileUrl(req, themeThumbnail(p, theme))));
            }
        }
        return list;
    }

    /** Themes of packs the user has not downloaded yet (all packs for a guest), in chart order, at most six. */
    private JsonObject themeSuggestion(Http.Request req) {
        Accounts.User user = accounts.optional(req);
        JsonArray themes = new JsonArray();
        for (Data.Pack p : chart()) {
            if (user != null && user.downloads.contains(p.inappId)) {
                continue;
            }
            for (String[] theme : p.themes) {
                if (themes.size() < 6) {
                    String badge = Http.str(p.meta, "badge", null);
                    themes.add(Http.obj("pack_id", p.id, "theme_id", Integer.parseInt(theme[0]),
                            "thumbnail_image_url", fileUrl(req, themeThumbnail(p, theme)),
                            "badge_image_url", badge == null ? "" : fileUrl(req, badge),
                            "text_description", theme[1] + " from " + p.name,
                            "is_animation_theme", Http.bool(p.meta, "animation") ? 1 : 0));
                }
            }
        }
        JsonArray dataArray = new JsonArray();
        dataArray.add(Http.obj("theme_suggestions", themes));
        return Http.obj("data", dataArray);
    }

    private Data.Pack packFromPath(String[] seg) {
        Data.Pack p = null;
        try {
            p = seg.length > 1 ? data.pack(Integer.parseInt(seg[1])) : null;
        } catch (NumberFormatException ignored) {
            // not a pack id
        }
        if (p == null) {
            throw Http.ApiError.notFound("The pack");
        }
        return p;
    }

    private Http.Response packDetail(Http.Request req, String[] seg) {
        Data.Pack p = packFromPath(seg);
        Accounts.User user = accounts.optional(req);
        JsonArray thumbnails = new JsonArray();
        for (String[] theme : p.themes) {
            thumbnails.add(fileUrl(req, themeThumbnail(p, theme)));
        }
        int[] stars = stars(p.id);
        JsonObject meta = p.meta;
        return Http.ok(Http.obj("pack_detail", Http.obj(
                "themes_thumbnail_url", thumbnails,
                "inspiration_detail", Http.str(meta, "description", ""),
                "inspiration_image_path", fileUrl(req, "packs/" + p.folder + "/bannerTitle.png"),
                "pack_copyright", Http.str(meta, "copyright", ""),
                "fiveStar", stars[5], "fourStar", stars[4], "threeStar", stars[3], "twoStar", stars[2], "oneStar", stars[1],
                "rate_count", count(stars),
                "rating", rating(stars),
                "is_on_wishlist", user != null && user.wishlist.contains(p.id),
                "usage_life_time", p.lifeTimeDays(),
                "usage_limited_date", Http.str(meta, "usage_limited_date", null),
                "is_crafter_pack", Http.bool(meta, "crafter"),
                "consumable_product_inapp_id", p.consumableId(),
                "release_date", Http.str(meta, "release_date", ""),
                "advertisement_details", Http.obj("available", false, "index", 0, "details", ""))));
    }

    /** Read by the app from the envelope itself ("error" and "pack_footer" side by side), so no result. */
    private Http.Response packFooter(String[] seg) {
        Data.Pack p = packFromPath(seg);
        JsonObject footer = Http.obj("pack_name", p.name, "pack_inapp_id", p.inappId, "theme_amount", p.themes.size(),
                "user_id", Http.num(p.meta, "designer_id", 0), "display_name", Http.str(p.meta, "designer", ""),
                "pack_copyright", Http.str(p.meta, "copyright", ""), "release_date", Http.str(p.meta, "release_date", ""),
                "usage_life_time", p.lifeTimeDays(),
                "usage_limited_date", Http.str(p.meta, "usage_limited_date", null));
        return Http.json(200, Http.obj("error", false, "message", "", "pack_footer", footer));
    }

    // endregion

    // region reviews

    private static JsonObject reviewJson(Comment c) {
        return Http.obj("comment_id", String.valueOf(c.id), "comment", c.text, "modified_date", c.modified,
                "rating", String.valueOf(c.rating));
    }

    /** packComment/{page}/{packId}[/{lastSyncDate}]/{bundle}: newest first, later pages as of the first page's time. */
    private Http.Response commentPage(Http.Request req, String[] seg) {
        int page;
        int packId;
        try {
            page = Integer.parseInt(seg[1]);
            packId = Integer.parseInt(seg[2]);
        } catch (RuntimeException e) {
            throw Http.ApiError.notFound("The review page");
        }
        String lastSync = seg.length > 4 ? seg[3] : null;
        List<Comment> visible = new ArrayList<>();
        for (Comment c : comments) {
            if (c.packId == packId && c.reporters.size() < 3 && (lastSync == null || c.modified.compareTo(lastSync) <= 0)) {
                visible.add(c);
            }
        }
        visible.sort((a, b) -> b.modified.compareTo(a.modified));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * COMMENTS_PER_PAGE; i >= 0 && i < visible.size() && i < page * COMMENTS_PER_PAGE; i++) {
            Comment c = visible.get(i);
            Accounts.User author = c.userId == 0 ? null : accounts.users.get(c.userId - 1);
            JsonObject json = reviewJson(c);
            json.addProperty("display_name", author != null ? author.displayName : c.name);
            json.addProperty("image_profile_url", author != null && author.image != null ? profileImageUrl(req, author) : "");
            json.addProperty("subscription_active", author != null && author.subscription != null && author.subscription.active());
            list.add(json);
        }
        int totalPages = (visible.size() + COMMENTS_PER_PAGE - 1) / COMMENTS_PER_PAGE;
        return Http.ok(Http.obj("comments", list, "totalPages", totalPages));
    }

    /** A user may review a pack they downloaded, bought or redeemed. */
    private boolean hasPack(Accounts.User user, Data.Pack p) {
        return user.downloads.contains(p.inappId) || user.purchases.contains(p.inappId) || user.redeemed.contains(p.inappId);
    }

    private Comment reviewOf(Accounts.User user, int packId) {
        for (Comment c : comments) {
            if (c.userId == user.id && c.packId == packId) {
                return c;
            }
        }
        return null;
    }

    private Http.Response canComment(Http.Request req) {
        Accounts.User user = accounts.require(req);
        Data.Pack p = data.pack(req.require("packInappId"));
        if (p == null) {
            throw Http.ApiError.notFound("The pack");
        }
        Comment mine = reviewOf(user, p.id);
        return Http.ok(Http.obj("can_review", hasPack(user, p), "review", mine == null ? new JsonObject() : reviewJson(mine)));
    }

    private Http.Response postComment(Http.Request req) {
        Accounts.User user = accounts.require(req);
        Data.Pack p = data.pack(req.number("packId"));
        int rating = req.number("rating");
        if (p == null) {
            throw Http.ApiError.notFound("The pack");
        }
        if (!hasPack(user, p)) {
            throw Http.ApiError.app(0, "Review", "You can review a pack once you have it.");
        }
        if (rating < 1 || rating > 5) {
            throw Http.ApiError.app(0, "Review", "Please give 1 to 5 stars.");
        }
        Comment c = reviewOf(user, p.id);
        if (c == null) {
            c = new Comment();
            c.id = comments.size() + 1;
            c.packId = p.id;
            c.userId = user.id;
            comments.add(c);
        }
        c.rating = rating;
        c.text = req.param("comment") == null ? "" : req.param("comment");
        c.version = req.param("packVersion");
        c.modified = now();
        return Http.ok(reviewJson(c));
    }

    /** A review reported by three users is no longer listed or counted. */
    private Http.Response reportComment(Http.Request req) {
        Accounts.User user = accounts.require(req);
        int id = req.number("commentId");
        if (id < 1 || id > comments.size()) {
            throw Http.ApiError.notFound("The review");
        }
        Comment c = comments.get(id - 1);
        c.reporters.add(user.id);
        return Http.ok(Http.obj("comment_id", String.valueOf(id), "reason_type", req.param("reasonType")));
    }

    // endregion

    // region downloads and purchases

    private static JsonObject limitedJson(String inappId, long[] dates) {
        return Http.obj("pack_inapp_id", inappId,
                "downloaded_date", format(dates[0]),
                "expiration_date", format(dates[1]),
                "pack_usage_life_time_in_days", (int) ((dates[1] - dates[0]) / DAY));
    }

    /** Records a download the user is entitled to: free, limited time (not expired), bought, redeemed or subscribed. */
    private Http.Response addPackDownload(Http.Request req) {
        Accounts.User user = req.header("Authorization") == null ? null : accounts.require(req);
        Data.Pack p = data.pack(req.require("packInappId"));
        if (p == null) {
            throw Http.ApiError.notFound("The pack");
        }
        String type = req.param("downloadType");
        boolean allowed = p.isFree();
        if (user != null && !allowed) {
            long[] limited = user.limited.get(p.inappId);
            switch (type == null ? "" : type) {
                case "limit_time":
                    allowed = limited != null && millis() < limited[1];
                    break;
                case "subscription":
                    allowed = user.subscription != null && user.subscription.active();
                    break;
                default:
                    allowed = user.purchases.contains(p.inappId) || user.redeemed.contains(p.inappId);
            }
        }
        if (!allowed) {
            throw Http.ApiError.app(0, "Download", user == null ? "Please sign in to download this pack." : "You do not have this pack yet.");
        }
        downloadCounts.put(p.id, downloadCounts.getOrDefault(p.id, 0) + 1);
        if (user != null) {
            user.downloads.add(p.inappId);
        }
        return Http.ok(Http.obj("insert_result", p.inappId));
    }

    /** Starts (once) a limited-time pack's free period for the user; an earlier start is kept as it was. */
    private Http.Response limitedLifeTimePack(Http.Request req) {
        Accounts.User user = accounts.require(req);
        Data.Pack p = data.pack(req.require("packInappId"));
        if (p == null || p.lifeTimeDays() == null) {
            throw Http.ApiError.app(0, "Download", "This pack has no free period.");
        }
        long[] dates = user.limited.get(p.inappId);
        if (dates == null) {
            long now = millis();
            dates = new long[]{now, now + p.lifeTimeDays() * DAY};
            user.limited.put(p.inappId, dates);
        }
        return Http.ok(limitedJson(p.inappId, dates));
    }

    /** Records the signed pack purchases sent; answers every pack the user has bought (paid-model ids). */
    private Http.Response validatePurchased(Http.Request req) {
        Accounts.User user = accounts.require(req);
        purchases.applyPacks(user, req.param("androidPurchasesDetails"));
        return Http.ok(Http.arr(user.purchases));
    }

    private Http.Response consumable(Http.Request req, String[] seg) {
        Accounts.User user = accounts.require(req);
        String action = seg.length > 1 ? seg[1] : "";
        if (action.equals("prePurchased")) {
            Data.Pack p = data.pack(req.require("packInappId"));
            String consumableId = req.require("consumableProductInappId");
            if (p == null || p.consumableId() == null || !Data.paidModel(p.consumableId()).equals(Data.paidModel(consumableId))) {
                throw Http.ApiError.app(504, "Purchase", "This pack cannot be bought this way.");
            }
            Payment payment = new Payment();
            payment.userId = user.id;
            payment.packInappId = p.inappId;
            payment.consumableId = consumableId;
            payment.status = "pending";
            String reference = "PAY" + (100000 + payments.size() + 1);
            payments.put(reference, payment);
            return Http.ok(Http.obj("payment_reference_number", reference));
        }
        Payment payment = payments.get(req.require("paymentReferenceNumber"));
        if (payment == null || payment.userId != user.id) {
            throw Http.ApiError.app(504, "Purchase", "This payment reference is not yours.");
        }
        if (action.equals("updatePaymentStatus") && seg.length > 2) {
            if (!payment.status.equals("pending")) {
                throw Http.ApiError.app(504, "Purchase", "This payment is already " + payment.status + ".");
            }
            payment.status = seg[2];
            return Http.ok(Http.obj("payment_reference_number", req.param("paymentReferenceNumber"), "status", payment.status));
        }
        if (!action.equals("validatePurchased")) {
            throw Http.ApiError.notFound(req.path);
        }
        String packInappId = req.require("packInappId");
        if (!payment.status.equals("pending")) {
            throw Http.ApiError.app(504, "Purchase", "This payment is already " + payment.status + ".");
        }
        if (!Data.paidModel(packInappId).equals(payment.packInappId)) {
            throw Http.ApiError.app(504, "Purchase", "This payment does not match the pack.");
        }
        boolean paid = false;
        for (JsonObject purchase : Purchases.parse(req.param("androidPurchasesDetails"))) {
            if (Data.paidModel(Http.str(purchase, "productId", "")).equals(Data.paidModel(payment.consumableId))
                    && !purchases.tokenUsed(purchase) && purchases.claim(purchase, user.id)) {
                paid = true;
            }
        }
        if (!paid) {
            throw Http.ApiError.app(504, "Purchase", "The purchase could not be confirmed.");
        }
        payment.status = "paid";
        user.purchases.add(payment.packInappId);
        JsonArray bought = Http.arr(user.purchases);
        if (!user.purchases.contains(packInappId)) {
            bought.add(packInappId);
        }
        return Http.ok(bought);
    }

    /** The subscription page: categories and items of inapp.json, offer flags from the user's history. */
    private Http.Response inAppPreview(Http.Request req) {
        Accounts.User user = accounts.optional(req);
        boolean hadSubscription = user != null && user.hadSubscription;
        for (JsonObject purchase : Purchases.parse(req.param("androidPurchasesDetails"))) {
            hadSubscription |= purchases.product(Http.str(purchase, "productId", "")) != null && Purchases.issuedByBilling(purchase);
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : data.inapp.getAsJsonArray("inapp")) {
            JsonObject source = e.getAsJsonObject();
            JsonObject item = Http.obj("type_id", source.get("type_id"), "show_item", Http.num(source, "show_item", 1),
                    "item_id", source.get("item_id"), "inapp_id", source.get("inapp_id"),
                    "promotional_flag", hadSubscription, "free_trial_flag", hadSubscription,
                    "category_index", source.get("category_index"),
                    "text_top_line", source.get("text_top_line"), "text_bottom_line", source.get("text_bottom_line"),
                    "image_url", source.has("image") ? fileUrl(req, source.get("image").getAsString()) : null);
            items.add(item);
        }
        return Http.ok(Http.obj("category", data.inapp.get("category"), "inapp", items));
    }

    private Http.Response validateReceipt(Http.Request req) {
        Accounts.User user = accounts.require(req);
        boolean mine = purchases.applySubscriptions(user, req.param("androidPurchasesDetails"));
        JsonObject result = Purchases.json(user.subscription, user.hadSubscription);
        result.addProperty("can_subscribe", mine);
        if (!mine) {
            result.addProperty("can_subscribe_message", "This subscription belongs to another account.");
        }
        return Http.ok(result);
    }

    /** A guest's subscription from the signed purchases sent; nothing is recorded. */
    private Http.Response validateGuestSubscription(Http.Request req) {
        Purchases.Subscription best = null;
        for (JsonObject purchase : Purchases.parse(req.param("purchasesDetails"))) {
            if (purchases.product(Http.str(purchase, "productId", "")) != null && purchases.claim(purchase, 0)) {
                Purchases.Subscription s = purchases.fromPurchase(purchase, false);
                if (best == null || s.expire > best.expire) {
                    best = s;
                }
            }
        }
        return Http.ok(Purchases.json(best, best != null));
    }

    /** Carrier billing: reference numbers of ais.json give subscriptions once; a cancel is asked and then shown. */
    private Http.Response ais(Http.Request req, String[] seg) {
        Accounts.User user = accounts.require(req);
        if (seg.length > 1 && seg[1].equals("syncDcbAvailableTransactionByReferenceNumber")) {
            String reference = req.require("referenceNumber");
            JsonArray products = data.ais.has(reference) ? data.ais.getAsJsonArray(reference) : null;
            Integer owner = syncedReferences.get(reference);
            if (products == null || owner != null && owner != user.id) {
                throw Http.ApiError.app(206, "Operator billing", "No payment was found for this reference number.");
            }
            JsonArray result = new JsonArray();
            for (JsonElement e : products) {
                JsonObject product = e.getAsJsonObject();
                Purchases.Subscription s = purchases.granted(product.get("product_id").getAsString(), product.get("days").getAsInt(), "ais");
                if (owner == null) {
                    user.subscription = s;
                    user.hadSubscription = true;
                }
                result.add(Http.obj("product_name", s.productName, "product_id", s.productId));
            }
            syncedReferences.put(reference, user.id);
            return Http.ok(result);
        }
        Purchases.Subscription s = user.subscription;
        if (s == null || !s.active() || !"ais".equals(s.source)) {
            throw Http.ApiError.app(206, "Operator billing", "You have no operator-billed subscription.");
        }
        if (seg.length > 4 && seg[4].equals("status")) {
            return Http.ok(Http.obj("cancel", s.cancelRequested));
        }
        s.cancelRequested = true;
        return Http.ok(Http.obj("cancel", true));
    }

    private Http.Response restore(Http.Request req) {
        Accounts.User user = accounts.require(req);
        String details = req.param("androidPurchasesDetails");
        purchases.applyPacks(user, details);
        purchases.applySubscriptions(user, details);
        JsonArray inapp = new JsonArray();
        for (String id : user.purchases) {
            inapp.add(Http.obj("pack_inapp_id", id));
        }
        for (String id : user.redeemed) {
            inapp.add(Http.obj("pack_inapp_id", id, "is_redeem_pack", true));
        }
        for (Map.Entry<String, long[]> e : user.limited.entrySet()) {
            inapp.add(limitedJson(e.getKey(), e.getValue()));
        }
        return Http.ok(Http.obj("inapp", inapp, "subscription", Purchases.json(user.subscription, user.hadSubscription)));
    }

    /**
     * The packs the Purchased page picks from (signed-in users): every pack, since the app first loads this list and
     * then maps the ids its restore returns onto it, so a pack restored just now has to be in it already.
     */
    private Http.Response purchasedList(Http.Request req) {
        accounts.require(req);
        return Http.ok(packList(req, data.packs, true));
    }

    /** A code of redeem.json works once: a pack joins the user's redeemed packs, a subscription starts now. */
    private Http.Response redeem(Http.Request req) {
        Accounts.User user = accounts.require(req);
        String code = req.require("code").trim().toUpperCase(Locale.ENGLISH);
        JsonObject entry = null;
        for (JsonElement e : data.redeem) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                entry = e.getAsJsonObject();
            }
        }
        if (entry == null) {
            throw Http.ApiError.app(206, "Redeem", "This code is not valid.");
        }
        if (usedCodes.containsKey(code)) {
            throw Http.ApiError.app(0, "Redeem", "This code has already been used.");
        }
        JsonObject subscription = new JsonObject();
        JsonObject pack = new JsonObject();
        if (entry.has("pack_inapp_id")) {
            Data.Pack p = data.pack(entry.get("pack_inapp_id").getAsString());
            if (user.redeemed.contains(p.inappId) || user.purchases.contains(p.inappId)) {
                throw Http.ApiError.app(0, "Redeem", "You already have " + p.name + ".");
            }
            user.redeemed.add(p.inappId);
            pack = Http.obj("pack_name", p.name, "pack_inapp_id", p.inappId);
        } else {
            Purchases.Subscription s = purchases.granted(entry.get("product_id").getAsString(), entry.get("days").getAsInt(), "redeem");
            if (user.subscription != null && user.subscription.active() && user.subscription.expire > s.start) {
                s.expire += user.subscription.expire - s.start;
            }
            user.subscription = s;
            user.hadSubscription = true;
            subscription = Http.obj("product_name", s.productName, "start_date", s.start / 1000, "expire_date", s.expire / 1000);
        }
        usedCodes.put(code, user.id);
        return Http.ok(Http.obj("subscription_detail", subscription, "pack_detail", pack));
    }

    private Http.Response wishList(Http.Request req) {
        Accounts.User user = accounts.require(req);
        List<Data.Pack> wished = new ArrayList<>();
        for (Integer id : user.wishlist) {
            Data.Pack p = data.pack(id);
            if (p != null) {
                wished.add(p);
            }
        }
        return Http.ok(Http.obj("wishlist", packList(req, wished, false)));
    }

    private Http.Response toggleWish(Http.Request req) {
        Accounts.User user = accounts.require(req);
        Data.Pack p = data.pack(req.number("packId"));
        if (p == null) {
            throw Http.ApiError.notFound("The pack");
        }
        boolean on = !user.wishlist.remove(p.id);
        if (on) {
            user.wishlist.add(p.id);
        }
        return Http.ok(Http.obj("pack_id", p.id, "is_in_wishlist", on));
    }

    private Http.Response searchRank(Http.Request req) {
        String term = req.require("term").trim().toLowerCase(Locale.ENGLISH);
        searchRanks.put(term, searchRanks.getOrDefault(term, 0) + 1);
        return Http.ok(Http.obj("term", term, "count", searchRanks.get(term)));
    }

    // endregion

    // region quick text and logs

    private Http.Response quickTexts(Http.Request req) {
        Accounts.User user = accounts.require(req);
        if (user.quickTexts.isEmpty()) {
            throw Http.ApiError.app(206, "Quick text", "You have no quick text saved.");
        }
        JsonArray list = new JsonArray();
        // The app reads the list from last to first and gives each item the next order, so the highest itemOrder goes first.
        List<Map.Entry<String, JsonObject>> entries = new ArrayList<>(user.quickTexts.entrySet());
        entries.sort((a, b) -> Http.num(b.getValue(), "itemOrder", 0) - Http.num(a.getValue(), "itemOrder", 0));
        for (Map.Entry<String, JsonObject> e : entries) {
            JsonObject q = e.getValue();
            JsonObject item = Http.obj("quicktext_id", e.getKey(), "have_shortcut", Http.bool(q, "haveShortcut") ? 1 : 0,
                    "modified_date", Http.str(q, "modifiedDate", ""));
            for (String key : new String[]{"title", "content", "shortcut"}) {
                if (q.has(key) && !q.get(key).isJsonNull()) {
                    item.add(key, q.get(key));
                }
            }
            list.add(item);
        }
        return Http.ok(list);
    }

    /** The "quicktext_data" array of the JSON body these two calls send. */
    private static JsonArray quickTextData(Http.Request req) {
        try {
            return JsonParser.parseString(req.bodyText()).getAsJsonObject().get("quicktext_data").getAsJsonArray();
        } catch (RuntimeException e) {
            throw Http.ApiError.app(0, "Quick text", "The request body has no quicktext_data list.");
        }
    }

    /**
     * The app uploads its whole list: items missing from it are deleted, items newer on the server are kept,
     * ids that belong to another account are left alone.
     */
    private Http.Response syncQuickTexts(Http.Request req) {
        Accounts.User user = accounts.require(req);
        JsonArray items = quickTextData(req);
        Map<String, JsonObject> kept = new java.util.LinkedHashMap<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String id = Http.str(item, "presetId", null);
            Integer owner = id == null ? null : quickTextOwners.get(id);
            if (id == null || owner != null && owner != user.id) {
                continue;
            }
            JsonObject old = user.quickTexts.get(id);
            boolean serverNewer = old != null && Http.str(old, "modifiedDate", "").compareTo(Http.str(item, "modifiedDate", "")) > 0;
            kept.put(id, serverNewer ? old : item);
            quickTextOwners.put(id, user.id);
        }
        for (String id : user.quickTexts.keySet()) {
            if (!kept.containsKey(id)) {
                quickTextOwners.remove(id);
            }
        }
        user.quickTexts.clear();
        user.quickTexts.putAll(kept);
        return Http.ok(Http.obj("count", kept.size()));
    }

    /** Of the ids sent, those that belong to other accounts (the app removes them before uploading its own). */
    private Http.Response foreignQuickTexts(Http.Request req) {
        Accounts.User user = accounts.require(req);
        JsonArray foreign = new JsonArray();
        for (JsonElement id : quickTextData(req)) {
            Integer owner = quickTextOwners.get(id.getAsString());
            if (owner != null && owner != user.id) {
                foreign.add(id);
            }
        }
        return Http.ok(foreign);
    }

    /** Usage logs arrive as base64 JSON under "data"; they are decoded and kept with the sender. */
    private Http.Response usageLog(Http.Request req, String kind) {
        Accounts.User user = accounts.byApiKey(req);
        JsonElement log;
        try {
            log = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(req.require("data")), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw Http.ApiError.app(0, "Log", "The log is not base64 JSON.");
        }
        usageLogs.add(Http.obj("kind", kind, "user_id", user == null ? null : user.id, "log", log, "date", now()));
        return Http.ok(Http.obj("received", log.isJsonArray() ? log.getAsJsonArray().size() : 1));
    }

    // endregion

    // region feeds

    private JsonArray newsFeed() {
        List<JsonObject> items = new ArrayList<>();
        String now = now();
        for (JsonElement e : data.news) {
            if (e.getAsJsonObject().get("display_date").getAsString().compareTo(now) <= 0) {
                items.add(e.getAsJsonObject());
            }
        }
        items.sort((a, b) -> b.get("display_date").getAsString().compareTo(a.get("display_date").getAsString()));
        return Http.arr(items);
    }

    /**
     * Today's weather for the data's place: the day record is picked by date, times are the data's local times
     * of today sent in UTC as the app reads them, daylight is whether now lies between sunrise and sunset.
     */
    private JsonObject weather() {
        TimeZone zone = TimeZone.getTimeZone(data.weather.get("time_zone").getAsString());
        Calendar today = Calendar.getInstance(zone);
        JsonArray days = data.weather.getAsJsonArray("days");
        long epochDay = (today.getTimeInMillis() + zone.getOffset(today.getTimeInMillis())) / DAY;
        // This stub takes the day record from fixed data in turn rather than from a live forecast.
        // The index is the local epoch day modulo the record count: with 5 records, epoch day
        // 19723 gives record 3.
        JsonObject day = days.get((int) (epochDay % days.size())).getAsJsonObject().deepCopy();
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        local.setTimeZone(zone);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        dayFormat.setTimeZone(zone);
        String date = dayFormat.format(today.getTime());
        long[] sun = new long[2];
        String[] keys = {"sunrise", "sunset", "moonrise", "moonset"};
        for (int i = 0; i < keys.length; i++) {
            try {
                Date at = local.parse(date + " " + day.get(keys[i]).getAsString());
                day.addProperty(keys[i], utc.format(at));
                if (i < 2) {
                    sun[i] = at.getTime();
                }
            } catch (ParseException e) {
                day.add(keys[i], null);
            }
        }
        long now = millis();
        day.addProperty("daylight", now >= sun[0] && now < sun[1]);
        return day;
    }

    /** Yearly events of events.json ("MM-dd HH:mm:ss" windows, may wrap the year end) with today's status. */
    private JsonArray events() {
        JsonArray list = new JsonArray();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        for (JsonElement e : data.events) {
            JsonObject event = e.getAsJsonObject();
            boolean active = false;
            for (int startYear = year - 1; startYear <= year; startYear++) {
                long start = parse(startYear + "-" + event.get("start").getAsString());
                String endText = event.get("end").getAsString();
                long end = parse((endText.compareTo(event.get("start").getAsString()) < 0 ? startYear + 1 : startYear) + "-" + endText);
                active |= now.getTimeInMillis() >= start && now.getTimeInMillis() < end;
            }
            String countdown = "-";
            if (event.has("countdown_end")) {
                long at = parse(year + "-" + event.get("countdown_end").getAsString());
                countdown = format(at >= now.getTimeInMillis() - 10 * DAY ? at : parse((year + 1) + "-" + event.get("countdown_end").getAsString()));
            }
            list.add(Http.obj("event_name", event.get("event_name"), "event_status", active ? "active" : "inactive",
                    "countdown_end", countdown));
        }
        return list;
    }

    // endregion

    /**
     * Wall-clock time. java.util.Date reads it itself: under Robolectric a System.currentTimeMillis() call in
     * sandboxed code reads the paused test clock, while the app's expiry checks use Date.
     */
    static long millis() {
        return new Date().getTime();
    }

    static String now() {
        return format(millis());
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(millis));
    }

    private static long parse(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("bad date in data: " + text);
        }
    }
}
