package com.veldaro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The data folder (stubs/server-data): JSON files the answers are computed from, the theme pack folders
 * (itemtheme.plist and PNGs) that pack zips are built from, and the images and GIFs the answers point at.
 */
final class Data {

    final File root;
    final List<Pack> packs = new ArrayList<>();
    final JsonObject store;
    final JsonObject inapp;
    final JsonObject shop;
    final JsonObject weather;
    final JsonArray events;
    final JsonArray news;
    final JsonObject discontinue;
    final JsonArray users;
    final JsonArray redeem;
    final JsonObject ais;
    final JsonArray gifs;
    final JsonObject translate;
    final JsonObject lottery;
    final JsonObject adloop;

    /** A theme pack: id, in-app id, name and themes come from the pack's plist, store facts from packs.json. */
    static final class Pack {
        int id;
        String inappId;
        String name;
        String folder;
        final List<String[]> themes = new ArrayList<>();
        JsonObject meta;

        boolean isFree() {
            return Http.bool(meta, "free");
        }

        boolean isSubscriptionOnly() {
            return Http.bool(meta, "subscription_only");
        }

        Integer lifeTimeDays() {
            return meta.has("usage_life_time") ? meta.get("usage_life_time").getAsInt() : null;
        }

        String consumableId() {
            return Http.str(meta, "consumable_product_inapp_id", null);
        }

        /** The top-chart segment: "free", "paid" or "subscription". */
        String packType() {
            return isFree() || lifeTimeDays() != null ? "free" : isSubscriptionOnly() ? "subscription" : "paid";
        }
    }

    Data(File root) throws Exception {
        this.root = root;
        store = read("store.json").getAsJsonObject();
        inapp = read("inapp.json").getAsJsonObject();
        shop = read("shop.json").getAsJsonObject();
        weather = read("weather.json").getAsJsonObject();
        events = read("events.json").getAsJsonArray();
        news = read("news.json").getAsJsonArray();
        discontinue = read("discontinue.json").getAsJsonObject();
        users = read("users.json").getAsJsonArray();
        redeem = read("redeem.json").getAsJsonArray();
        ais = read("ais.json").getAsJsonObject();
        gifs = read("gifs.json").getAsJsonArray();
        translate = read("translate.json").getAsJsonObject();
        lottery = read("lottery.json").getAsJsonObject();
        adloop = read("adloop.json").getAsJsonObject();
        for (JsonElement e : read("packs.json").getAsJsonArray()) {
            JsonObject meta = e.getAsJsonObject();
            Pack pack = readPack(meta.get("folder").getAsString());
            pack.meta = meta;
            packs.add(pack);
        }
    }

    Pack pack(int id) {
        for (Pack p : packs) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** Finds a pack by its in-app id in either app model (".pastelkeyboard." or ".pastelkeyboardfree."). */
    Pack pack(String inappId) {
        if (inappId == null) {
            return null;
        }
        String paid = paidModel(inappId);
        for (Pack p : packs) {
            if (p.inappId.equals(paid)) {
                return p;
            }
        }
        return null;
    }

    static String paidModel(String inappId) {
        return inappId.replace("com.veldaro.pastelkeyboardfree", "com.veldaro.pastelkeyboard");
    }

    /** A file under the data folder, or null when the path leaves it or names no file. */
    File file(String relative) throws IOException {
        File f = new File(root, relative).getCanonicalFile();
        if (!f.getPath().startsWith(root.getCanonicalPath() + File.separator) || !f.isFile()) {
            return null;
        }
        return f;
    }

    /** The pack's folder zipped as the app unpacks it into downloaded_themepacks: "<folder>/itemtheme.plist", ... */
    byte[] zipPack(String folder) throws IOException {
        if (!folder.matches("[A-Za-z0-9_-]+")) {
            return null;
        }
        File dir = new File(new File(root, "packs"), folder);
        File[] files = dir.listFiles();
        if (files == null || !new File(dir, "itemtheme.plist").isFile()) {
            return null;
        }
        Arrays.sort(files);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry(folder + "/"));
        zip.closeEntry();
        for (File f : files) {
            if (f.isFile()) {
                zip.putNextEntry(new ZipEntry(folder + "/" + f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    zip.write(Http.readAll(in));
                }
                zip.closeEntry();
            }
        }
        zip.close();
        return out.toByteArray();
    }

    /** Width and height from a GIF's logical screen descriptor. */
    int[] gifSize(File gif) throws IOException {
        try (InputStream in = new FileInputStream(gif)) {
            byte[] head = new byte[10];
            if (in.read(head) < 10) {
                return new int[]{0, 0};
            }
            return new int[]{(head[6] & 0xff) | (head[7] & 0xff) << 8, (head[8] & 0xff) | (head[9] & 0xff) << 8};
        }
    }

    private JsonElement read(String name) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(new File(root, name)), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    @SuppressWarnings("unchecked")
    private Pack readPack(String folder) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Element plist = factory.newDocumentBuilder().parse(new File(new File(new File(root, "packs"), folder), "itemtheme.plist"))
                .getDocumentElement();
        Map<String, Object> content = dict(firstElement(plist));
        Map<String, Object> categories = (Map<String, Object>) content.get("Category");
        Pack pack = new Pack();
        pack.folder = folder;
        pack.name = categories.keySet().iterator().next();
        Map<String, Object> category = (Map<String, Object>) categories.get(pack.name);
        pack.id = Integer.parseInt(((String) category.get("Order")).replace("#c_", ""));
        pack.inappId = (String) category.get("InAppPurchaseID");
        Map<String, Object> themes = (Map<String, Object>) content.get("Theme");
        for (Map.Entry<String, Object> theme : themes.entrySet()) {
            String order = (String) ((Map<String, Object>) theme.getValue()).get("Order");
            pack.themes.add(new String[]{order.replace("#t_", ""), theme.getKey()});
        }
        pack.themes.sort((a, b) -> Integer.parseInt(a[0]) - Integer.parseInt(b[0]));
        return pack;
    }

    private static Element firstElement(Node parent) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                return (Element) children.item(i);
            }
        }
        return null;
    }

    /** A plist dict as key -> nested map or text; arrays and booleans are not needed here. */
    private static Map<String, Object> dict(Element dict) {
        Map<String, Object> map = new LinkedHashMap<>();
        String key = null;
        NodeList children = dict.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (!(children.item(i) instanceof Element)) {
                continue;
            }
            Element e = (Element) children.item(i);
            if (key == null) {
                key = e.getTextContent();
            } else {
                map.put(key, e.getNodeName().equals("dict") ? dict(e) : e.getTextContent());
                key = null;
            }
        }
        return map;
    }
}
