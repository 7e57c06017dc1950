// Stand-in for the game's server and the identity service (checkd), which are not rebuilt.
// Answers the app's calls on 127.0.0.1 in the shapes the app reads, from the seed files in
// stubs/server/data, and keeps what the app posts in memory.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInServer {
    /** Game server calls live under this path, followed by the method name (getApps, ...). */
    public static final String GAME_PATH = "public/v1.0/";
    /** Identity service calls live under this path, followed by its own path (login, user, ...). */
    public static final String CHECKD_PATH = "checkd/";
    /** Facebook Graph calls (the Facebook sign-in) live under this path, followed by their Graph path. */
    public static final String GRAPH_PATH = "graph/";
    private static final String PLACEHOLDER_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAAAAADhZOFXAAAADklEQVR42mOYCQUMlDEAYZMmQXL/7RsAAAAASUVORK5CYII=";

    /** One call as the handlers see it: merged query and form fields, the JSON body, the headers. */
    public static class Req {
        public final String verb;
        public final String name;
        public final Map<String, String> params;
        public final JsonObject body;
        public final Map<String, List<String>> headers;

        Req(String verb, String name, Map<String, String> params, JsonObject body, Map<String, List<String>> headers) {
            this.verb = verb;
            this.name = name;
            this.params = params;
            this.body = body;
            this.headers = headers;
        }

        /** A form/query field, else a top-level body field, else "". */
        public String p(String key) {
            String v = params.get(key);
            if (v == null && body != null && body.has(key) && !body.get(key).isJsonNull()) {
                JsonElement e = body.get(key);
                v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return v == null ? "" : v;
        }
    }

    /** A handler answers with a JSON element (or a raw string) that is sent back with HTTP 200 (400 for a Graph error). */
    public interface Handler {
        Object handle(Req r);
    }

    private final HttpServer http;
    final Store store;
    private final Map<String, Handler> game = new HashMap<>();
    private final Map<String, Handler> checkd = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, Integer> failNext = new HashMap<>();
    private final Map<String, String> replyNext = new HashMap<>();

    private StandInServer(int port) throws IOException {
        store = new Store(Store.dataDir());
        GameApi.register(this);
        CheckdApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    private static StandInServer shared;

    /**
     * One server for the whole JVM (tests and the start runner), started on a free port the first
     * time, with the app's setting "fit.server" pointed at it.
     */
    public static synchronized StandInServer shared() {
        if (shared == null) {
            shared = start(0);
            System.setProperty("fit.server", shared.baseUrl());
        }
        return shared;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base the app's settings point at, e.g. "http://127.0.0.1:8099/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a game server method (case-insensitive), e.g. "getApps". */
    void game(Handler h, String... names) {
        for (String n : names) game.put(n.toLowerCase(Locale.ROOT), h);
    }

    /** Registers an identity service path, e.g. "login", or "PUT user" for one verb only. */
    void checkd(Handler h, String... names) {
        for (String n : names) checkd.put(n.toLowerCase(Locale.ROOT), h);
    }

    // ---- test seams ----

    /** What the app sent to one method ("getApps", "addTransfers", "checkd/login"), oldest first. */
    public List<Map<String, String>> received(String method) {
        synchronized (received) {
            List<Map<String, String>> l = received.get(method.toLowerCase(Locale.ROOT));
            return l == null ? new ArrayList<>() : new ArrayList<>(l);
        }
    }

    public void clearReceived() {
        synchronized (received) {
            received.clear();
        }
    }

    /** The next call to the method answers with this HTTP status and an empty JSON object. */
    public void failNext(String method, int status) {
        synchronized (failNext) {
            failNext.put(method.toLowerCase(Locale.ROOT), status);
        }
    }

    /** The next call to the method answers HTTP 200 with this body instead of the usual one. */
    public void replyNext(String method, String body) {
        synchronized (failNext) {
            replyNext.put(method.toLowerCase(Locale.ROOT), body);
        }
    }

    /** The seeded and posted state, for tests that need to look at or change it. */
    public Store store() {
        return store;
    }

    // ---- request handling ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
        String verb = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        Handler h;
        String name;
        if (path.startsWith(GAME_PATH)) {
            name = path.substring(GAME_PATH.length());
            h = game.get(name.toLowerCase(Locale.ROOT));
        } else if (path.startsWith(CHECKD_PATH)) {
            String sub = path.substring(CHECKD_PATH.length()).toLowerCase(Locale.ROOT);
            name = CHECKD_PATH + sub;
            h = checkd.get(verb.toLowerCase(Locale.ROOT) + " " + sub);
            if (h == null) h = checkd.get(sub);
        } else if (path.startsWith(GRAPH_PATH)) {
            // The Graph version ("v9.0/") and a trailing slash are dropped: "graph/me".
            name = GRAPH_PATH + path.substring(GRAPH_PATH.length()).replaceFirst("^v[0-9.]+/", "").replaceFirst("/$", "");
            h = game.get(name.toLowerCase(Locale.ROOT));
        } else if (path.startsWith("images/")) {
            // Article images: every name answers the same plain grey 8x8 placeholder.
            byte[] png = java.util.Base64.getDecoder().decode(PLACEHOLDER_PNG);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(png);
            }
            return;
        } else {
            send(ex, 404, "{}");
            return;
        }

        byte[] raw = ex.getRequestBody().readAllBytes();
        String text = new String(raw, StandardCharsets.UTF_8);
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        JsonObject body = null;
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (text.trim().startsWith("{")) {
            try {
                body = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not JSON after all
            }
        } else if (type.contains("x-www-form-urlencoded") || (!text.isEmpty() && !type.contains("multipart"))) {
            parseForm(text, params);
        }
        Req req = new Req(verb, name, params, body, ex.getRequestHeaders());
        record(req);

        String key = name.toLowerCase(Locale.ROOT);
        Integer fail;
        String canned;
        synchronized (failNext) {
            fail = failNext.remove(key);
            canned = replyNext.remove(key);
        }
        if (fail != null) {
            send(ex, fail, "{}");
        } else if (canned != null) {
            send(ex, 200, canned);
        } else if (h == null) {
            send(ex, 404, "{\"response\":\"FAIL\",\"responsecode\":404,\"description\":\"Unknown method " + name + "\"}");
        } else {
            Object out;
            try {
                synchronized (store) {
                    out = h.handle(req);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "{}");
                return;
            }
            // The Graph API answers its errors with a 4xx status.
            boolean graphError = name.startsWith(GRAPH_PATH) && out instanceof JsonObject && ((JsonObject) out).has("error");
            send(ex, graphError ? 400 : 200, out == null ? "{}" : out.toString());
        }
    }

    private void record(Req req) {
        Map<String, String> seen = new LinkedHashMap<>(req.params);
        if (req.body != null) {
            for (Map.Entry<String, JsonElement> e : req.body.entrySet()) {
                JsonElement v = e.getValue();
                seen.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        seen.put("_verb", req.verb);
        synchronized (received) {
            received.computeIfAbsent(req.name.toLowerCase(Locale.ROOT), k -> Collections.synchronizedList(new ArrayList<>())).add(seen);
        }
    }

    /** Repeated fields (loopj sends lists as key[]=a&key[]=b) are joined with commas. */
    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.merge(k, v, (a, b) -> a + "," + b);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Manual runs: java standin.StandInServer [port]; blocks until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        StandInServer s = start(port);
        System.out.println("Stand-in server on " + s.baseUrl());
        Thread.currentThread().join();
    }
}
