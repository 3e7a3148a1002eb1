/*
 * Backend replacement (not the real backend): a small working server on 127.0.0.1:8810 for the
 * paths the app posts to (form field "param" = JSON of the request bean). Every reply is
 * {"state":..., "msg":..., "data":[...]}. State lives in memory (Db); seed data in seed.json.
 * A raw endpoint (onRaw; the crash collector of CrashApi) reads the query and body itself instead;
 * a page (onPage; the web pages of SiteApi) is such an endpoint that answers HTML.
 * Tests and the start use its Java API: start(), reset(), and the calls of the area classes.
 */
package com.ul.truckman.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BackendServer {
    public static final int PORT = 8810;
    public static final String BASE = "http://app.shop.example:" + PORT;

    /** One endpoint: the request bean's JSON (JsonNull when the app sends no bean) in, a reply out. */
    public interface Endpoint {
        JsonObject handle(JsonObject param);
    }

    /** An endpoint of a signed-in account: the account (Db.users entry) and the request bean. */
    interface SignedIn {
        JsonObject handle(JsonObject user, JsonObject param);
    }

    /** A request the server turns down with a message: answered as a state "0" reply. */
    static final class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }

    /** An endpoint that reads the raw request (query string, "" when none; body) and writes its own reply. */
    public interface RawEndpoint {
        String handle(String query, String body);
    }

    private static HttpServer server;
    private static final Map<String, Endpoint> endpoints = new HashMap<>();
    private static final Map<String, RawEndpoint> rawEndpoints = new HashMap<>();
    /** Paths of the raw endpoints that answer a web page (HTML) instead of JSON. */
    private static final Set<String> pages = new HashSet<>();
    private static final List<Runnable> resets = new ArrayList<>();
    static final Db db = new Db();

    private BackendServer() {
    }

    /** Starts the server once per JVM; later calls return at once. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        SiteApi.register();
        AccountApi.register();
        CompanyOrderApi.register();
        GroupApi.register();
        PersonalOrderApi.register();
        LexinApi.register();
        ShopApi.register();
        CentreApi.register();
        MessageApi.register();
        KamiApi.register();
        CrashApi.register();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend replacement cannot listen on " + PORT, e);
        }
        server.createContext("/", BackendServer::serve);
        server.createContext(SiteApi.DOWNLOAD, SiteApi::download);
        server.start();
    }

    /** Back to the seed: drops users, carts, orders and every other change. */
    public static synchronized void reset() {
        db.load();
        for (Runnable reset : resets) {
            reset.run();
        }
    }

    /** An account as registration leaves it (a personal one still without profile); returns its token. */
    public static synchronized String createUser(String phone, String password, String identity) {
        return db.addUser(phone, password, identity).get("token").getAsString();
    }

    /** The payment provider's notice: the unpaid order (or cart order) orderId is paid (see OrderApi). */
    public static synchronized void markPaid(String orderId) {
        OrderApi.markPaid(orderId);
    }

    /** The service centre's side of a pickup: the paid order orderId waits for the user to confirm it. */
    public static synchronized void markPickupPending(String orderId) {
        OrderApi.markPickupPending(orderId);
    }

    /** The last verification code "sent" to the phone (the SMS gateway's part), or null. */
    public static synchronized String lastCode(String phone) {
        return AccountApi.lastCode(phone);
    }

    /** An area's own state goes back to its start on reset(). */
    static void onReset(Runnable reset) {
        resets.add(reset);
    }

    static void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** An endpoint that answers "100" unless loginName and token are a current session. */
    static void onSignedIn(String path, SignedIn endpoint) {
        on(path, param -> {
            JsonObject user = db.session(param);
            return user == null ? expired() : endpoint.handle(user, param);
        });
    }

    static void onRaw(String path, RawEndpoint endpoint) {
        rawEndpoints.put(path, endpoint);
    }

    /** A web page the app opens in a WebView: a raw endpoint whose reply is HTML (UTF-8). */
    static void onPage(String path, RawEndpoint page) {
        onRaw(path, page);
        pages.add(path);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", Placeholder.png(path));
                return;
            }
            RawEndpoint raw = rawEndpoints.get(path);
            if (raw != null) {
                String body = readAll(exchange.getRequestBody());
                String query = exchange.getRequestURI().getRawQuery();
                String reply;
                synchronized (BackendServer.class) {
                    reply = raw.handle(query == null ? "" : query, body);
                }
                send(exchange, 200, pages.contains(path) ? "text/html;charset=UTF-8" : "application/json;charset=UTF-8",
                        reply.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonElement param = JsonParser.parseString(formField(readAll(exchange.getRequestBody()), "param"));
            JsonObject reply;
            synchronized (BackendServer.class) {
                try {
                    reply = endpoint.handle(param.isJsonObject() ? param.getAsJsonObject() : null);
                } catch (Refusal refusal) {
                    reply = fail(refusal.getMessage());
                }
            }
            send(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The named field of a form body or query string ("null" when it has none). */
    static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "null";
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** {"state": state, "msg": msg, "data": data}. */
    static JsonObject reply(String state, String msg, JsonArray data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", state);
        reply.addProperty("msg", msg);
        reply.add("data", data == null ? new JsonArray() : data);
        return reply;
    }

    static JsonObject ok(JsonArray data) {
        return reply("1", "成功", data);
    }

    /** The reply to a request whose loginName and token are not a current session. */
    static JsonObject expired() {
        return reply("100", "登录已失效，请重新登录", null);
    }

    static JsonObject fail(String msg) {
        return reply("0", msg, null);
    }

    static JsonArray array(JsonElement... elements) {
        JsonArray array = new JsonArray();
        for (JsonElement element : elements) {
            array.add(element == null ? JsonNull.INSTANCE : element);
        }
        return array;
    }
}
