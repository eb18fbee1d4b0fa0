/*
 * Stand-in for the app's backend, which is out of reach: a small working replacement on the JDK's
 * HttpsServer, answering on 127.0.0.1:443 (and plain HTTP on :80) under every host name the app
 * writes (stubs/server/hosts; another copy of it, given with -Dstub.hosts, can point them at another
 * loopback address). State lives in memory, seeded from stubs/server/data.json; each area
 * registers the paths its screens call in its own class beside this one.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** Every path but these needs a valid token. */
    private static final String[] OPEN_PATHS = {"/auth/", "/app/v2/getAppVersion", "/app/getAppVersion", "/files/"};
    private static final String TOKEN_HEADER = "X-nortator-auth-token";
    private static final String TOKEN_PREFIX = "vschoolparent";

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A handler for one path: returns the reply's result, or throws {@link Reply} to refuse. */
    public interface Route {
        Object handle(Call call) throws Reply;
    }

    /** A refusal: the app reads {@code status} and {@code message}. */
    public static final class Reply extends Exception {
        final int status;

        public Reply(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request as a handler sees it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public JsonElement json;
        /** The parent the token belongs to; null on open paths. */
        public JsonObject parent;

        Call(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) throws Reply {
            String v = params.get(name);
            if (v == null && json != null && json.isJsonObject() && json.getAsJsonObject().has(name)
                    && !json.getAsJsonObject().get(name).isJsonNull()) {
                JsonElement e = json.getAsJsonObject().get(name);
                v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            if (v == null) throw new Reply(1, "缺少参数" + name);
            return v;
        }

        public String param(String name, String fallback) {
            try {
                return param(name);
            } catch (Reply r) {
                return fallback;
            }
        }

        public int intParam(String name) throws Reply {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                throw new Reply(1, "参数错误" + name);
            }
        }
    }

    /** A paged list: the app reads {@code totalElements} beside {@code result}. */
    public static final class Page {
        final Object items;
        final int totalElements;

        public Page(Object items, int totalElements) {
            this.items = items;
            this.totalElements = totalElements;
        }
    }

    /** Items {@code [page*size, page*size+size)} of {@code all}, pages counted from {@code first}. */
    public static Page page(JsonArray all, int page, int size, int first) {
        JsonArray items = new JsonArray();
        int from = (page - first) * size;
        for (int i = Math.max(from, 0); i < Math.min(from + size, all.size()); i++) items.add(all.get(i));
        return new Page(items, all.size());
    }

    private static Backend instance;
    /** The state as it stood once every area had seeded it, for {@link #reset()}. */
    private JsonObject seeded;
    private Map<String, byte[]> seededFiles;
    private static final Map<String, Route> ROUTES = new HashMap<>();

    /** The in-memory state, seeded from data.json. Handlers synchronize on it. */
    public final JsonObject data;
    /** Stored uploads and files to download, by id. */
    public final Map<String, byte[]> stored = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    private Backend(JsonObject data) {
        this.data = data;
    }

    /** Starts the stand-in once per JVM; later calls return the running one. */
    public static synchronized Backend start() {
        if (instance != null) return instance;
        try {
            File dir = new File(System.getProperty("backend.dir", "stubs/server"));
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            Backend backend = new Backend(seed);
            Auth.register(backend);
            Questions.register(backend);
            Camera.register(backend);
            Personal.register(backend);
            ErrorBook.register(backend);
            Courses.register(backend);
            Payments.register(backend);
            Printing.register(backend);
            Home.register(backend);
            Notices.register(backend);

            // Listens where the hosts file points the app's names (127.0.0.1 unless told otherwise).
            InetAddress address = InetAddress.getByName("mparent.school-app.example");
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
            for (HttpServer server : new HttpServer[]{https, http}) {
                server.createContext("/", backend::serve);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
            backend.seeded = backend.data.deepCopy();
            backend.seededFiles = new HashMap<>(backend.stored);
            instance = backend;
            return backend;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Puts the state back as it was seeded (tokens stay valid). */
    public void reset() {
        synchronized (data) {
            for (String key : new ArrayList<>(data.keySet())) data.remove(key);
            for (Map.Entry<String, JsonElement> e : seeded.deepCopy().entrySet()) data.add(e.getKey(), e.getValue());
        }
        synchronized (stored) {
            stored.clear();
            stored.putAll(seededFiles);
        }
    }

    public static void route(String path, Route route) {
        if (ROUTES.put(path, route) != null) throw new IllegalStateException("two handlers for " + path);
    }

    /** Stores bytes and gives back the path under which /files/ serves them. */
    public String store(String name, byte[] bytes) {
        String id = UUID.randomUUID().toString().replace("-", "") + "/" + name;
        synchronized (stored) {
            stored.put(id, bytes);
        }
        return "/files/" + id;
    }

    /** Hands out a new token for the given parent. */
    public String login(JsonObject parent) {
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (tokens) {
            tokens.put(token, parent.get("id").getAsString());
        }
        return token;
    }

    /** A copy of {@code o} without the given fields. */
    public static JsonObject without(JsonObject o, String... fields) {
        JsonObject copy = o.deepCopy();
        for (String field : fields) copy.remove(field);
        return copy;
    }

    /** The studentId the call names, when it is one of the signed-in parent's children. */
    public static String childId(Call call) throws Reply {
        String id = call.param("studentId", "");
        for (JsonElement e : call.parent.getAsJsonArray("studentIds")) {
            if (e.getAsString().equals(id)) return id;
        }
        throw new Reply(1, "学生不存在");
    }

    /** The record of the child the call names in studentId (one of the signed-in parent's). */
    public JsonObject child(Call call) throws Reply {
        return find("students", "id", childId(call));
    }

    /** The child a parent sees first after signing in. */
    public JsonObject currentStudent(JsonObject parent) {
        return find("students", "id", parent.getAsJsonArray("studentIds").get(0).getAsString());
    }

    public JsonArray list(String key) {
        return data.getAsJsonArray(key);
    }

    /** The element of list {@code key} whose {@code field} equals {@code value}, or null. */
    public JsonObject find(String key, String field, String value) {
        for (JsonElement e : list(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) return o;
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Call call = new Call(exchange.getRequestMethod(), path);
        byte[] body = readAll(exchange.getRequestBody());
        int status;
        String message;
        Object result = null;
        try {
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            parseQuery(exchange.getRequestURI().getRawQuery(), call.params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type, call);
            } else if (type != null && type.contains("json") && body.length > 0) {
                call.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), call.params);
            }
            call.parent = parentOf(exchange.getRequestHeaders().getFirst(TOKEN_HEADER));
            if (call.parent == null && !isOpen(path)) throw new Reply(403, "登录已失效，请重新登录");
            Route route = ROUTES.get(path);
            if (route == null) throw new Reply(404, "接口不存在");
            synchronized (data) {
                result = route.handle(call);
            }
            status = 0;
            message = "成功";
        } catch (Reply r) {
            status = r.status;
            message = r.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            message = "服务器错误";
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        if (result instanceof Page) {
            reply.add("result", GSON.toJsonTree(((Page) result).items));
            reply.addProperty("totalElements", ((Page) result).totalElements);
        } else {
            reply.add("result", GSON.toJsonTree(result));
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange, String id) throws IOException {
        byte[] bytes;
        synchronized (stored) {
            bytes = stored.get(URLDecoder.decode(id, "UTF-8"));
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/octet-stream", bytes);
        }
    }

    private JsonObject parentOf(String header) {
        if (header == null || !header.startsWith(TOKEN_PREFIX)) return null;
        String id;
        synchronized (tokens) {
            id = tokens.get(header.substring(TOKEN_PREFIX.length()));
        }
        return id == null ? null : find("parents", "id", id);
    }

    private static boolean isOpen(String path) {
        for (String open : OPEN_PATHS) {
            if (path.startsWith(open)) return true;
        }
        return false;
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
