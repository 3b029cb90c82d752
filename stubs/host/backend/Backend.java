// Stand-in for the app's backend hosts, not the real service.
// A test-side local HTTPS server (JDK HttpsServer + Gson) that answers every host the app talks to
// once a hosts file maps them to 127.0.0.1: the .aspx backend (www.service-host.example,
// www.orders-portal.example, ...), the logo hosts, maps.googleapis.com (Distance Matrix),
// play.google.com (store page) and www.googleapis.com (Drive v3). All answers are computed from an
// in-memory store loaded from stubs/host/seed.json (System property "stub.seed") and the store is
// changed by what the app sends. Nothing here talks to the real services.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import static backend.Api.d;
import static backend.Api.list;
import static backend.Api.o;
import static backend.Api.rows;
import static backend.Api.s;

/**
 * One server and one data store per JVM, both kept in System properties, because every Robolectric
 * sandbox loads its own copy of this class. The first copy's handler serves all requests; the
 * store is a plain java.util Map/List tree (String, Long, Double, Boolean, Map, List) so tests in
 * any class loader can read and change it through {@link #data()}. Lock on the map while changing it.
 */
public final class Backend {
    static final String KEY = "standin.backend.server";
    static final String STORE = "standin.backend.store";
    static final String LOGO_HOST = "https://www.carpetservice.example";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, byte[]> images = new HashMap<>();

    public static synchronized void ensureStarted() throws Exception {
        if (System.getProperties().get(KEY) != null) return;
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        data();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        java.security.Provider cons = java.security.Security.getProvider("Conscrypt");
        if (cons != null) java.security.Security.removeProvider("Conscrypt");
        try { ctx.createSSLEngine().getSupportedCipherSuites(); }
        finally { if (cons != null) java.security.Security.insertProviderAt(cons, 1); }
        HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.ip", "127.0.0.1"), Integer.getInteger("standin.port", 443)), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        Backend b = new Backend();
        s.createContext("/", b::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; }));
        s.start();
        System.getProperties().put(KEY, s);
    }

    /** The live store of this JVM (created from the seed on first use). Synchronize on it to change it. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> data() {
        synchronized (System.getProperties()) {
            Object o = System.getProperties().get(STORE);
            if (o == null) {
                o = new LinkedHashMap<>(loadSeed());
                System.getProperties().put(STORE, o);
            }
            return (Map<String, Object>) o;
        }
    }

    /** Reloads the seed into the same live map (so the running handler sees it). */
    public static void reset() {
        Map<String, Object> d = data(), fresh = loadSeed();
        synchronized (d) { d.clear(); d.putAll(fresh); }
    }

    /** Test switch until {@link #reset()}: requests for this path (lower case, as logged) get this status and an HTML page, not JSON. */
    @SuppressWarnings("unchecked")
    public static void fail(String path, int status) {
        Map<String, Object> d = data();
        synchronized (d) { ((Map<String, Object>) d.computeIfAbsent("fail", k -> new LinkedHashMap<>())).put(path, status); }
    }

    /** Test switch until {@link #reset()}: requests for this path (lower case, as logged) get status 200 and this JSON text. */
    @SuppressWarnings("unchecked")
    public static void answer(String path, String json) {
        Map<String, Object> d = data();
        synchronized (d) { ((Map<String, Object>) d.computeIfAbsent("answer", k -> new LinkedHashMap<>())).put(path, json); }
    }

    /** The whole store, or one top-level table of it ("orders", "customers", ...), as JSON text. */
    public static String query(String what) {
        Map<String, Object> d = data();
        synchronized (d) { return GSON.toJson(what == null || what.isEmpty() ? d : d.get(what)); }
    }

    /** Stops the server of this JVM (the store is kept). */
    public static synchronized void stop() {
        Object s = System.getProperties().remove(KEY);
        if (s instanceof com.sun.net.httpserver.HttpServer) ((com.sun.net.httpserver.HttpServer) s).stop(0);
    }

    /** Standalone run: java -Dstandin.keystore=server.p12 -Dstandin.port=8443 -cp gson.jar:. backend.Backend */
    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("[backend] listening on 127.0.0.1:" + Integer.getInteger("standin.port", 443));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- seed

    static Map<String, Object> loadSeed() {
        String file = System.getProperty("stub.seed", "stubs/host/seed.json");
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) plain(JsonParser.parseReader(r));
            m.remove("_comment");
            return m;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in backend: cannot read seed " + file, e);
        }
    }

    /** Gson tree to java.util types; integral numbers become Long, "@today[+-n][ HH:mm]" a date. */
    static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            e.getAsJsonObject().entrySet().forEach(en -> m.put(en.getKey(), plain(en.getValue())));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            e.getAsJsonArray().forEach(x -> l.add(plain(x)));
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) {
            String n = p.getAsString();
            return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) p.getAsDouble();
        }
        String s = p.getAsString();
        Matcher m = Pattern.compile("^@today([+-]\\d+)?( \\d\\d:\\d\\d)?$").matcher(s);
        if (!m.matches()) return s;
        LocalDate day = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", "")));
        return day.format(Api.D) + (m.group(2) == null ? "" : m.group(2));
    }

    // ---------------------------------------------------------------- HTTP

    static final class Resp {
        int code = 200; String type = "application/json; charset=utf-8"; byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();
        static Resp json(int code, Object o) { Resp r = new Resp(); r.code = code; r.body = GSON.toJson(o).getBytes(StandardCharsets.UTF_8); return r; }
        static Resp of(int code, String type, byte[] body) { Resp r = new Resp(); r.code = code; r.type = type; r.body = body; return r; }
    }

    void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) method = override.toUpperCase(Locale.ROOT);
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getRawPath(), rawQ = ex.getRequestURI().getRawQuery();
            System.out.println("[backend] " + method + " " + host + " " + path + (rawQ == null ? "" : "?" + rawQ));
            byte[] body;
            try (InputStream in = "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody()) { body = in.readAllBytes(); }
            Map<String, String> q = parseQuery(rawQ);
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ctype.startsWith("application/x-www-form-urlencoded"))
                q.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            String lp = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
            Map<String, Object> db = data();
            Resp r;
            Object fail = backend.Api.map(db.get("fail")).get(lp), answer = backend.Api.map(db.get("answer")).get(lp);
            synchronized (db) { r = fail != null ? Resp.of((Integer) fail, "text/html", "<html><body>Hata</body></html>".getBytes(StandardCharsets.UTF_8))
                    : answer != null ? Resp.of(200, "application/json", ((String) answer).getBytes(StandardCharsets.UTF_8)) : route(method, host, lp, q, body, ex, db); }
            r.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            if (r.code == 204 || "HEAD".equals(method)) {
                ex.sendResponseHeaders(r.code, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", r.type);
                ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
                ex.getResponseBody().write(r.body);
            }
        } catch (Throwable t) {
            System.out.println("[backend] error: " + t);
            t.printStackTrace(System.out);
            try {
                byte[] b = GSON.toJson(o("result", 1, "message", "Sunucu hatası: " + t)).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, b.length);
                ex.getResponseBody().write(b);
            } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    Resp route(String method, String host, String lp, Map<String, String> q, byte[] body, HttpExchange ex, Map<String, Object> db) throws Exception {
        boolean google = host.endsWith("google.com") || host.endsWith("googleapis.com");
        if (!google && ("GET".equals(method) || "HEAD".equals(method))) {
            Map<String, Object> logos = Api.map(db.get("logos"));
            for (Map.Entry<String, Object> e : logos.entrySet())
                if (e.getKey().toLowerCase(Locale.ROOT).equals(lp)) return Resp.of(200, lp.endsWith(".png") ? "image/png" : "image/jpeg", image(lp, s(e.getValue())));
        }
        if (host.equals("maps.googleapis.com") && lp.startsWith("/maps/api/distancematrix/json")) return Resp.json(200, distance(q));
        if (host.equals("play.google.com") && lp.equals("/store/apps/details")) return play(q, db);
        if (host.equals("www.googleapis.com") && (lp.startsWith("/drive/v3/") || lp.startsWith("/upload/drive/v3/")))
            return drive(method, host, lp, q, body, ex, db);
        if (!google && lp.startsWith("/supplier/design/android/") && lp.endsWith(".aspx")) {
            Object r = new Api(db, q).call(lp.substring("/supplier/design/android/".length()));
            return r == null ? Resp.json(404, o("result", 1, "message", "Kayıt bulunamadı.")) : Resp.json(200, r);
        }
        return Resp.of(404, "text/plain; charset=utf-8", ("Not found: " + lp).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        if (raw.chars().anyMatch(c -> c > 0x7f)) raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return m;
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    // ---------------------------------------------------------------- logos

    byte[] image(String path, String colour) throws Exception {
        String key = path + "|" + colour;
        byte[] b = images.get(key);
        if (b != null) return b;
        int rgb;
        try { rgb = Integer.parseInt(colour.replace("#", ""), 16); } catch (NumberFormatException e) { rgb = 0x808080; }
        BufferedImage img = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 60; y++) for (int x = 0; x < 120; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
        images.put(key, b = out.toByteArray());
        return b;
    }

    // ---------------------------------------------------------------- Google Distance Matrix

    static final Pattern LATLNG = Pattern.compile("^\\s*(-?\\d{1,3}(?:\\.\\d+)?)\\s*,\\s*(-?\\d{1,3}(?:\\.\\d+)?)\\s*$");

    static double[] coord(String s) {
        Matcher m = LATLNG.matcher(s == null ? "" : s);
        if (!m.matches()) return null;
        double lat = Double.parseDouble(m.group(1)), lng = Double.parseDouble(m.group(2));
        return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
    }

    static Map<String, Object> distance(Map<String, String> q) {
        String os = q.getOrDefault("origins", ""), ds = q.getOrDefault("destinations", "");
        if (os.isBlank() || ds.isBlank())
            return o("destination_addresses", new ArrayList<>(), "origin_addresses", new ArrayList<>(), "rows", new ArrayList<>(), "status", "INVALID_REQUEST");
        String[] orig = os.split("\\|"), dest = ds.split("\\|");
        List<Object> oa = new ArrayList<>(), da = new ArrayList<>(), rows = new ArrayList<>();
        // Only "lat,lng" pairs are understood, so any place name or address becomes an empty
        // address and NOT_FOUND elements, while the real API geocodes them. The key parameter is
        // ignored, whereas the real API rejects requests without a valid key.
        for (String x : orig) { double[] c = coord(x); oa.add(c == null ? "" : String.format(Locale.ROOT, "%.6f,%.6f", c[0], c[1])); }
        for (String x : dest) { double[] c = coord(x); da.add(c == null ? "" : String.format(Locale.ROOT, "%.6f,%.6f", c[0], c[1])); }
        for (String x : orig) {
            double[] a = coord(x);
            List<Object> els = new ArrayList<>();
            for (String y : dest) {
                double[] b = coord(y);
                if (a == null || b == null) { els.add(o("status", "NOT_FOUND")); continue; }
                // Distance is the great-circle length on a sphere of mean Earth radius, and time
                // assumes a steady 30 km/h, whereas the real Distance Matrix API returns
                // road-route distance and driving time. For example, 41.000,29.000 to
                // 41.010,29.000 gives 1112 m, "1.1 km", 133 s and "2 mins".
                double p1 = Math.toRadians(a[0]), p2 = Math.toRadians(b[0]), dp = p2 - p1, dl = Math.toRadians(b[1] - a[1]);
                double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
                long m = Math.round(2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h))));
                long sec = Math.round(m / (30 / 3.6));            // 30 km/h city driving
                long min = Math.max(1, Math.round(sec / 60.0));
                String dt = m < 1000 ? m + " m" : String.format(Locale.ROOT, "%.1f km", m / 1000.0);
                String tt = min < 60 ? min + (min == 1 ? " min" : " mins") : (min / 60) + (min / 60 == 1 ? " hour " : " hours ") + (min % 60) + " mins";
                els.add(o("distance", o("text", dt, "value", m), "duration", o("text", tt, "value", sec), "status", "OK"));
            }
            rows.add(o("elements", els));
        }
        return o("destination_addresses", da, "origin_addresses", oa, "rows", rows, "status", "OK");
    }

    // ---------------------------------------------------------------- Play Store page

    static Resp play(Map<String, String> q, Map<String, Object> db) {
        // Serves a fixed page in the old store layout for any id listed under storeVersion. The
        // real store page layout differs and is not built from this store.
        String id = q.getOrDefault("id", ""), ver = s(Api.map(db.get("storeVersion")).get(id));
        if (ver.isEmpty()) return Resp.of(404, "text/html; charset=utf-8", "<html><body>We're sorry, the requested URL was not found on this server.</body></html>".getBytes(StandardCharsets.UTF_8));
        // VersionCheck keeps only lines containing "htlgb" and reads the span after "Current Version"
        // (the old store layout, followed by one more label block).
        String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + id + " - Apps on Google Play</title></head><body>\n"
                + "<h1>" + id + "</h1>\n"
                + "<div class=\"IxB2fe\"><div class=\"hAyfc\"><div class=\"BgcNfc\">Updated</div><span class=\"htlgb\"><div class=\"IQ1z0d\"><span class=\"htlgb\">"
                + LocalDate.now().format(Api.D) + "</span></div></span></div>"
                + "<div class=\"hAyfc\"><div class=\"BgcNfc\">Current Version</div><span class=\"htlgb\"><div class=\"IQ1z0d\"><span class=\"htlgb\">"
                + ver + "</span></div></span></div>"
                + "<div class=\"hAyfc\"><div class=\"BgcNfc\">Requires Android</div><span class=\"htlgb\"><div class=\"IQ1z0d\"><span class=\"htlgb\">5.0 and up</span></div></span></div></div>\n"
                + "</body></html>\n";
        return Resp.of(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- Google Drive v3

    static Resp driveError(int code, String reason, String msg) {
        return Resp.json(code, o("error", o("code", code, "message", msg,
                "errors", List.of(o("domain", "global", "reason", reason, "message", msg)))));
    }

    /**
     * Always returns this fixed set of fields and ignores a "fields" parameter, while real Drive
     * v3 returns only kind, id, name and mimeType unless more are requested.
     */
    static Map<String, Object> fileJson(Map<String, Object> f) {
        Map<String, Object> r = o("kind", "drive#file", "id", f.get("id"), "name", f.get("name"), "mimeType", f.get("mimeType"),
                "parents", f.get("parents"), "trashed", false, "createdTime", f.get("createdTime"));
        if (!"application/vnd.google-apps.folder".equals(f.get("mimeType"))) r.put("size", s(f.get("size")));
        return r;
    }

    static Map<String, Object> newFile(Map<String, Object> db, Map<String, Object> meta, String mime, long size) {
        Map<String, Object> counters = Api.map(db.computeIfAbsent("counters", k -> new LinkedHashMap<String, Object>()));
        long n = (long) d(counters.getOrDefault("drive", 0L)) + 1;
        counters.put("drive", n);
        Object parents = meta.get("parents");
        Map<String, Object> f = o("id", "1StandInDrive" + String.format("%05d", n),
                "name", s(meta.getOrDefault("name", "Untitled")),
                "mimeType", s(meta.getOrDefault("mimeType", mime == null ? "application/octet-stream" : mime)),
                "parents", parents instanceof List ? new ArrayList<>((List<?>) parents) : new ArrayList<>(List.of("root")),
                "size", size, "createdTime", java.time.Instant.now().toString(), "permissions", new ArrayList<>());
        list(db, "driveFiles").add(f);
        return f;
    }

    static Map<String, Object> jsonBody(byte[] body) {
        String t = new String(body, StandardCharsets.UTF_8).trim();
        return t.isEmpty() ? new LinkedHashMap<>() : Api.map(plain(JsonParser.parseString(t)));
    }

    /**
     * Only name/mimeType comparisons, "'x' in parents" and "trashed = ..." are understood, joined
     * by "and". Any other clause, including "or" and "not", is skipped as if it matched, where
     * real Drive rejects or applies it. "trashed = true" excludes every file because none is ever
     * trashed.
     */
    static boolean matchQ(Map<String, Object> f, String q) {
        if (q == null || q.isBlank()) return true;
        for (String cl : q.split("(?i)\\s+and\\s+")) {
            cl = cl.trim().replaceAll("^\\(+|\\)+$", "").trim();
            Matcher m;
            if ((m = Pattern.compile("(?i)^(name|mimeType)\\s*(=|!=|contains)\\s*'(.*)'$").matcher(cl)).matches()) {
                String have = s(f.get(m.group(1).equalsIgnoreCase("name") ? "name" : "mimeType")), want = m.group(3).replace("\\'", "'");
                boolean ok = m.group(2).equalsIgnoreCase("contains") ? have.contains(want) : have.equals(want);
                if (ok == m.group(2).equals("!=")) return false;
            } else if ((m = Pattern.compile("(?i)^'(.*)'\\s+in\\s+parents$").matcher(cl)).matches()) {
                if (!((List<?>) f.get("parents")).contains(m.group(1))) return false;
            } else if ((m = Pattern.compile("(?i)^trashed\\s*=\\s*(true|false)$").matcher(cl)).matches()) {
                if (m.group(1).equalsIgnoreCase("true")) return false;
            }
        }
        return true;
    }

    static Resp drive(String method, String host, String lp, Map<String, String> q, byte[] body, HttpExchange ex, Map<String, Object> db) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Any non-blank bearer token is accepted, whereas real Drive checks that the token is
        // valid and has the needed scopes.
        if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank())
            return driveError(401, "required", "Request is missing required authentication credential.");
        List<Map<String, Object>> files = rows(db, "driveFiles");
        if (lp.equals("/drive/v3/files") && method.equals("GET")) {
            List<Map<String, Object>> sel = new ArrayList<>();
            for (Map<String, Object> f : files) if (matchQ(f, q.get("q"))) sel.add(f);
            // Every match comes back in one list with no nextPageToken, and pageSize, pageToken
            // and fields are ignored. Of the orderBy values, only exactly "folder" sorts anything,
            // putting folders first.
            if ("folder".equals(q.get("orderBy")))
                sel.sort(Comparator.comparing(f -> "application/vnd.google-apps.folder".equals(f.get("mimeType")) ? 0 : 1));
            List<Object> out = new ArrayList<>();
            sel.forEach(f -> out.add(fileJson(f)));
            return Resp.json(200, o("kind", "drive#fileList", "incompleteSearch", false, "files", out));
        }
        if (lp.equals("/drive/v3/files") && method.equals("POST"))
            return Resp.json(200, fileJson(newFile(db, jsonBody(body), null, 0)));
        if (lp.equals("/upload/drive/v3/files") && method.equals("POST")) {
            String type = q.getOrDefault("uploadType", "media"), ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.equals("resumable")) {
                Map<String, Object> counters = Api.map(db.computeIfAbsent("counters", k -> new LinkedHashMap<String, Object>()));
                long n = (long) d(counters.getOrDefault("upload", 0L)) + 1;
                counters.put("upload", n);
                list(db, "driveUploads").add(o("uploadId", "up" + n, "meta", jsonBody(body),
                        "mime", s(ex.getRequestHeaders().getFirst("X-Upload-Content-Type"))));
                Resp r = Resp.json(200, o());
                r.body = new byte[0];
                r.headers.put("Location", "https://" + ex.getRequestHeaders().getFirst("Host") + "/upload/drive/v3/files?uploadType=resumable&upload_id=up" + n);
                return r;
            }
            if (type.equals("multipart")) {
                Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
                if (!bm.find()) return driveError(400, "badContent", "Missing multipart boundary.");
                String all = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + bm.group(1);
                List<String[]> parts = new ArrayList<>();    // {headers, content}
                for (String part : all.split(Pattern.quote(sep))) {
                    if (part.startsWith("--") || part.isBlank()) continue;
                    int h = part.indexOf("\r\n\r\n");
                    if (h < 0) continue;
                    String content = part.substring(h + 4);
                    if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                    parts.add(new String[]{part.substring(0, h), content});
                }
                if (parts.size() < 2) return driveError(400, "badContent", "Multipart body needs metadata and media parts.");
                Matcher mm = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(parts.get(1)[0]);
                Map<String, Object> meta = jsonBody(parts.get(0)[1].getBytes(StandardCharsets.ISO_8859_1));
                return Resp.json(200, fileJson(newFile(db, meta, mm.find() ? mm.group(1).trim() : null, parts.get(1)[1].length())));
            }
            return Resp.json(200, fileJson(newFile(db, new LinkedHashMap<>(), ctype, body.length)));
        }
        // A single PUT completes the session whatever its Content-Range, so chunked uploads never
        // get the 308 "resume incomplete" reply that real Drive sends for partial chunks.
        if (lp.equals("/upload/drive/v3/files") && method.equals("PUT")) {
            List<Map<String, Object>> ups = rows(db, "driveUploads");
            for (Map<String, Object> u : ups)
                if (s(u.get("uploadId")).equals(q.get("upload_id"))) {
                    ups.remove(u);
                    return Resp.json(200, fileJson(newFile(db, Api.map(u.get("meta")), s(u.get("mime")), body.length)));
                }
            return driveError(404, "notFound", "Upload session not found.");
        }
        Matcher m = Pattern.compile("^/drive/v3/files/([^/]+)(/permissions)?$").matcher(lp);
        if (!m.matches()) return driveError(404, "notFound", "Not found.");
        Map<String, Object> f = null;
        // The id is matched without regard to case, because the path was lower-cased, while real
        // Drive file ids are case-sensitive.
        for (Map<String, Object> x : files) if (s(x.get("id")).equalsIgnoreCase(m.group(1))) f = x;
        if (f == null) return driveError(404, "notFound", "File not found: " + m.group(1) + ".");
        if (m.group(2) != null && method.equals("POST")) {
            Map<String, Object> p = jsonBody(body);
            String type = s(p.getOrDefault("type", "anyone"));
            // A missing type or role falls back to anyone/reader here, whereas real Drive requires
            // both fields.
            Map<String, Object> perm = o("kind", "drive#permission", "id", type.equals("anyone") ? "anyoneWithLink" : "perm" + list(f, "permissions").size(),
                    "type", type, "role", s(p.getOrDefault("role", "reader")));
            list(f, "permissions").add(perm);
            return Resp.json(200, perm);
        }
        // Removes only this one entry; real Drive also deletes a folder's descendants, and this
        // stub leaves files that name it as parent in place.
        if (m.group(2) == null && method.equals("DELETE")) { files.remove(f); return Resp.json(204, o()); }
        // alt=media is ignored, so this always returns metadata, while real Drive would return the
        // file's content.
        if (m.group(2) == null && method.equals("GET")) return Resp.json(200, fileJson(f));
        return driveError(405, "methodNotAllowed", "Method not allowed.");
    }
}
