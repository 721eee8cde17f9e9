/*
 * Answers the non-store requests the server routes here. GIF search and trending draw on the
 * data's GIF list, and each fetch through gifFile adds to the send counts that order trending.
 * Translation swaps words from the data's word list. The lottery feed and timestamp show only
 * draws whose publish time has passed. The ad pages serve the ad list and keep click and view
 * tallies, which, like the send counts, live in memory for the object's life.
 */
package com.veldaro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The other services the app calls: Giphy's search and trending over the data's GIFs, the lottery feed and its
 * CDN timestamp, the house-ad (AdLoop) API, and translation.
 *
 * TRANSLATION IS NOT DONE HERE. There is no translation engine on this machine, so the Google Translate stand-in
 * only swaps the words it finds in the small word list of translate.json and leaves every other word as it is.
 */
final class ThirdParty {

    private final Data data;
    private final Map<String, Integer> gifSends = new HashMap<>();
    private final Map<Integer, int[]> adCounts = new HashMap<>();

    ThirdParty(Data data) {
        this.data = data;
    }

    // region Giphy (v1/gifs/trending, v1/gifs/search, media/<file>)

    Http.Response giphy(Http.Request req) throws IOException {
        String key = req.param("api_key");
        if (key == null || key.isEmpty()) {
            return Http.json(401, Http.obj("message", "No API key found in request."));
        }
        int limit = req.param("limit") == null ? 25 : Integer.parseInt(req.param("limit"));
        int offset = req.param("offset") == null ? 0 : Integer.parseInt(req.param("offset"));
        List<JsonObject> found = new ArrayList<>();
        if (req.path.equals("v1/gifs/search")) {
            String[] words = (req.param("q") == null ? "" : req.param("q")).toLowerCase(Locale.ENGLISH).trim().split("\\s+");
            for (JsonElement e : data.gifs) {
                String text = (e.getAsJsonObject().get("title").getAsString() + " " + e.getAsJsonObject().get("tags")).toLowerCase(Locale.ENGLISH);
                boolean all = true;
                for (String w : words) {
                    all &= text.contains(w);
                }
                if (all) {
                    found.add(e.getAsJsonObject());
                }
            }
        } else if (req.path.equals("v1/gifs/trending")) {
            for (JsonElement e : data.gifs) {
                found.add(e.getAsJsonObject());
            }
            // Giphy's trending reflects its own audience, but here trending is ordered by how
            // often this server has handed out each GIF file, most first, so a fresh server with
            // no sends keeps the data's order.
            found.sort((a, b) -> Integer.compare(gifSends.getOrDefault(b.get("id").getAsString(), 0),
                    gifSends.getOrDefault(a.get("id").getAsString(), 0)));
        } else {
            throw Http.ApiError.notFound(req.path);
        }
        JsonArray list = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            JsonObject gif = found.get(i);
            String url = req.base + "/media/" + gif.get("file").getAsString();
            int[] size = data.gifSize(data.file("gifs/" + gif.get("file").getAsString()));
            // All three renditions share one URL and the original's width and height, whereas
            // Giphy serves each rendition at its own size, so fixed_width_small here is not
            // resized.
            JsonObject rendition = Http.obj("url", url, "width", String.valueOf(size[0]), "height", String.valueOf(size[1]));
            list.add(Http.obj("type", "gif", "id", gif.get("id"), "title", gif.get("title"),
                    "images", Http.obj("original", rendition, "fixed_width_small", rendition, "downsized_medium", rendition)));
        }
        return Http.json(200, Http.obj("data", list,
                "pagination", Http.obj("total_count", found.size(), "count", list.size(), "offset", offset),
                "meta", Http.obj("status", 200, "msg", "OK")));
    }

    /** A GIF file; each fetch of a full GIF counts as a send for trending. */
    Http.Response gifFile(String file) throws IOException {
        File f = data.file("gifs/" + file);
        if (f == null) {
            throw Http.ApiError.notFound("The GIF");
        }
        for (JsonElement e : data.gifs) {
            if (e.getAsJsonObject().get("file").getAsString().equals(file)) {
                gifSends.merge(e.getAsJsonObject().get("id").getAsString(), 1, Integer::sum);
            }
        }
        return new Http.Response(200, "image/gif", java.nio.file.Files.readAllBytes(f.toPath()));
    }

    // endregion

    // region translation (language/translate/v2, language/translate/v2/languages)

    Http.Response translate(Http.Request req) {
        if (req.param("key") == null || req.param("key").isEmpty()) {
            return Http.json(403, Http.obj("error", Http.obj("code", 403, "message", "The request is missing a valid API key.")));
        }
        if (req.path.endsWith("/languages")) {
            return Http.json(200, Http.obj("data", Http.obj("languages", data.translate.get("languages"))));
        }
        String text = req.param("q") == null ? "" : req.param("q");
        String target = req.param("target") == null ? "en" : req.param("target");
        StringBuilder out = new StringBuilder();
        Map<String, Integer> votes = new HashMap<>();
        int i = 0;
        while (i < text.length()) {
            JsonObject entry = null;
            String language = null;
            int length = 0;
            for (JsonElement e : data.translate.getAsJsonArray("words")) {
                for (Map.Entry<String, JsonElement> word : e.getAsJsonObject().entrySet()) {
                    String w = word.getValue().getAsString();
                    if (w.length() > length && text.regionMatches(true, i, w, 0, w.length()) && wordAt(text, i, w.length())) {
                        entry = e.getAsJsonObject();
                        language = word.getKey();
                        length = w.length();
                    }
                }
            }
            if (entry == null) {
                out.append(text.charAt(i));
                i++;
            } else {
                votes.merge(language, 1, Integer::sum);
                out.append(entry.has(target) ? entry.get(target).getAsString() : text.substring(i, i + length));
                i += length;
            }
        }
        // Google detects the source language from the text itself, but here it is the word-list
        // language with the most matched words. It falls back to "en" when nothing matched.
        String detected = "en";
        for (Map.Entry<String, Integer> v : votes.entrySet()) {
            if (v.getValue() > votes.getOrDefault(detected, 0)) {
                detected = v.getKey();
            }
        }
        JsonArray translations = new JsonArray();
        translations.add(Http.obj("translatedText", out.toString(), "detectedSourceLanguage", detected));
        return Http.json(200, Http.obj("data", Http.obj("translations", translations)));
    }

    /** A Latin-script word must not continue into neighbouring letters; scripts without spaces match anywhere. */
    private static boolean wordAt(String text, int start, int length) {
        if (text.charAt(start) > 0x2ff) {
            return true;
        }
        boolean before = start > 0 && Character.isLetter(text.charAt(start - 1));
        boolean after = start + length < text.length() && Character.isLetter(text.charAt(start + length));
        return !before && !after;
    }

    // endregion

    // region lottery (lotto/feed, lottery/lottery.json)

    private List<JsonObject> publishedDraws() {
        List<JsonObject> draws = new ArrayList<>();
        for (JsonElement e : data.lottery.getAsJsonArray("draws")) {
            if (published(e.getAsJsonObject()) <= Store.millis()) {
                draws.add(e.getAsJsonObject());
            }
        }
        draws.sort((a, b) -> Long.compare(published(b), published(a)));
        return draws;
    }

    private static long published(JsonObject draw) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.ENGLISH).parse(draw.get("published").getAsString()).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("bad date in lottery.json: " + draw.get("published"));
        }
    }

    /** RSS of the published draws, newest first; each item's description is an HTML results table. */
    Http.Response lotteryFeed() {
        JsonArray labels = data.lottery.getAsJsonArray("labels");
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>")
                .append("<title>Lottery results (stand-in data)</title>");
        for (JsonObject draw : publishedDraws()) {
            String title = "Draw " + draw.get("date").getAsString();
            StringBuilder html = new StringBuilder("<div class=\"table-responsive\"><strong>").append(title).append("</strong><table><tr>");
            for (JsonElement label : labels) {
                html.append("<th>").append(label.getAsString()).append("</th>");
            }
            html.append("</tr><tr>");
            for (String key : new String[]{"first", "last2", "last3", "front3"}) {
                JsonElement value = draw.get(key);
                String text = value.isJsonArray() ? value.getAsJsonArray().get(0).getAsString() + " " + value.getAsJsonArray().get(1).getAsString()
                        : value.getAsString();
                html.append("<td>").append(text).append("</td>");
            }
            html.append("</tr></table></div>");
            rss.append("<item><title>").append(xml(title)).append("</title><description>").append(xml(html.toString()))
                    .append("</description><pubDate>")
                    .append(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(published(draw)))
                    .append("</pubDate></item>");
        }
        rss.append("</channel></rss>");
        return Http.text(200, "application/rss+xml", rss.toString());
    }

    Http.Response lotteryTimestamp() {
        List<JsonObject> draws = publishedDraws();
        return Http.json(200, Http.obj("latest_timestamp", draws.isEmpty() ? 0 : published(draws.get(0)) / 1000));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // endregion

    // region AdLoop (services/v1/checkUpdate.php, adLoop/<bundle>/<version>/1/android, clickCount.php, viewCount.php)

    Http.Response adLoop(Http.Request req) {
        String[] seg = req.segmentsAfter("services/v1/");
        long updated;
        try {
            updated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(data.adloop.get("updated").getAsString()).getTime() / 1000;
        } catch (ParseException e) {
            throw new IllegalStateException("bad date in adloop.json");
        }
        String page = seg.length > 0 ? seg[0] : "";
        if (page.equals("checkUpdate.php")) {
            return Http.ok(Http.obj("timestamp", String.valueOf(updated)));
        }
        if (page.equals("adLoop") && seg.length > 1) {
            List<JsonObject> ads = new ArrayList<>();
            for (JsonElement e : data.adloop.getAsJsonArray("ads")) {
                ads.add(e.getAsJsonObject());
            }
            ads.sort((a, b) -> a.get("ad_order").getAsInt() - b.get("ad_order").getAsInt());
            JsonArray links = new JsonArray();
            for (JsonObject ad : ads) {
                links.add(Http.obj("ad_id", ad.get("ad_id"), "ad_url", ad.get("ad_url"), "ad_order", ad.get("ad_order"),
                        "image_url", req.base + "/storepastel/files/" + ad.get("image").getAsString(), "app_scheme", ad.get("app_scheme")));
            }
            return Http.ok(Http.obj("ad_links", links, "timestamp", updated));
        }
        if (page.equals("clickCount.php") || page.equals("viewCount.php")) {
            int adId = req.number("adId");
            int[] counts = adCounts.computeIfAbsent(adId, k -> new int[2]);
            counts[page.startsWith("click") ? 0 : 1]++;
            return Http.ok(Http.obj("ad_id", adId, "clicks", counts[0], "views", counts[1]));
        }
        throw Http.ApiError.notFound(req.path);
    }

    // endregion
}
