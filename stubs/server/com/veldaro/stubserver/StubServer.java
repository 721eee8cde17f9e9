package com.veldaro.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * STAND-IN SERVER. The app's own store API, its pack downloads, the physical shop's API, the house-ad API, Giphy,
 * Google Translate and the lottery feeds cannot be reached from this machine; this one HTTP server on the loopback
 * interface answers every path the app calls, computed from the data folder (stubs/server-data) and its own state
 * (accounts, sessions, purchases, reviews, carts ... kept in memory for the server's life).
 *
 * start() also sets the system properties through which the app's URL getters point at it:
 * pastel.api.domain, pastel.pack.url, pastel.shop.url, pastel.adloop.url, pastel.giphy.url, pastel.translate.url,
 * pastel.lottery.url and pastel.cdn.url.
 *
 * Settings (system properties, read at start): stubserver.data (data folder, default stubs/server-data),
 * stubserver.token.seconds (access-token life, default 3600), stubserver.refresh.seconds (refresh-token life,
 * default 30 days), stubserver.sessions (live sign-ins per account, default 1).
 */
public final class StubServer {

    private static final String[] URL_PROPERTIES = {"pastel.api.domain", "pastel.pack.url", "pastel.shop.url",
            "pastel.adloop.url", "pastel.giphy.url", "pastel.translate.url", "pastel.lottery.url", "pastel.cdn.url"};

    private static HttpServer server;

    private final String base;
    private final Data data;
    private final Store store;
    private final Shop shop;
    private final ThirdParty others;

    private StubServer(String base, Data data) {
        this.base = base;
        this.data = data;
        Accounts accounts = new Accounts(data,
                Long.getLong("stubserver.token.seconds", 3600) * 1000,
                Long.getLong("stubserver.refresh.seconds", 30L * 24 * 3600) * 1000,
                Integer.getInteger("stubserver.sessions", 1));
        this.store = new Store(data, accounts, new Purchases(data));
        this.shop = new Shop(data, accounts);
        this.others = new ThirdParty(data);
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 picks a free port) with a fresh state, points the app's URL
     * properties at it and returns its base URL, e.g. "http://127.0.0.1:41234".
     */
    public static synchronized String start(int port) throws Exception {
        stop();
        File dataDir = new File(System.getProperty("stubserver.data", "stubs/server-data")).getCanonicalFile();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        StubServer stub = new StubServer(base, new Data(dataDir));
        http.createContext("/", stub::serve);
        http.start();
        server = http;
        String[] values = {base + "/", base + "/ios/", base, base, base + "/", base + "/", base + "/", base + "/"};
        for (int i = 0; i < URL_PROPERTIES.length; i++) {
            System.setProperty(URL_PROPERTIES[i], values[i]);
        }
        return base;
    }

    /** Stops the server and gives the app its own URLs back. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            for (String property : URL_PROPERTIES) {
                System.clearProperty(property);
            }
        }
    }

    /** java ... com.veldaro.stubserver.StubServer [port] [data folder] */
    public static void main(String[] args) throws Exception {
        if (args.length > 1) {
            System.setProperty("stubserver.data", args[1]);
        }
        String base = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + base + " (data " + System.getProperty("stubserver.data", "stubs/server-data") + ")");
        StringBuilder flags = new StringBuilder();
        for (String property : URL_PROPERTIES) {
            flags.append(" -D").append(property).append('=').append(System.getProperty(property));
        }
        System.out.println("Point the app at it with:" + flags);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Http.Response response;
        try {
            Http.Request req = new Http.Request(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(),
                    Http.readAll(exchange.getRequestBody()), base);
            synchronized (this) {
                response = route(req);
            }
        } catch (Http.ApiError e) {
            response = Http.error(e);
        } catch (Exception e) {
            e.printStackTrace();
            response = Http.error(new Http.ApiError(500, 0, "Server", "The server failed: " + e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, response.bytes.length == 0 ? -1 : response.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.bytes);
        }
    }

    private Http.Response route(Http.Request req) throws IOException {
        String path = req.path;
        if (path.startsWith(Store.PREFIX)) {
            return store.handle(req);
        }
        if (path.startsWith(Shop.PREFIX)) {
            return shop.handle(req);
        }
        if (path.startsWith("storepastel/files/profile/")) {
            byte[] image = store.profileImage(path.substring("storepastel/files/profile/".length()));
            if (image == null) {
                throw Http.ApiError.notFound("The picture");
            }
            return new Http.Response(200, "image/png", image);
        }
        if (path.startsWith("storepastel/files/")) {
            File f = data.file(Http.decode(path.substring("storepastel/files/".length())));
            if (f == null) {
                throw Http.ApiError.notFound("The file");
            }
            return new Http.Response(200, f.getName().endsWith(".png") ? "image/png" : "application/octet-stream",
                    Files.readAllBytes(f.toPath()));
        }
        if (path.startsWith("storepastel/verifyEmail/")) {
            return store.verifyEmail(path.substring("storepastel/verifyEmail/".length()));
        }
        if (path.startsWith("application-signin")) {
            return shop.webSignIn(req);
        }
        if (path.startsWith("ios/") && path.endsWith(".zip")) {
            byte[] zip = data.zipPack(path.substring(4, path.length() - 4));
            if (zip == null) {
                throw Http.ApiError.notFound("The pack file");
            }
            return new Http.Response(200, "application/zip", zip);
        }
        if (path.startsWith("v1/gifs/")) {
            return others.giphy(req);
        }
        if (path.startsWith("media/")) {
            return others.gifFile(path.substring(6));
        }
        if (path.startsWith("language/translate/v2")) {
            return others.translate(req);
        }
        if (path.equals("lotto/feed")) {
            return others.lotteryFeed();
        }
        if (path.equals("lottery/lottery.json")) {
            return others.lotteryTimestamp();
        }
        if (path.startsWith("services/v1/")) {
            return others.adLoop(req);
        }
        throw Http.ApiError.notFound(path);
    }
}
