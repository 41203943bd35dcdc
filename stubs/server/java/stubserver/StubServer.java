// Stand-in for the app's own server, which cannot be had here: a small working replacement (JDK only) answering the app's form POSTs with the JSON its models expect, plus the policy pages and lesson files.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * Usage:
 * <pre>
 *   java stubs/server/java/stubserver/StubServer.java [port]      (from the project root; default port 8580)
 *   java -Dstubserver.users=/tmp/users.json stubs/server/java/stubserver/StubServer.java   (persist users)
 * </pre>
 * In tests: {@code StubServer s = StubServer.start(8580); ... s.stop();}
 *
 * <p>Endpoints (all JSON replies are {@code application/json; charset=utf-8}; the {@code time}
 * query parameter is ignored; /api endpoints take their parameters from the query string and/or
 * an application/x-www-form-urlencoded body):
 * <ul>
 *   <li>POST /api/queryAdIdByPackage  - ad config object (see {@link #resetAdConfig()})</li>
 *   <li>POST /api/getPolicyInfo       - {"code":200,"msg":"","obj":{"id":1,"pageUrl":"privacy_policy.html"}}</li>
 *   <li>POST /api/getPrivateSdkInfo   - {"code":200,"msg":"","obj":{"id":2,"pageUrl":"policy_sdk_list.html"}}</li>
 *   <li>GET  /m/NAME                  - file from DATA/m/</li>
 *   <li>POST /api/dologin             - codes 200 / 2 wrong pwd / 3 unknown user / 4 missing params</li>
 *   <li>POST /api/doRegister          - codes 200 / 1 exists / 4 missing params</li>
 *   <li>POST /api/getAppVersion       - update info, versionName = latest version</li>
 *   <li>POST /api/getKefuQQ           - {"code":200,"msg":"","obj":"QQ"}</li>
 *   <li>POST /api/listFiles           - keys of the files under DATA/files/PREFIX/</li>
 *   <li>GET  /files/KEY               - bytes of DATA/files/KEY</li>
 *   <li>anything else                 - 404 {"code":404,"msg":"not found"}</li>
 * </ul>
 * VIP is never set over HTTP; only {@link #setVip(String, boolean)} does it.
 */
public final class StubServer {

    public static final int DEFAULT_PORT = 8580;
    public static final String DEFAULT_DATA_DIR = "stubs/server";
    public static final String DEFAULT_LATEST_VERSION = "1.5.9";
    public static final String DEFAULT_KEFU_QQ = "800123456";

    private final File dataDir;
    private final File usersFile; // null: users live in memory only
    private final HttpServer server;
    private final ExecutorService executor;
    private final int port;

    private final Map<String, Object> adConfig = new LinkedHashMap<>(); // guarded by itself
    private final Map<String, User> users = new LinkedHashMap<>();      // guarded by itself
    private final AtomicInteger nextUserId = new AtomicInteger(1);
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final Map<String, Boolean> failing = new ConcurrentHashMap<>();
    private volatile String latestVersion = DEFAULT_LATEST_VERSION;
    private volatile String kefuQq = DEFAULT_KEFU_QQ;

    private static final class User {
        final int id;
        final String username;
        final String nickName;
        final String password;
        boolean isVip;

        User(int id, String username, String nickName, String password, boolean isVip) {
            this.id = id;
            this.username = username;
            this.nickName = nickName;
            this.password = password;
            this.isVip = isVip;
        }

        String toJson() {
            return "{\"id\":" + id + ",\"username\":" + str(username) + ",\"nickName\":" + str(nickName)
                    + ",\"password\":" + str(password) + ",\"isVip\":" + (isVip ? 1 : 0) + "}";
        }
    }

    // ------------------------------------------------------------------ lifecycle

    public StubServer(int port, File dataDir, File usersFile) throws IOException {
        this.dataDir = dataDir;
        this.usersFile = usersFile;
        resetAdConfig();
        if (usersFile != null) {
            loadUsers();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "StubServer-worker");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
    }

    public StubServer(int port, File dataDir) throws IOException {
        this(port, dataDir, null);
    }

    public StubServer(int port) throws IOException {
        this(port, new File(DEFAULT_DATA_DIR), null);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with data folder stubs/server. */
    public static StubServer start(int port) {
        return start(port, new File(DEFAULT_DATA_DIR));
    }

    public static StubServer start(int port, File dataDir) {
        return start(port, dataDir, null);
    }

    /** usersFile may be null (users in memory only). */
    public static StubServer start(int port, File dataDir, File usersFile) {
        try {
            return new StubServer(port, dataDir, usersFile);
        } catch (IOException e) {
            throw new IllegalStateException("StubServer could not start on port " + port + ": " + e, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return port;
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public File dataDir() {
        return dataDir;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String usersProp = System.getProperty("stubserver.users");
        File usersFile = usersProp == null || usersProp.isEmpty() ? null : new File(usersProp);
        StubServer s = new StubServer(port, new File(DEFAULT_DATA_DIR), usersFile);
        System.out.println("StubServer listening on " + s.baseUrl());
        new CountDownLatch(1).await(); // run until killed
    }

    // ------------------------------------------------------------------ test hooks

    /** Sets one ad config field (String, Number, Boolean or null). Unknown field names are refused. */
    public void setAdConfig(String field, Object value) {
        if (value != null && !(value instanceof String) && !(value instanceof Number) && !(value instanceof Boolean)) {
            throw new IllegalArgumentException("ad config value must be String, Number, Boolean or null: " + value);
        }
        synchronized (adConfig) {
            if (!adConfig.containsKey(field)) {
                throw new IllegalArgumentException("unknown ad config field: " + field + " (known: " + adConfig.keySet() + ")");
            }
            adConfig.put(field, value);
        }
    }

    public void resetAdConfig() {
        synchronized (adConfig) {
            adConfig.clear();
            adConfig.put("code", 200);
            adConfig.put("status", 1);
            adConfig.put("adAppId", "5001");
            adConfig.put("splashCodeId", "887001");
            adConfig.put("videoCodeId", "945001");
            adConfig.put("dialogCodeId", "945002");
            adConfig.put("bannerCodeId", "946001");
            for (String ch : new String[]{"tencent", "oppo", "vivo", "xiaomi", "huawei", "honor", "three",
                    "harmony", "official", "baidu", "downly"}) {
                adConfig.put(ch, "");
            }
            adConfig.put("closeAd", 0);
            adConfig.put("vacationNormal", 1);
            adConfig.put("adGeneralMode", 1);
            adConfig.put("isShowSplashAd", 0);
            adConfig.put("umengId", "");
        }
    }

    /** The only way to make a user VIP. Throws if the user does not exist. */
    public void setVip(String username, boolean vip) {
        synchronized (users) {
            User u = users.get(username);
            if (u == null) {
                throw new IllegalArgumentException("no such user: " + username);
            }
            u.isVip = vip;
            saveUsers();
        }
    }

    public void setLatestVersion(String v) {
        latestVersion = v;
    }

    public void setKefuQq(String qq) {
        kefuQq = qq;
    }

    /** While failing, requests to this path (e.g. "/api/dologin" or "api/dologin") answer HTTP 500. */
    public void setFailing(String path, boolean fail) {
        if (fail) {
            failing.put(normalize(path), Boolean.TRUE);
        } else {
            failing.remove(normalize(path));
        }
    }

    /** Number of requests (any method, any outcome) that hit this path. */
    public int requestCount(String path) {
        AtomicInteger c = counts.get(normalize(path));
        return c == null ? 0 : c.get();
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = percentDecode(ex.getRequestURI().getRawPath());
            counts.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            String method = ex.getRequestMethod().toUpperCase();
            Map<String, String> params = readParams(ex);

            if (failing.containsKey(path)) {
                json(ex, 500, "{\"code\":500,\"msg\":\"stub failure\"}");
                return;
            }
            if (path.startsWith("/api/")) {
                if (!method.equals("POST") && !method.equals("GET")) {
                    json(ex, 405, "{\"code\":405,\"msg\":\"method not allowed\"}");
                    return;
                }
                String body = api(path.substring("/api/".length()), params);
                if (body == null) {
                    notFound(ex);
                } else {
                    json(ex, 200, body);
                }
            } else if (path.startsWith("/m/") || path.startsWith("/files/")) {
                if (!method.equals("GET") && !method.equals("HEAD")) {
                    json(ex, 405, "{\"code\":405,\"msg\":\"method not allowed\"}");
                    return;
                }
                boolean isFiles = path.startsWith("/files/");
                String key = path.substring(isFiles ? "/files/".length() : "/m/".length());
                serveFile(ex, new File(dataDir, isFiles ? "files" : "m"), key, method.equals("HEAD"));
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            json(ex, 500, "{\"code\":500,\"msg\":" + str(String.valueOf(e)) + "}");
        } finally {
            ex.close();
        }
    }

    private String api(String name, Map<String, String> p) {
        switch (name) {
            case "queryAdIdByPackage":
                synchronized (adConfig) {
                    StringBuilder sb = new StringBuilder("{");
                    for (Map.Entry<String, Object> e : adConfig.entrySet()) {
                        if (sb.length() > 1) sb.append(',');
                        sb.append(str(e.getKey())).append(':').append(value(e.getValue()));
                    }
                    return sb.append('}').toString();
                }
            case "getPolicyInfo":
                return "{\"code\":200,\"msg\":\"\",\"obj\":{\"id\":1,\"pageUrl\":\"privacy_policy.html\"}}";
            case "getPrivateSdkInfo":
                return "{\"code\":200,\"msg\":\"\",\"obj\":{\"id\":2,\"pageUrl\":\"policy_sdk_list.html\"}}";
            case "dologin":
                return login(p.get("username"), p.get("pwd"));
            case "doRegister":
                return register(p.get("username"), p.get("pwd"), p.get("nickName"));
            case "getAppVersion":
                return "{\"code\":200,\"msg\":\"\",\"obj\":{\"appName\":\"电工考试题库\",\"apkUrl\":"
                        + str(baseUrl() + "files/app-release.apk") + ",\"isRenew\":0,\"renewContent\":"
                        + str("1. 新增低压电工作业视频课程\n2. 优化题库内容，修复已知问题") + ",\"versionName\":"
                        + str(latestVersion) + "}}";
            case "getKefuQQ":
                return "{\"code\":200,\"msg\":\"\",\"obj\":" + str(kefuQq) + "}";
            case "listFiles":
                return listFiles(p.getOrDefault("prefix", ""));
            default:
                return null;
        }
    }

    private static String reply(int code, String msg, String objJson) {
        return "{\"code\":" + code + ",\"msg\":" + str(msg) + ",\"obj\":" + objJson + "}";
    }

    private String login(String username, String pwd) {
        if (isEmpty(username) || isEmpty(pwd)) {
            return reply(4, "参数错误", "null");
        }
        synchronized (users) {
            User u = users.get(username);
            if (u == null) {
                return reply(3, "账号不存在", "null");
            }
            if (!u.password.equals(pwd)) {
                return reply(2, "密码错误", "null");
            }
            return reply(200, "登录成功", u.toJson());
        }
    }

    private String register(String username, String pwd, String nickName) {
        if (isEmpty(username) || isEmpty(pwd)) {
            return reply(4, "参数错误", "null");
        }
        synchronized (users) {
            if (users.containsKey(username)) {
                return reply(1, "账号已存在", "null");
            }
            User u = new User(nextUserId.getAndIncrement(), username, isEmpty(nickName) ? username : nickName, pwd, false);
            users.put(username, u);
            saveUsers();
            return reply(200, "注册成功", u.toJson());
        }
    }

    private String listFiles(String prefix) {
        prefix = prefix.replace('\\', '/');
        while (prefix.startsWith("/")) prefix = prefix.substring(1);
        while (prefix.endsWith("/")) prefix = prefix.substring(0, prefix.length() - 1);
        if (hasDotDot(prefix)) {
            return reply(4, "参数错误", "null");
        }
        Path root = new File(dataDir, "files").toPath().toAbsolutePath().normalize();
        Path dir = prefix.isEmpty() ? root : root.resolve(prefix).normalize();
        List<String> keys = new ArrayList<>();
        if (dir.startsWith(root) && Files.isDirectory(dir)) {
            try (Stream<Path> walk = Files.walk(dir)) {
                walk.filter(Files::isRegularFile)
                        .forEach(f -> keys.add(root.relativize(f).toString().replace(File.separatorChar, '/')));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder("[");
        for (String k : keys) {
            if (sb.length() > 1) sb.append(',');
            sb.append(str(k));
        }
        return reply(200, "", sb.append(']').toString());
    }

    private void serveFile(HttpExchange ex, File base, String key, boolean head) throws IOException {
        if (key.isEmpty() || key.indexOf('\\') >= 0 || hasDotDot(key)) {
            json(ex, 403, "{\"code\":403,\"msg\":\"forbidden\"}");
            return;
        }
        Path root = base.toPath().toAbsolutePath().normalize();
        Path f = root.resolve(key).normalize();
        if (!f.startsWith(root) || !Files.isRegularFile(f)) {
            notFound(ex);
            return;
        }
        String lower = key.toLowerCase();
        String type = lower.endsWith(".mp4") ? "video/mp4"
                : lower.endsWith(".html") || lower.endsWith(".htm") ? "text/html; charset=utf-8"
                : lower.endsWith(".css") ? "text/css; charset=utf-8"
                : lower.endsWith(".js") ? "application/javascript; charset=utf-8"
                : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(f);
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        send(ex, 200, bytes);
    }

    // ------------------------------------------------------------------ users file (standalone only)

    private void loadUsers() {
        if (!usersFile.isFile()) return;
        try {
            Object parsed = new MiniJson(Files.readString(usersFile.toPath(), StandardCharsets.UTF_8)).parse();
            if (!(parsed instanceof List)) return;
            synchronized (users) {
                for (Object o : (List<?>) parsed) {
                    if (!(o instanceof Map)) continue;
                    Map<?, ?> m = (Map<?, ?>) o;
                    int id = ((Number) m.get("id")).intValue();
                    String name = (String) m.get("username");
                    users.put(name, new User(id, name, (String) m.get("nickName"), (String) m.get("password"),
                            ((Number) m.get("isVip")).intValue() == 1));
                    nextUserId.set(Math.max(nextUserId.get(), id + 1));
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("StubServer: could not read users file " + usersFile + ": " + e);
        }
    }

    /** Called with the users lock held. */
    private void saveUsers() {
        if (usersFile == null) return;
        StringBuilder sb = new StringBuilder("[\n");
        boolean first = true;
        for (User u : users.values()) {
            if (!first) sb.append(",\n");
            sb.append("  ").append(u.toJson());
            first = false;
        }
        sb.append("\n]\n");
        try {
            File parent = usersFile.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            Path tmp = new File(usersFile.getPath() + ".tmp").toPath();
            Files.writeString(tmp, sb, StandardCharsets.UTF_8);
            Files.move(tmp, usersFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.err.println("StubServer: could not write users file " + usersFile + ": " + e);
        }
    }

    /** Just enough JSON to read back the users file this class writes. */
    private static final class MiniJson {
        private final String s;
        private int i;

        MiniJson(String s) {
            this.s = s;
        }

        Object parse() {
            Object v = value();
            ws();
            if (i != s.length()) throw new IllegalArgumentException("trailing data at " + i);
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect('}');
                    return m;
                }
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect(']');
                    return l;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw new IllegalArgumentException("bad value at " + i);
            return Double.parseDouble(s.substring(start, i));
        }

        private void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("expected " + c + " at " + i);
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, String> readParams(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toByteArray();
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (ct == null || ct.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params); // %-escapes and raw UTF-8 both survive
        }
        params.remove("time");
        return params;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException bad) {
                into.put(k, v); // malformed %-escape: keep the raw text
            }
        }
    }

    /** %XX-decodes a URL path as UTF-8, leaving '+' alone. */
    private static String percentDecode(String raw) {
        if (raw == null) return "/";
        if (raw.indexOf('%') < 0) return raw;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '%' && i + 2 < raw.length() && isHex(raw.charAt(i + 1)) && isHex(raw.charAt(i + 2))) {
                out.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static String normalize(String path) {
        String p = path == null ? "" : path;
        int q = p.indexOf('?');
        if (q >= 0) p = p.substring(0, q);
        p = percentDecode(p);
        return p.startsWith("/") ? p : "/" + p;
    }

    private static boolean hasDotDot(String key) {
        return key.contains(".."); // also covers ".." path segments
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void notFound(HttpExchange ex) throws IOException {
        json(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static String value(Object v) {
        if (v == null) return "null";
        if (v instanceof String) return str((String) v);
        return String.valueOf(v); // Number or Boolean
    }

    /** JSON string literal; non-ASCII is written as-is (UTF-8 on the wire). */
    static String str(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
