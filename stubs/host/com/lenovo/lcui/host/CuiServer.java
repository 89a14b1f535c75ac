/*
 * Stand-in for the CUI servers (auth, API and pay URL), which cannot be had here: a small HTTP
 * server on 127.0.0.1. Auth turns a Lenovo ID ticket ("ST-<userId>", as the sign-in stand-in
 * hands out) into a CUI token for that account, or gives a guest token; the API answers the
 * language list, the bearer token's balance and coupon redeems (always refused); the pay endpoint
 * gives a pay page that never completes a purchase. Balances start at zero and only test code adds
 * time (BALANCE_MS); the speech-engine stand-in spends it. start() points the app's endpoint
 * settings at this server.
 */
package com.lenovo.lcui.host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lenovo.lcui.translator.components.SyncRequestManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lenovo.lip.CuiEndpoints;

public class CuiServer {
    /** Account id ("lid:<userId>" or "guest:<deviceId>") to remaining translation time. */
    public static final Map<String, Long> BALANCE_MS = new ConcurrentHashMap<>();
    /** Seconds a new token lives. */
    public static volatile int sTokenLifetimeSec = 3600;

    private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<>();
    private static final Set<String> NONCES = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static final String[][] LANGUAGES = {
            {"chinese", "zh", "中文"}, {"english", "en", "English"}, {"fr-FR", "fr", "Français"},
            {"de-DE", "de", "Deutsch"}, {"ru-RU", "ru", "Русский"}, {"ja-JP", "ja", "日本語"},
            {"ar-EG", "ar", "العربية"}, {"es-ES", "es", "Español"}, {"it-IT", "it", "Italiano"},
            {"hi-IN", "hi", "हिन्दी"}, {"pt-PT", "pt", "Português"}};
    private static final Gson GSON = new Gson();
    private static HttpServer sServer;
    private static int sPort = 0;

    /**
     * Starts the server (on its earlier port after a stop) and points the app's endpoints at it;
     * returns its base URL.
     */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", sPort), 0);
            sServer.createContext("/", CuiServer::handle);
            sServer.start();
            sPort = sServer.getAddress().getPort();
        }
        String base = "http://127.0.0.1:" + sPort;
        CuiEndpoints.use(base + "/auth/v2", base + "/api", base + "/ws");
        SyncRequestManager.INSTANCE.setREQ_PAY_URL(base + "/pay/getPayURLById");
        return base;
    }

    /** Takes the server down; requests to it fail until start(). */
    public static synchronized void stop() {
        if (sServer != null) sServer.stop(0);
        sServer = null;
    }

    /** Spends ms of the token's account and returns what is left; an unknown token has nothing. */
    public static long spend(String token, long ms) {
        String account = accountOf(token);
        if (account == null) return 0;
        return BALANCE_MS.compute(account, (k, v) -> Math.max(0, (v == null ? 0 : v) - ms));
    }

    /** The account of a live token, else null. */
    public static String accountOf(String token) {
        String[] t = token == null ? null : TOKENS.get(token);
        if (t == null || Long.parseLong(t[1]) < System.currentTimeMillis()) return null;
        return t[0];
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("/auth/v2/nonce")) {
                String nonce = UUID.randomUUID().toString();
                NONCES.add(nonce);
                reply(ex, 200, "{\"code\":0,\"message\":\"ok\",\"data\":\"" + nonce + "\"}");
            } else if (path.equals("/auth/v2/token") || path.equals("/auth/v2/simpletoken")) {
                auth(ex, path.endsWith("simpletoken"), body);
            } else if (path.equals("/pay/getPayURLById")) {
                Map<String, String> form = form(body);
                String id = form.getOrDefault("lenovoId", "");
                reply(ex, 200, id.isEmpty() ? "{\"msg\":\"Sign in to buy time.\",\"status\":\"N\",\"res\":null}"
                        : "{\"msg\":\"\",\"status\":\"Y\",\"res\":\"http://127.0.0.1:" + sPort
                        + "/pay/page?account=" + id + "\"}");
            } else if (path.equals("/pay/page")) {
                reply(ex, 200, "<html><body><h1>Buy translation time</h1>"
                        + "<p>Payment is not available here; nothing is charged.</p></body></html>");
            } else if (path.startsWith("/api/")) {
                api(ex, path.substring(4));
            } else {
                reply(ex, 404, "{\"msg\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            reply(ex, 400, "{\"code\":400,\"msg\":\"bad request\"}");
        }
    }

    private static void auth(HttpExchange ex, boolean guest, String body) throws IOException {
        if (!NONCES.remove(String.valueOf(ex.getRequestHeaders().getFirst("csrf_token")))) {
            reply(ex, 200, "{\"code\":1001,\"msg\":\"invalid csrf token\"}");
            return;
        }
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        String account;
        if (guest) {
            account = "guest:" + req.getAsJsonObject("device_info").get("device_id").getAsString();
        } else {
            JsonObject lid = req.getAsJsonObject("lenovo_id_info");
            String ticket = lid == null || !lid.has("ticket") || lid.get("ticket").isJsonNull() ? "" : lid.get("ticket").getAsString();
            if (!ticket.matches("ST-\\d+")) {
                reply(ex, 200, "{\"code\":1002,\"msg\":\"invalid Lenovo ID ticket\"}");
                return;
            }
            account = "lid:" + ticket.substring(3);
        }
        String token = UUID.randomUUID().toString();
        int lifetime = sTokenLifetimeSec;
        TOKENS.put(token, new String[]{account, String.valueOf(System.currentTimeMillis() + lifetime * 1000L)});
        reply(ex, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"access_token\":\"" + token
                + "\",\"expire_in\":" + lifetime + "}}");
    }

    private static void api(HttpExchange ex, String path) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String account = auth == null ? null : accountOf(auth.replaceFirst("^Bearer ", ""));
        if (account == null) {
            reply(ex, 403, "{\"code\":403,\"msg\":\"Authentication failed\"}");
            return;
        }
        if (path.equals("/setting/v1.0/lang/list")) {
            List<Map<String, String>> list = new ArrayList<>();
            for (String[] l : LANGUAGES) {
                Map<String, String> m = new HashMap<>();
                m.put("id", l[0]);
                m.put("name", l[1]);
                m.put("nativeName", l[2]);
                list.add(m);
            }
            reply(ex, 200, GSON.toJson(list));
        } else if (path.equals("/fusionservice/bsi/v1.0/accountInfo")) {
            long seconds = BALANCE_MS.getOrDefault(account, 0L) / 1000;
            reply(ex, 200, "[{\"balList\":[{\"balValue\":" + seconds + ",\"type\":\"time\"}],\"note\":\"\"}]");
        } else if (path.equals("/fusionservice/coderedeem/v2.0")) {
            reply(ex, 200, "{\"errorCode\":\"4004\",\"desc\":\"This coupon code is not valid.\"}");
        } else {
            reply(ex, 404, "{\"msg\":\"not found\"}");
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html" : "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
