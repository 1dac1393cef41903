// Stand-in for the app's servers (community API, client/content API, S3 bucket, live socket), run in-process on 127.0.0.1.
package com.obvomex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The stand-in backend: one HTTP server on 127.0.0.1:P (/core community API, /client client/content API, /s3 bucket)
 * and one WebSocket server on 127.0.0.1:P+1 (the live socket). State lives in memory, seeded from seed.json.
 */
public final class Backend {

    public static final String HOST_PROPERTY = "obvomex.host";
    public static final String SEED_RESOURCE = "com/obvomex/backend/seed.json";
    public static final String SEED_FILE = "stubs/com/obvomex/backend/seed.json";

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final AtomicLong ID_COUNTER = new AtomicLong(System.currentTimeMillis() / 1000L << 20);

    final Object lock = new Object();
    final int port;
    final String baseUrl;
    volatile CoreApi core;
    volatile ClientApi client;
    final LiveSocket socket;
    private final JsonObject seed;

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, byte[]> s3Objects = new HashMap<>();
    private final Map<String, String> s3Types = new HashMap<>();
    private final Set<String> seedImages = new HashSet<>();
    private final List<String> journal = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer http;
    private final AtomicInteger busy = new AtomicInteger();
    private final ExecutorService pool;
    private static final Map<String, byte[]> placeholders = Collections.synchronizedMap(new HashMap<String, byte[]>());

    private Backend(int port, JsonObject seed) throws IOException {
        this.port = port;
        this.baseUrl = "http://127.0.0.1:" + port;
        this.seed = seed;
        load();
        this.pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "obvomex-backend-http");
                t.setDaemon(true);
                return t;
            }
        });
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.setExecutor(pool);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                busy.incrementAndGet();
                try {
                    serve(exchange);
                } finally {
                    busy.decrementAndGet();
                }
            }
        });
        this.socket = new LiveSocket(this, port + 1);
    }

    // ----------------------------------------------------------------------------------------- start / stop

    /** Starts the servers seeded from seed.json and points {@code obvomex.host} at them. */
    public static Backend start() {
        return start(null);
    }

    /** Starts the servers seeded from the given JSON file (null: seed.json from the class path or stubs/). */
    public static synchronized Backend start(String seedPath) {
        JsonObject seed = loadSeed(seedPath);
        IOException last = null;
        for (int attempt = 0; attempt < 20; attempt++) {
            int p = freePortPair();
            Backend backend = null;
            try {
                backend = new Backend(p, seed);
                backend.http.start();
                backend.socket.startAndWait();
                System.setProperty(HOST_PROPERTY, backend.host());
                return backend;
            } catch (IOException e) {
                last = e;
                if (backend != null) {
                    backend.stop();
                }
            }
        }
        throw new IllegalStateException("could not start the stand-in backend", last);
    }

    /** Puts the state back to the seed (uploads, journal and sign-ins dropped); ports and issued tokens stay. */
    public void reset() {
        synchronized (lock) {
            load();
        }
    }

    private void load() {
        Map<String, Long> tokens = client == null ? null : client.tokens;
        routes.clear();
        seedImages.clear();
        journal.clear();
        synchronized (s3Objects) {
            s3Objects.clear();
            s3Types.clear();
        }
        JsonObject resolved = JsonParser.parseString(GSON.toJson(seed).replace("{s3}", baseUrl + "/s3")).getAsJsonObject();
        collectSeedImages(resolved);
        core = new CoreApi(this, resolved);
        client = new ClientApi(this, resolved);
        if (tokens != null) {
            client.tokens.putAll(tokens);
        }
        core.routes();
        client.routes();
    }

    public void stop() {
        try {
            socket.stop(500);
        } catch (Exception e) {
            // already stopped
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        final Backend backend = start(args.length > 0 ? args[0] : null);
        System.out.println("ObvoMex stand-in backend on " + backend.baseUrl + " (core: /core, client: /client, s3: /s3),"
                + " live socket ws://127.0.0.1:" + backend.getSocketPort() + "/");
        System.out.println("-D" + HOST_PROPERTY + "=" + backend.host());
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                backend.stop();
            }
        }));
        Thread.currentThread().join();
    }

    /** "127.0.0.1:P", the value of {@code obvomex.host}. */
    public String host() {
        return "127.0.0.1:" + port;
    }

    public int getPort() {
        return port;
    }

    public int getSocketPort() {
        return port + 1;
    }

    /** What reached the server: one line per HTTP call, "METHOD /path?query body". */
    public List<String> journal() {
        synchronized (journal) {
            return new ArrayList<>(journal);
        }
    }

    /** The HTTP calls being answered now. */
    public int busy() {
        return busy.get();
    }

    /** The community server's state (users, groups, messages...). */
    public CoreApi core() {
        return core;
    }

    /** The client/content server's state (feed, polls, rewards...). */
    public ClientApi client() {
        return client;
    }

    private static int freePortPair() {
        for (int i = 0; i < 50; i++) {
            try (ServerSocket first = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
                int p = first.getLocalPort();
                if (p >= 65535) {
                    continue;
                }
                try (ServerSocket second = new ServerSocket(p + 1, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
                    return p;
                } catch (IOException busy) {
                    // try another pair
                }
            } catch (IOException e) {
                // try again
            }
        }
        throw new IllegalStateException("no free port pair on 127.0.0.1");
    }

    private static JsonObject loadSeed(String seedPath) {
        try {
            String text = null;
            if (seedPath != null) {
                text = new String(Files.readAllBytes(new File(seedPath).toPath()), StandardCharsets.UTF_8);
            } else {
                InputStream in = Backend.class.getClassLoader().getResourceAsStream(SEED_RESOURCE);
                if (in != null) {
                    text = new String(readAll(in), StandardCharsets.UTF_8);
                } else if (new File(SEED_FILE).isFile()) {
                    text = new String(Files.readAllBytes(new File(SEED_FILE).toPath()), StandardCharsets.UTF_8);
                }
            }
            if (text == null) {
                throw new IllegalStateException("seed.json not found (class path " + SEED_RESOURCE + " or " + SEED_FILE + ")");
            }
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the seed", e);
        }
    }

    // ----------------------------------------------------------------------------------------- HTTP plumbing

    interface Handler {
        Object handle(Call call);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /** Adds a route: METHOD and a path pattern under a prefix ("/core", "/client"), groups become call.p(n). */
    void route(String method, String prefix, String regex, Handler handler) {
        routes.add(new Route(method, Pattern.compile("^" + prefix + "/" + regex + "/?$"), handler));
    }

    /** One HTTP call as the handlers see it. */
    static final class Call {
        String method;
        String path;
        Matcher match;
        Map<String, String> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        byte[] raw = new byte[0];
        String contentType = "";
        Map<String, String> headers = new HashMap<>();

        String p(int group) {
            return match.group(group);
        }

        String q(String key) {
            return query.get(key);
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.US));
        }

        /** A body value as a string, or null. */
        String b(String key) {
            return str(body, key);
        }

        int pageSize(int def) {
            return parseInt(q("page_size"), def);
        }

        /** The page asked for: pid "kind-N" (from PageInfo.next) or page=N, 1 when none. */
        int page() {
            String pid = q("pid");
            if (pid != null && pid.contains("-")) {
                return Math.max(1, parseInt(pid.substring(pid.lastIndexOf('-') + 1), 1));
            }
            return Math.max(1, parseInt(q("page"), 1));
        }
    }

    /** An answer other than 200: the status and the body the app reads as the error message. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String body;

        ApiError(int status, String body) {
            super(status + " " + body);
            this.status = status;
            this.body = body;
        }
    }

    static ApiError error(int status, String message) {
        return new ApiError(status, message);
    }

    private void serve(HttpExchange ex) throws IOException {
        Call call = new Call();
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            call.method = ex.getRequestMethod().toUpperCase(Locale.US);
            call.path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            parseQuery(ex.getRequestURI().getRawQuery(), call.query);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) {
                    call.headers.put(h.getKey().toLowerCase(Locale.US), h.getValue().get(0));
                }
            }
            call.raw = readAll(ex.getRequestBody());
            call.contentType = call.header("Content-Type") == null ? "" : call.header("Content-Type");
            if (call.raw.length > 0 && !call.contentType.startsWith("multipart/") && !call.contentType.startsWith("image/")
                    && !call.contentType.startsWith("audio/") && !call.contentType.startsWith("application/octet-stream")) {
                try {
                    JsonElement parsed = JsonParser.parseString(new String(call.raw, StandardCharsets.UTF_8));
                    if (parsed.isJsonObject()) {
                        call.body = parsed.getAsJsonObject();
                    }
                } catch (RuntimeException notJson) {
                    // keep the raw bytes only
                }
            }
            journal.add(call.method + " " + ex.getRequestURI().getRawPath()
                    + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery())
                    + (call.body.size() > 0 ? " " + call.body : ""));
            Object result;
            synchronized (lock) {
                result = call.path.startsWith("/s3/") ? s3(call) : dispatch(call);
            }
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = placeholders.containsValue(out) ? "image/png" : s3TypeOf(call.path);
            } else if (result instanceof JsonElement) {
                out = GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            } else {
                out = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            }
        } catch (ApiError e) {
            status = e.status;
            out = e.body.getBytes(StandardCharsets.UTF_8);
            type = e.body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
        ex.close();
    }

    private Object dispatch(Call call) {
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(call.path);
            if (m.matches()) {
                pathKnown = true;
                if (r.method.equals(call.method)) {
                    call.match = m;
                    return r.handler.handle(call);
                }
            }
        }
        throw error(pathKnown ? 405 : 404, pathKnown ? "Method Not Allowed" : "Not Found");
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        // resource paths of the app carry their own "?a=b" and get more parameters appended with another "?"
        for (String pair : raw.split("[&?]")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            // an array parameter ("key[]=a&key[]=b") keeps each value: "a,b"
            into.merge(k, decode(v), (a, b) -> k.endsWith("[]") ? a + "," + b : b);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }

    // ----------------------------------------------------------------------------------------- S3

    /** The URL an upload of this key goes to (what the signature answer hands out). */
    String s3Url(String key) {
        return baseUrl + "/s3/" + key;
    }

    /** Stores bytes as an S3 object; returns its public URL. */
    String s3Put(String key, byte[] data, String contentType) {
        synchronized (s3Objects) {
            s3Objects.put(key, data);
            s3Types.put(key, contentType);
        }
        return s3Url(key);
    }

    /** The stored bytes of an S3 object, or null. */
    public byte[] s3Object(String key) {
        // A key that is not stored falls back to any stored object whose last path segment
        // matches, so "a/x.png" can return the bytes of "b/x.png". Amazon S3 looks keys up
        // exactly, and keys that differ only in their prefix are separate objects.
        synchronized (s3Objects) {
            byte[] data = s3Objects.get(key);
            if (data == null) {
                String name = key.substring(key.lastIndexOf('/') + 1);
                for (Map.Entry<String, byte[]> e : s3Objects.entrySet()) {
                    if (e.getKey().substring(e.getKey().lastIndexOf('/') + 1).equals(name)) {
                        return e.getValue();
                    }
                }
            }
            return data;
        }
    }

    private Object s3(Call call) {
        String key = call.path.substring("/s3/".length());
        if (call.method.equals("PUT") || call.method.equals("POST")) {
            byte[] data = call.raw;
            String type = call.contentType;
            // A multipart upload here is stored under the request path, using the data and content
            // type of the first part that has a filename. An Amazon S3 form POST goes to the
            // bucket and takes the key from the form's "key" field.
            if (type.startsWith("multipart/")) {
                Multipart part = Multipart.firstFile(call);
                if (part != null) {
                    data = part.data;
                    type = part.type;
                }
            }
            s3Put(key, data, type.isEmpty() ? "application/octet-stream" : type);
            // An upload here is answered with an empty JSON object. Amazon S3 answers object
            // uploads with no JSON body.
            return new JsonObject();
        }
        if (call.method.equals("GET")) {
            byte[] data = s3Object(key);
            if (data != null) {
                return data;
            }
            String name = key.substring(key.lastIndexOf('/') + 1);
            int dot = name.lastIndexOf('.');
            String ext = dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            boolean image = ext.isEmpty() || ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif");
            // A missing key that names a seeded or registered image, with no extension or a png,
            // jpg, jpeg or gif one, gets a generated 64x64 single-colour PNG. Amazon S3 answers
            // any missing key with an error.
            if (image && (seedImages.contains(name) || seedImages.contains(key))) {
                return placeholderPng(name);
            }
            // The 404 body here is the plain text "NoSuchKey". Amazon S3 sends an XML error
            // document whose Code element is NoSuchKey.
            throw error(404, "NoSuchKey");
        }
        throw error(405, "Method Not Allowed");
    }

    private String s3TypeOf(String path) {
        synchronized (s3Objects) {
            String t = s3Types.get(path.substring("/s3/".length()));
            return t != null ? t : "application/octet-stream";
        }
    }

    /** The seed names images as "{s3}/key" URLs and by the ids whose S3 names the app derives (users, groups...). */
    void collectSeedImages(JsonElement e) {
        String prefix = baseUrl + "/s3/";
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                collectSeedImages(en.getValue());
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                collectSeedImages(x);
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith(prefix)) {
                String key = s.substring(prefix.length());
                int q = key.indexOf('?');
                if (q >= 0) {
                    key = key.substring(0, q);
                }
                seedImages.add(key);
                String name = key.substring(key.lastIndexOf('/') + 1);
                int dot = name.lastIndexOf('.');
                seedImages.add(dot > 0 ? name.substring(0, dot) : name);
            }
        }
    }

    /** Registers the S3 names the app derives from an id (id, id_thumb, id_full, id_icon, id_hero). */
    void nameImages(String id) {
        if (id == null) {
            return;
        }
        for (String suffix : new String[] {"", "_thumb", "_full", "_icon", "_hero"}) {
            seedImages.add(id + suffix);
        }
    }

    /** Light colours, each readable under dark text, that tell the seeded images apart. */
    private static final int[] PLACEHOLDER_COLOURS = {0xEF9A9A, 0x90CAF9, 0xA5D6A7, 0xFFE082, 0xCE93D8, 0x80DEEA, 0xFFAB91,
            0xB0BEC5};

    /** A 64x64 PNG of one colour, made here from the image's name (a thumbnail and its large copy alike). */
    static byte[] placeholderPng(String name) {
        return placeholders.computeIfAbsent(name.replaceAll("_(thumb|large)$", ""), key -> {
            int w = 64;
            int h = 64;
            int rgb = PLACEHOLDER_COLOURS[Math.floorMod(key.hashCode(), PLACEHOLDER_COLOURS.length)];
            ByteArrayOutputStream rawRows = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                rawRows.write(0);
                for (int x = 0; x < w; x++) {
                    rawRows.write(rgb >> 16);
                    rawRows.write((rgb >> 8) & 0xFF);
                    rawRows.write(rgb & 0xFF);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(rawRows.toByteArray());
            deflater.finish();
            ByteArrayOutputStream deflated = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                deflated.write(buf, 0, deflater.deflate(buf));
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
            byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
            pngChunk(png, "IHDR", ihdr);
            pngChunk(png, "IDAT", deflated.toByteArray());
            pngChunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        });
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** A part of a multipart/form-data body. */
    static final class Multipart {
        String name;
        String filename;
        String type = "application/octet-stream";
        byte[] data;

        static List<Multipart> parse(Call call) {
            List<Multipart> parts = new ArrayList<>();
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(call.contentType);
            if (!bm.find()) {
                return parts;
            }
            byte[] sep = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] raw = call.raw;
            int pos = indexOf(raw, sep, 0);
            while (pos >= 0) {
                int start = pos + sep.length;
                if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                    break;
                }
                int next = indexOf(raw, sep, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd > 0 && headerEnd < next) {
                    Multipart part = new Multipart();
                    String head = new String(raw, start, headerEnd - start, StandardCharsets.ISO_8859_1);
                    Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                    part.name = n.find() ? n.group(1) : "";
                    Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                    part.filename = f.find() ? f.group(1) : null;
                    Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                    if (t.find()) {
                        part.type = t.group(1).trim();
                    }
                    int dataEnd = next - 2;
                    part.data = java.util.Arrays.copyOfRange(raw, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
                    parts.add(part);
                }
                pos = next;
            }
            return parts;
        }

        static Multipart firstFile(Call call) {
            for (Multipart p : parse(call)) {
                if (p.filename != null) {
                    return p;
                }
            }
            return null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = from; i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    // ----------------------------------------------------------------------------------------- JSON helpers

    static String str(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key, int def) {
        return parseInt(str(o, key), def);
    }

    static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s != null && (s.equals("true") || s.equals("1"));
    }

    static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The array under key, created when missing. */
    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            o.add(key, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : arr(o, key)) {
            out.add(e.isJsonObject() ? str(e.getAsJsonObject(), "_id") : e.getAsString());
        }
        return out;
    }

    static boolean contains(JsonArray a, String value) {
        return a.contains(new JsonPrimitive(value));
    }

    /** A JSON object from key/value pairs (values through Gson). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** A copy without the keys starting with "$" (the stand-in's own bookkeeping). */
    static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("$")) {
                c.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return c;
    }

    static String now() {
        return iso(new Date());
    }

    static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static long time(String iso) {
        if (iso == null) {
            return 0L;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(iso).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    /** A new 24-hex id, like the community server's. */
    static String newId() {
        return String.format("%024x", ID_COUNTER.incrementAndGet());
    }

    /** One page of a list as the community server pages it: {key: [...], pid: "key-N", next: "key-N+1" or ""}. */
    static JsonObject page(String key, List<JsonObject> items, Call call, int defaultSize) {
        int size = Math.max(1, call.pageSize(defaultSize));
        int page = call.page();
        int from = Math.min(items.size(), (page - 1) * size);
        int to = Math.min(items.size(), from + size);
        JsonArray a = new JsonArray();
        for (JsonObject o : items.subList(from, to)) {
            a.add(o);
        }
        return obj(key, a, "pid", key + "-" + page, "next", to < items.size() ? key + "-" + (page + 1) : "");
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }
}
