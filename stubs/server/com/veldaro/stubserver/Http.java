package com.veldaro.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request, response and JSON pieces shared by the handlers. Store and shop answers use the app's envelope
 * {error, error_code, message, result}; errors carry a message object {title, message, button} so the app keeps
 * the code.
 */
final class Http {

    private static final Gson GSON = new Gson();

    private Http() {
    }

    static final class Request {
        final String method;
        /** Path without the leading slash, double slashes folded, e.g. "storepastel/services/v4/login". */
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Headers headers;
        final byte[] body;
        final String base;

        Request(String method, String rawPath, String rawQuery, Headers headers, byte[] body, String base) {
            this.method = method;
            this.path = rawPath.replaceAll("/+", "/").replaceAll("^/", "");
            this.headers = headers;
            this.body = body;
            this.base = base;
            parseForm(rawQuery, params);
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded") && !bodyText().trim().startsWith("{")) {
                parseForm(bodyText(), params);
            }
        }

        String param(String key) {
            return params.get(key);
        }

        String require(String key) {
            String value = params.get(key);
            if (value == null || value.isEmpty()) {
                throw ApiError.app(0, "Missing information", "The request has no " + key + ".");
            }
            return value;
        }

        int number(String key) {
            try {
                return Integer.parseInt(require(key).trim());
            } catch (NumberFormatException e) {
                throw ApiError.app(0, "Wrong information", "The " + key + " is not a number.");
            }
        }

        String header(String key) {
            return headers.getFirst(key);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Path segments after the given prefix, URL-decoded. */
        String[] segmentsAfter(String prefix) {
            String rest = path.substring(prefix.length());
            if (rest.isEmpty()) {
                return new String[0];
            }
            String[] parts = rest.split("/");
            for (int i = 0; i < parts.length; i++) {
                parts[i] = decode(parts[i]);
            }
            return parts;
        }
    }

    static final class Response {
        final int status;
        final String type;
        final byte[] bytes;

        Response(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /**
     * An answer the app reads as an error. App-level codes (201-207, 504, 507) go out with HTTP 200; the session
     * codes go out as HTTP errors, because the app refreshes (401) or signs out (508, 509) only on those.
     */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;
        final String title;

        ApiError(int status, int code, String title, String message) {
            super(message);
            this.status = status;
            this.code = code;
            this.title = title;
        }

        static ApiError app(int code, String title, String message) {
            return new ApiError(200, code, title, message);
        }

        static ApiError session(int code, String message) {
            return new ApiError(code == 401 ? 401 : 403, code, "Session", message);
        }

        static ApiError notFound(String what) {
            return new ApiError(404, 0, "Not found", what + " was not found.");
        }
    }

    static Response ok(JsonElement result) {
        return json(200, obj("error", false, "message", "", "result", result));
    }

    /** Success without result: the app hands the whole envelope, message object included, to its listener. */
    static Response okMessage(String title, String message) {
        return json(200, obj("error", false, "message", messageObject(title, message, 0)));
    }

    static Response error(ApiError e) {
        JsonObject body = obj("error", true, "error_code", e.code, "message", messageObject(e.title, e.getMessage(), e.code));
        return json(e.status, body);
    }

    private static JsonObject messageObject(String title, String message, int code) {
        JsonObject m = obj("title", title, "message", message, "button", "OK");
        if (code != 0) {
            m.addProperty("error_code", code);
        }
        return m;
    }

    static Response json(int status, JsonElement body) {
        return new Response(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Response text(int status, String type, String text) {
        return new Response(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Builds an object from key, value pairs; values go through Gson, null stays a JSON null. */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], tree(keyValues[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Iterable<?> values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            a.add(tree(v));
        }
        return a;
    }

    static JsonElement tree(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        return GSON.toJsonTree(value);
    }

    static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    static int num(JsonObject o, String key, int fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            } else if (!pair.isEmpty()) {
                into.put(decode(pair), "");
            }
        }
    }
}
