// Stand-in for the app's API host (and its web front host and the Baidu OCR host): a small local server, not the real backend.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One server per port and JVM. Handlers run one at a time under the instance's lock, and the
 * accessors below take the same lock, so tests may read the state from their own thread.
 */
public class Backend {

    public interface Handler {
        /** Returns the envelope's result (any Gson-serialisable value), or a {@link Raw} reply. */
        Object handle(Req r) throws Exception;
    }

    /** A reply sent as-is, outside the envelope (files, non-envelope JSON). */
    public record Raw(int code, String contentType, byte[] body) {
    }

    /** A stored upload. */
    public record Upload(String name, String contentType, byte[] data) {
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** Paths that need no token: each entry and everything below it. */
    private static final List<String> PUBLIC = List.of("/public/user/auth/login",
            "/mobile/api/notice/sms/verify/code/send", "/mobile/api/user/password/change/logout",
            "/rest/2.0/ocr/v1/idcard", "/annex");
    private static final Map<Integer, Backend> RUNNING = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private record Route(String method, String[] segments, Handler handler) {
    }

    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private int port;

    // State, rebuilt from the seed by reset()
    private JsonObject db;
    private final Map<String, String> tokens = new HashMap<>();              // token -> userId
    private final Map<String, String> codes = new HashMap<>();               // target#type -> code
    private final Map<String, String> deviceIds = new HashMap<>();           // userId -> device id
    private final Map<String, double[]> positions = new HashMap<>();         // userId -> {lat, lng}
    private final Map<String, Set<String>> readIds = new HashMap<>();        // userId -> message ids
    private final Map<String, Integer> clicks = new HashMap<>();             // application -> count
    private final Map<String, Upload> uploads = new LinkedHashMap<>();       // annexId -> upload
    private final Map<String, Integer> requestCounts = new HashMap<>();      // path -> count
    private final Map<String, String> lastBodies = new HashMap<>();          // path -> last request body

    private Backend() {
        // The one place where each area's file registers its routes, one call per file
        // (HomeApi, WorkbenchApi, MessageApi, MyApi, WebApi go here as they are added).
        AuthApi.register(this);
        CommonApi.register(this);
        WebApi.register(this);
        DeviceApi.register(this);
        HomeApi.register(this);
        WorkbenchApi.register(this);
        MessageApi.register(this);
        MyApi.register(this);
    }

    // ---------------------------------------------------------------- life cycle

    public static synchronized Backend start(int port) throws IOException {
        Backend running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        Backend b = new Backend();
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        b.port = b.server.getAddress().getPort();
        b.server.createContext("/", b::serve);
        try {
            b.reset();
        } catch (IOException | RuntimeException e) {
            b.server.stop(0);
            throw e;
        }
        b.server.start();
        RUNNING.put(b.port, b);
        return b;
    }

    /** Starts the server on the port of the dataoffice.apiHost setting, once per JVM. */
    public static synchronized Backend ensureStarted() throws IOException {
        int port = URI.create(System.getProperty("dataoffice.apiHost", "http://127.0.0.1:19476")).getPort();
        return start(port < 0 ? 80 : port);
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 19476);
        System.out.println("stand-in backend on " + b.baseUrl());
    }

    public void stop() {
        synchronized (Backend.class) {
            RUNNING.remove(port);
        }
        server.stop(0);
    }

    public int port() {
        return port;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** Clears every piece of state and reloads the seed. "${host}" in the seed becomes baseUrl(). */
    public synchronized void reset() throws IOException {
        InputStream in = Backend.class.getResourceAsStream("/backend-seed.json");
        byte[] seed = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/backend/resources/backend-seed.json"));
        if (in != null) {
            in.close();
        }
        db = JsonParser.parseString(new String(seed, StandardCharsets.UTF_8).replace("${host}", baseUrl())).getAsJsonObject();
        for (Map<?, ?> m : List.of(tokens, codes, deviceIds, positions, readIds, clicks, uploads, requestCounts, lastBodies)) {
            m.clear();
        }
        for (JsonElement e : array("annexes")) {
            JsonObject a = e.getAsJsonObject();
            uploads.put(a.get("annexId").getAsString(), new Upload(a.get("name").getAsString(),
                    a.get("contentType").getAsString(), Base64.getDecoder().decode(a.get("base64").getAsString())));
        }
    }

    // ---------------------------------------------------------------- routing

    /** Registers a handler. Path segments written {name} match any one segment. */
    public void route(String method, String path, Handler h) {
        routes.add(new Route(method, path.trim().split("/", -1), h));
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Object reply;
            int http = 200;
            synchronized (this) {
                requestCounts.merge(path, 1, Integer::sum);
                lastBodies.put(path, new String(body, StandardCharsets.UTF_8));
                try {
                    reply = envelope(200, "操作成功", dispatch(ex, path, body));
                } catch (ApiError e) {
                    http = e.httpCode;
                    reply = envelope(e.status, e.getMessage(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                    http = 500;
                    reply = envelope(500, "服务器内部错误：" + e, null);
                }
            }
            Raw raw = reply instanceof Raw r ? r
                    : new Raw(http, "application/json;charset=UTF-8", GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", raw.contentType());
            ex.sendResponseHeaders(raw.code(), raw.body().length == 0 ? -1 : raw.body().length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(raw.body());
            }
        }
    }

    private Object dispatch(HttpExchange ex, String path, byte[] body) throws Exception {
        String[] segs = path.split("/", -1);
        String token = ex.getRequestHeaders().getFirst("X-Base-Token");
        JsonObject user = token == null ? null : userOfToken(token);
        if (user == null && !isPublic(path)) {
            throw new ApiError(401, "登录已失效，请重新登录");
        }
        for (Route route : routes) {
            Map<String, String> params = match(route, ex.getRequestMethod(), segs);
            if (params == null) {
                continue;
            }
            Req r = new Req(ex.getRequestMethod(), path, params, parseQuery(ex.getRequestURI().getRawQuery()),
                    ex.getRequestHeaders(), body, user == null ? null : token, user);
            Object result = route.handler().handle(r);
            return result instanceof Raw ? result : GSON.toJsonTree(result);
        }
        throw new ApiError(404, "接口不存在：" + ex.getRequestMethod() + " " + path);
    }

    private static Map<String, String> match(Route route, String method, String[] segs) {
        if (!route.method().equalsIgnoreCase(method) || route.segments().length != segs.length) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < segs.length; i++) {
            String t = route.segments()[i];
            if (t.startsWith("{") && t.endsWith("}") && !segs[i].isEmpty()) {
                params.put(t.substring(1, t.length() - 1), URLDecoder.decode(segs[i], StandardCharsets.UTF_8));
            } else if (!t.equals(segs[i])) {
                return null;
            }
        }
        return params;
    }

    private static boolean isPublic(String path) {
        for (String p : PUBLIC) {
            if (path.equals(p) || path.startsWith(p + "/")) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static Object envelope(int status, String message, Object result) {
        if (result instanceof Raw) {
            return result;
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("result", (JsonElement) result);
        return o;
    }

    // ---------------------------------------------------------------- state for handlers

    /** A section of the seed, live: handlers may change it, reset() restores it. */
    public synchronized JsonElement data(String key) {
        return db.get(key);
    }

    /** A seed section that is an array, or an empty array when the seed has none. */
    public synchronized JsonArray array(String key) {
        JsonElement e = db.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The seeded user (live, with password) whose field equals value; phones compare by digits. */
    public synchronized JsonObject userBy(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonElement e : array("users")) {
            JsonObject u = e.getAsJsonObject();
            String v = u.has(field) ? u.get(field).getAsString() : null;
            if (field.equals("phone") ? phoneDigits(value).equals(phoneDigits(v)) : value.equals(v)) {
                return u;
            }
        }
        return null;
    }

    public JsonObject user(String userId) {
        return userBy("userId", userId);
    }

    /** The user as the app sees it: a copy without the password. */
    public static JsonObject publicUser(JsonObject u) {
        JsonObject copy = u.deepCopy();
        copy.remove("password");
        return copy;
    }

    /** "86-13900000001" and "13900000001" both give "13900000001". */
    public static String phoneDigits(String phone) {
        if (phone == null) {
            return "";
        }
        String p = phone.trim();
        return p.startsWith("86-") ? p.substring(3) : p;
    }

    public synchronized JsonObject userOfToken(String token) {
        String userId = tokens.get(token);
        return userId == null ? null : user(userId);
    }

    public synchronized String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    public synchronized void endTokensOf(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    /** Issues a new 6-digit code for a phone (digits) or an e-mail address and a verifyType. */
    public synchronized String issueCode(String target, String type) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(phoneDigits(target) + "#" + type, code);
        return code;
    }

    /** True when code is the one issued for (target, type); a matching code is used up. */
    public synchronized boolean takeCode(String target, String type, String code) {
        String key = phoneDigits(target) + "#" + type;
        if (code == null || code.isEmpty() || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    public synchronized void setDeviceId(String userId, String deviceId) {
        deviceIds.put(userId, deviceId);
    }

    public synchronized void setPosition(String userId, double latitude, double longitude) {
        positions.put(userId, new double[]{latitude, longitude});
    }

    /** The live set of message ids a user has read. */
    public synchronized Set<String> readIds(String userId) {
        return readIds.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    public synchronized void countClick(String application) {
        clicks.merge(String.valueOf(application), 1, Integer::sum);
    }

    /** Stores bytes under a new annexId and returns it; GET /annex/{annexId} serves them. */
    public synchronized String storeUpload(String name, String contentType, byte[] data) {
        String annexId = UUID.randomUUID().toString().replace("-", "");
        uploads.put(annexId, new Upload(name, contentType, data));
        return annexId;
    }

    public synchronized Upload upload(String annexId) {
        return uploads.get(annexId);
    }

    // ---------------------------------------------------------------- accessors for tests

    /** The code last issued for (phone or e-mail, verifyType) and not yet used, or null. */
    public synchronized String codeFor(String target, String type) {
        return codes.get(phoneDigits(target) + "#" + type);
    }

    /** A section of the state as JSON text. */
    public synchronized String dataText(String key) {
        return String.valueOf(db.get(key));
    }

    /** Replaces a section of the state with JSON text ("${host}" as in the seed). */
    public synchronized void putData(String key, String json) {
        db.add(key, JsonParser.parseString(json.replace("${host}", baseUrl())));
    }

    public synchronized String deviceIdOf(String userId) {
        return deviceIds.get(userId);
    }

    /** {latitude, longitude} last uploaded by the user, or null. */
    public synchronized double[] lastPositionOf(String userId) {
        return positions.get(userId);
    }

    /** A fresh token for account and plain password, or null when they don't match. */
    public synchronized String login(String account, String password) {
        JsonObject u = userBy("account", account);
        return u != null && u.get("password").getAsString().equals(password) ? issueToken(u.get("userId").getAsString()) : null;
    }

    public synchronized void expire(String token) {
        tokens.remove(token);
    }

    public synchronized boolean isTokenValid(String token) {
        return tokens.containsKey(token);
    }

    public synchronized int clickCount(String application) {
        return clicks.getOrDefault(application, 0);
    }

    /** Requests received for a path (without query), whatever their outcome. */
    public synchronized int requestCount(String path) {
        return requestCounts.getOrDefault(path, 0);
    }

    /** The body of the last request received for a path (without query), or null. */
    public synchronized String lastBody(String path) {
        return lastBodies.get(path);
    }
}
