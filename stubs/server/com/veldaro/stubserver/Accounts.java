package com.veldaro.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Accounts and sign-in sessions. A session holds an access token (short life, refreshed with the refresh token),
 * a refresh token and the legacy api_key the shop and log calls use. An account may hold a limited number of live
 * sessions; a forced login ends the others, whose next call then gets 509.
 */
final class Accounts {

    static final class User {
        int id;
        String email;
        String password;
        String displayName;
        String biography;
        String fbId;
        String fbName;
        boolean verified;
        String verifyToken;
        byte[] image;
        int imageVersion;
        String modified;
        final LinkedHashSet<String> downloads = new LinkedHashSet<>();
        final LinkedHashSet<String> purchases = new LinkedHashSet<>();
        final LinkedHashSet<String> redeemed = new LinkedHashSet<>();
        /** In-app id -> {downloaded, expires} in epoch milliseconds. */
        final LinkedHashMap<String, long[]> limited = new LinkedHashMap<>();
        Purchases.Subscription subscription;
        boolean hadSubscription;
        final LinkedHashSet<Integer> wishlist = new LinkedHashSet<>();
        /** Quick text id -> item as the app last uploaded it. */
        final LinkedHashMap<String, JsonObject> quickTexts = new LinkedHashMap<>();
        /** Cart line key -> {product_id, variation_id, quantity}. */
        final LinkedHashMap<String, int[]> cart = new LinkedHashMap<>();
    }

    static final class Session {
        User user;
        String deviceType;
        String access;
        String refresh;
        /** The tokens before the last refresh: a request or refresh already under way with them still works. */
        String previousAccess;
        String previousRefresh;
        String apiKey;
        long accessUntil;
        long refreshUntil;
        /** null while live, else "logout", "forced" or "expired". */
        String ended;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final List<User> users = new ArrayList<>();
    final List<Session> sessions = new ArrayList<>();
    private final long accessLife;
    private final long refreshLife;
    private final int sessionLimit;

    Accounts(Data data, long accessLifeMs, long refreshLifeMs, int sessionLimit) {
        this.accessLife = accessLifeMs;
        this.refreshLife = refreshLifeMs;
        this.sessionLimit = sessionLimit;
        for (JsonElement e : data.users) {
            JsonObject u = e.getAsJsonObject();
            User user = add(u.get("email").getAsString(), u.get("password").getAsString());
            user.displayName = Http.str(u, "display_name", user.displayName);
            user.biography = Http.str(u, "biography", null);
            user.verified = Http.bool(u, "verified");
        }
    }

    User add(String email, String password) {
        User user = new User();
        user.id = 1 + users.size();
        user.email = email;
        user.password = password;
        user.displayName = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        user.modified = Store.now();
        users.add(user);
        return user;
    }

    User byEmail(String email) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    User byFacebook(String fbId) {
        for (User u : users) {
            if (fbId.equals(u.fbId)) {
                return u;
            }
        }
        return null;
    }

    /** Checks "Authorization: Basic base64(email:password)" against the accounts. */
    User basicLogin(Http.Request req) {
        String header = req.header("Authorization");
        if (header != null && header.startsWith("Basic ")) {
            String pair;
            try {
                pair = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                pair = "";
            }
            int colon = pair.indexOf(':');
            if (colon > 0) {
                User user = byEmail(pair.substring(0, colon));
                if (user != null && user.password != null && user.password.equals(pair.substring(colon + 1))) {
                    return user;
                }
            }
        }
        throw Http.ApiError.app(204, "Sign in failed", "The email or password is incorrect.");
    }

    /**
     * Opens a session. Past the concurrent-login limit this fails with 507 unless force is set; force ends the
     * account's other live sessions.
     */
    Session open(User user, String deviceType, boolean force) {
        List<Session> live = new ArrayList<>();
        for (Session s : sessions) {
            if (s.user == user && isLive(s)) {
                live.add(s);
            }
        }
        if (live.size() >= sessionLimit) {
            if (!force) {
                throw Http.ApiError.app(507, "Signed in on another device",
                        "This account is signed in on another device. Sign in here to sign out there.");
            }
            for (Session s : live) {
                s.ended = "forced";
            }
        }
        Session s = new Session();
        s.user = user;
        s.deviceType = deviceType;
        s.apiKey = token();
        rotate(s);
        sessions.add(s);
        return s;
    }

    static JsonObject tokens(Session s) {
        return Http.obj("access_token", s.access, "api_key", s.apiKey, "refresh_token", s.refresh);
    }

    /** New tokens for the session the refresh token (or, as the app falls back, the access token) belongs to. */
    Session refresh(Http.Request req) {
        String token = bare(req.header("Authorization"));
        for (Session s : sessions) {
            if (token != null && (token.equals(s.refresh) || token.equals(s.access) || token.equals(s.previousRefresh))) {
                if (!isLive(s)) {
                    throw ended(s);
                }
                if (!token.equals(s.previousRefresh)) {
                    rotate(s);
                }
                return s;
            }
        }
        throw Http.ApiError.session(508, "Your session has ended. Please sign in again.");
    }

    void logout(Http.Request req) {
        Session s = find(bare(req.header("Authorization")));
        if (s != null && s.ended == null) {
            s.ended = "logout";
        }
    }

    /** The signed-in user; 207 without a token, 401 when the access token expired, 508/509 when the session ended. */
    User require(Http.Request req) {
        String token = bare(req.header("Authorization"));
        if (token == null) {
            throw Http.ApiError.app(207, "Sign in", "Please sign in first.");
        }
        Session s = find(token);
        if (s == null) {
            throw Http.ApiError.session(508, "Your session has ended. Please sign in again.");
        }
        if (!isLive(s)) {
            throw ended(s);
        }
        if (!token.equals(s.access) || Store.millis() > s.accessUntil) {
            throw Http.ApiError.session(401, "The access token has expired.");
        }
        return s.user;
    }

    /** The signed-in user, or null for a guest or a token that no longer works. */
    User optional(Http.Request req) {
        Session s = find(bare(req.header("Authorization")));
        return s != null && isLive(s) && s.access.equals(bare(req.header("Authorization")))
                && Store.millis() <= s.accessUntil ? s.user : null;
    }

    /** The user of a live session's api_key (shop and log calls); null without one. */
    User byApiKey(Http.Request req) {
        String key = bare(req.header("Authorization"));
        for (Session s : sessions) {
            if (key != null && key.equals(s.apiKey)) {
                if (!isLive(s)) {
                    throw ended(s);
                }
                return s.user;
            }
        }
        return null;
    }

    Session session(Http.Request req) {
        return find(bare(req.header("Authorization")));
    }

    private Session find(String token) {
        if (token == null) {
            return null;
        }
        for (Session s : sessions) {
            if (token.equals(s.access) || token.equals(s.previousAccess)) {
                return s;
            }
        }
        return null;
    }

    private boolean isLive(Session s) {
        if (s.ended == null && Store.millis() > s.refreshUntil) {
            s.ended = "expired";
        }
        return s.ended == null;
    }

    private static Http.ApiError ended(Session s) {
        if ("forced".equals(s.ended)) {
            return Http.ApiError.session(509, "This account was signed in on another device.");
        }
        return Http.ApiError.session(508, "Your session has ended. Please sign in again.");
    }

    private void rotate(Session s) {
        long now = Store.millis();
        s.previousAccess = s.access;
        s.previousRefresh = s.refresh;
        s.access = token();
        s.refresh = token();
        s.accessUntil = now + accessLife;
        s.refreshUntil = now + refreshLife;
    }

    private static String bare(String header) {
        if (header == null || header.trim().isEmpty()) {
            return null;
        }
        String h = header.trim();
        return h.startsWith("Bearer ") ? h.substring(7).trim() : h;
    }

    static String token() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
