/*
 * Server replacement for the app's backend, which can't be had here: the API host api.m.hotelapp.example
 * (ClientModel: app config, default phone, holidays, city lists, hotel lists, nearby hotels, details,
 * comments, the call-log POST), the page host m.hotelapp.example (hotel pictures, booking / comment pages,
 * H5 map) and the download host mobile.hotelapp.example (update APK and the other apps' downloads).
 * One small HTTP server (the JDK's com.sun.net.httpserver) on the loopback address, port 80, with the same
 * answers over TLS on port 443 (the app fetches the other apps' downloads over https) from the key pair that
 * the build makes in target/stub-tls.p12 (pom.xml, keytool), which the tests trust; the host names reach it
 * through stubs/hosts (-Djdk.net.hosts.file). Every answer is computed from the request and
 * stubs/server/data.json (HotelData); pictures and APKs are generated in code.
 * Tests call ensureStarted(); main() runs it on its own (the README names the command).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * handle routes each request by its first path segment: plain endpoints answer straight from
 * HotelData, while the five signed ones first pass tokenValid, which refuses with apicode 20000
 * and a fresh random auth key until the query carries an md5 token made from a key this instance
 * has issued, tried both as received and with its non-ASCII escapes decoded. Every JSON answer is
 * wrapped as {apicode, data} by json; HotelData.BadParam becomes a BAD_PARAM answer and any other
 * runtime error becomes a plain-text 500. send gzips text bodies when the client accepts gzip,
 * never gzips pictures or APKs, and sends no body for HEAD. Pictures and zip-format APKs are built
 * on first request and kept in mFiles by name or path, so later downloads get the same bytes.
 * pushLog appends the received entries to the shared log list while holding the system properties'
 * lock, and getCallLogs reads that list back; ensureStarted binds both ports once, and later calls
 * in the same JVM return at once.
 */
public class HotelServer implements HttpHandler {
    /** ClientModel.QUAVITIA_KEY: the shared secret of authToken = md5(key + authKey + params). */
    private static final String QUAVITIA_KEY = "abcdefg1234567890";
    private static final String AUTH_REFUSED = "20000";
    /** JVM-wide marks (system properties, so that every class loader, e.g. each Robolectric sandbox, sees them). */
    private static final String STARTED = "stubserver.started";
    private static final String CALL_LOGS = "stubserver.calllogs";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HotelData mData;
    /** Auth keys this process has issued in a 20000 answer. */
    private final Set<String> mIssuedKeys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
    private final SecureRandom mRandom = new SecureRandom();

    private HotelServer(HotelData data) {
        mData = data;
    }

    /** Starts the server once per JVM (daemon threads). */
    public static synchronized void ensureStarted() {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        try {
            File file = new File(System.getProperty("user.dir"), "stubs/server/data.json");
            final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50);
            final HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
            tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            HotelServer handler = new HotelServer(new HotelData(file));
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stubserver");
                    t.setDaemon(true);
                    return t;
                }
            });
            for (HttpServer s : new HttpServer[] {server, tls}) {
                s.createContext("/", handler);
                s.setExecutor(pool);
            }
            // The dispatcher thread takes the daemon flag of the thread that starts the server.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                    tls.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty(STARTED, "true");
        } catch (BindException e) {
            throw new IllegalStateException("port 80 or 443 is taken (is the server already running on its own?)", e);
        } catch (IOException | InterruptedException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The TLS side's key pair: target/stub-tls.p12, made by the build (pom.xml, keytool). */
    private static SSLContext tlsContext() throws IOException, GeneralSecurityException {
        char[] password = "stubserver".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("user.dir"), "target/stub-tls.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** The call logs POSTed so far, oldest first: each {"evt": .., "touch": ..}. */
    public static List<Map<String, String>> getCallLogs() {
        String json = System.getProperty(CALL_LOGS, "[]");
        return GSON.fromJson(json, new TypeToken<List<Map<String, String>>>() {
        }.getType());
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("stubserver.HotelServer listening on port 80 (hosts: see stubs/hosts)");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- dispatch

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String[] seg = path.split("/");
            String first = seg.length > 1 ? seg[1] : "";
            String query = ex.getRequestURI().getRawQuery();
            switch (first) {
            case "appconfig":
                json(ex, HotelData.OK, mData.appConfig(clientVersion(seg)));
                return;
            case "getHotelDefaultTelpone":
                json(ex, HotelData.OK, mData.defaultTel());
                return;
            case "getdateholidays":
                json(ex, HotelData.OK, mData.holidays());
                return;
            case "pushLog":
                pushLog(ex);
                return;
            case "getNewLandmarksByCity":
            case "getHotelWithCLK":
            case "getHotelWithLocation":
            case "getHotelInformation":
            case "GetnewHotelComment":
                signed(ex, first, query);
                return;
            case "images":
                picture(ex, seg.length > 2 ? seg[2] : "");
                return;
            case "book":
            case "comments":
                hotelPage(ex, first, seg.length > 2 ? seg[2] : "", params(query));
                return;
            case "hotel-maplist.html":
                mapPage(ex, params(query));
                return;
            case "kingbedshake.html":
                html(ex, 200, "大床摇一摇 下载", "<p><a href=\"" + mData.apkUrl() + "\">下载 Android 版</a></p>");
                return;
            default:
                if (path.endsWith(".apk")) {
                    apk(ex, path);
                    return;
                }
                html(ex, 404, "404", "<p>" + esc(path) + "</p>");
            }
        } catch (HotelData.BadParam e) {
            JsonObject data = new JsonObject();
            data.addProperty("message", e.getMessage());
            json(ex, HotelData.BAD_PARAM, data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), true);
        } finally {
            ex.close();
        }
    }

    /** The 2nd "|" field of the decoded tongji segment ("KingbedShake_android|1.0|15"), null when absent. */
    private static String clientVersion(String[] seg) {
        if (seg.length < 5) {
            return null;
        }
        String[] f = decode(seg[4]).split("\\|");
        return f.length > 1 && f[1].length() > 0 ? f[1] : null;
    }

    private void signed(HttpExchange ex, String endpoint, String query) throws IOException, HotelData.BadParam {
        if (!tokenValid(query)) {
            String key = Long.toHexString(mRandom.nextLong() | Long.MIN_VALUE);
            mIssuedKeys.add(key);
            JsonObject data = new JsonObject();
            data.addProperty("authkey", key);
            json(ex, AUTH_REFUSED, data);
            return;
        }
        Map<String, String> p = params(query);
        HotelData.Answer a;
        if (endpoint.equals("getNewLandmarksByCity")) {
            a = mData.cityLists(p);
        } else if (endpoint.equals("getHotelWithCLK")) {
            a = mData.hotelsByCity(p);
        } else if (endpoint.equals("getHotelWithLocation")) {
            a = mData.hotelsNearby(p);
        } else if (endpoint.equals("getHotelInformation")) {
            a = mData.detail(p);
        } else {
            a = mData.comments(p);
        }
        json(ex, a.code, a.data);
    }

    // ---------------------------------------------------------------- auth

    /**
     * authToken = md5(QUAVITIA_KEY + authKey + the query before "&authToken=") for an issued key. The query
     * is taken as received and also with its non-ASCII escapes decoded per parameter: ClientModel signs the
     * brands query's city unencoded, and the HTTP client percent-encodes it on the wire.
     */
    private boolean tokenValid(String query) {
        if (query == null) {
            return false;
        }
        String raw, token;
        int at = query.lastIndexOf("&authToken=");
        if (at >= 0) {
            raw = query.substring(0, at);
            token = query.substring(at + "&authToken=".length());
        } else if (query.startsWith("authToken=")) {
            raw = "";
            token = query.substring("authToken=".length());
        } else {
            return false;
        }
        if (token.indexOf('&') >= 0) {
            token = token.substring(0, token.indexOf('&'));
        }
        List<String> variants = Collections.singletonList("");
        String[] parts = raw.split("&", -1);
        for (int i = 0; i < parts.length; i++) {
            String plain = decodeNonAscii(parts[i]);
            List<String> next = new ArrayList<String>();
            for (String v : variants) {
                next.add(v + (i > 0 ? "&" : "") + parts[i]);
                if (!plain.equals(parts[i]) && variants.size() < 64) {
                    next.add(v + (i > 0 ? "&" : "") + plain);
                }
            }
            variants = next;
        }
        for (String key : mIssuedKeys) {
            for (String v : variants) {
                if (md5(QUAVITIA_KEY + key + v).equalsIgnoreCase(token)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Decodes the runs of %XX escapes that stand for non-ASCII UTF-8 bytes, leaving the rest as it is. */
    private static String decodeNonAscii(String s) {
        Matcher m = Pattern.compile("(%[89A-Fa-f][0-9A-Fa-f])+").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(decode(m.group())));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- call log POST

    private void pushLog(HttpExchange ex) throws IOException, HotelData.BadParam {
        if (!"POST".equals(ex.getRequestMethod())) {
            throw new HotelData.BadParam("POST expected");
        }
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        // content=<JSON array>&appname=..: the array may come raw or percent-encoded
        int end = body.lastIndexOf("&appname=");
        String content = body.startsWith("content=") ? body.substring(8, end > 0 ? end : body.length()) : null;
        JsonArray items = null;
        if (content != null) {
            for (String candidate : new String[] {content, decode(content)}) {
                try {
                    JsonElement e = JsonParser.parseString(candidate);
                    if (e.isJsonArray()) {
                        items = e.getAsJsonArray();
                        break;
                    }
                } catch (RuntimeException ignored) {
                    // try the decoded form
                }
            }
        }
        if (items == null) {
            throw new HotelData.BadParam("content: a JSON array expected");
        }
        List<Map<String, String>> received = new ArrayList<Map<String, String>>();
        for (JsonElement e : items) {
            if (!e.isJsonObject()) {
                throw new HotelData.BadParam("content: objects expected");
            }
            Map<String, String> entry = new LinkedHashMap<String, String>();
            for (String k : new String[] {"evt", "touch"}) {
                JsonElement v = e.getAsJsonObject().get(k);
                entry.put(k, v == null || v.isJsonNull() ? null : v.getAsString());
            }
            received.add(entry);
        }
        synchronized (System.getProperties()) {
            List<Map<String, String>> all = getCallLogs();
            all.addAll(received);
            System.setProperty(CALL_LOGS, GSON.toJson(all));
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", received.size());
        json(ex, HotelData.OK, data);
    }

    // ---------------------------------------------------------------- pictures, pages, APKs

    private static final Pattern PICTURE = Pattern.compile("(\\w+?)(?:_(\\d+))?\\.png");

    /** "<id>.png" is the list icon, "<id>_<n>.png" the n-th picture of the detail page. */
    private void picture(HttpExchange ex, String name) throws IOException {
        Matcher m = PICTURE.matcher(name);
        HotelData.Hotel h = m.matches() ? mData.hotel(m.group(1)) : null;
        int n = h != null && m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
        if (h == null || n > h.pics.size() || (m.group(2) != null && n < 1)) {
            html(ex, 404, "404", "<p>" + esc(name) + "</p>");
            return;
        }
        byte[] png = mFiles.get(name);
        if (png == null) {
            int rgb = (name.hashCode() * 0x9E3779B1) & 0xffffff | 0x404040;
            png = n == 0 ? png(96, 72, rgb) : png(320, 240, rgb);
            mFiles.put(name, png);
        }
        send(ex, 200, "image/png", png, false);
    }

    /** A PNG of one colour with a darker lower third. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            int c = y < h * 2 / 3 ? rgb : (rgb >> 1) & 0x7f7f7f;
            int row = y * (w * 3 + 1);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + x * 3] = (byte) (c >> 16);
                raw[row + 2 + x * 3] = (byte) (c >> 8);
                raw[row + 3 + x * 3] = (byte) c;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int4(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    /** The update APK (the path of the app config's download_url) and the other apps' downloads. */
    private void apk(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        boolean update = mData.apkUrl().endsWith(path);
        if (!update && !path.matches("/download-[\\w-]+\\.apk")) {
            html(ex, 404, "404", "<p>" + esc(path) + "</p>");
            return;
        }
        byte[] bytes = mFiles.get(path);
        if (bytes == null) {
            // a zip (as an APK is) with a note and some filler, so that the download shows progress
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("assets/stand-in.txt"));
            zip.write(("Stand-in APK " + name + " from the server replacement; not installable.\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/filler.bin"));
            byte[] filler = new byte[48 * 1024];
            new Random(name.hashCode()).nextBytes(filler);
            zip.write(filler);
            zip.close();
            bytes = out.toByteArray();
            mFiles.put(path, bytes);
        }
        send(ex, 200, "application/vnd.android.package-archive", bytes, false);
    }

    /** /book/<id>.html?room=n&checkin=s&checkout=s and /comments/<id>.html[?from=daodao]. */
    private void hotelPage(HttpExchange ex, String kind, String file, Map<String, String> p) throws IOException {
        HotelData.Hotel h = file.endsWith(".html") ? mData.hotel(file.substring(0, file.length() - 5)) : null;
        if (h == null) {
            html(ex, 404, "404", "<p>" + esc(file) + "</p>");
            return;
        }
        StringBuilder b = new StringBuilder("<h2>" + esc(h.name) + "</h2><p>" + esc(h.addr) + "</p>");
        if (kind.equals("book")) {
            int n = p.containsKey("room") && p.get("room").matches("\\d{1,3}") ? Integer.parseInt(p.get("room")) : 0;
            List<HotelData.Room> rooms = n >= 1 && n <= h.rooms.size() ? h.rooms.subList(n - 1, n) : h.rooms;
            long nights = 1;
            if (p.containsKey("checkin") && p.containsKey("checkout")
                    && (p.get("checkin") + p.get("checkout")).matches("\\d{1,24}")) {
                nights = Math.max(1, (Long.parseLong(p.get("checkout")) - Long.parseLong(p.get("checkin")) + 43200) / 86400);
            }
            b.append("<p>预订 ").append(nights).append(" 晚</p><ul>");
            for (HotelData.Room r : rooms) {
                b.append("<li>").append(esc(r.name)).append(" ￥").append(r.price).append("/晚，共￥")
                        .append(r.price * nights).append("</li>");
            }
            b.append("</ul><p>电话预订：").append(esc(h.tel)).append(h.ext.length() > 0 ? " 转 " + esc(h.ext) : "")
                    .append("</p>");
            html(ex, 200, h.name + " 预订", b.toString());
        } else {
            boolean daodao = "daodao".equals(p.get("from"));
            List<HotelData.Comment> list = new ArrayList<HotelData.Comment>(h.daodao);
            if (!daodao) {
                list.addAll(h.mine);
            }
            b.append("<p>共").append(list.size()).append("条点评</p><ul>");
            for (HotelData.Comment c : list) {
                b.append("<li><b>").append(esc(c.author)).append("</b> ").append(c.score).append("分 ")
                        .append(esc(c.date)).append("<br/>").append(esc(c.title)).append(" ")
                        .append(esc(c.content)).append("</li>");
            }
            html(ex, 200, h.name + " 点评", b.append("</ul>").toString());
        }
    }

    /** ClientModel.getH5Url: the hotel on a map page, with its distance from the user (lag/log). */
    private void mapPage(HttpExchange ex, Map<String, String> p) throws IOException {
        StringBuilder b = new StringBuilder();
        b.append("<h2>").append(esc(p.containsKey("hotelname") ? p.get("hotelname") : "")).append("</h2>");
        b.append("<p>").append(esc(p.containsKey("hoteladdress") ? p.get("hoteladdress") : "")).append("</p>");
        if (p.containsKey("price")) {
            b.append("<p>￥").append(esc(p.get("price"))).append("起</p>");
        }
        if (p.containsKey("tel")) {
            b.append("<p>电话：").append(esc(p.get("tel"))).append("</p>");
        }
        try {
            double d = HotelData.distance(Double.parseDouble(p.get("la")), Double.parseDouble(p.get("lo")),
                    Double.parseDouble(p.get("lag")), Double.parseDouble(p.get("log")));
            b.append("<p>距您").append(String.format("%.1f", d / 1000)).append("公里</p>");
        } catch (RuntimeException noPosition) {
            // without both positions no distance is shown
        }
        html(ex, 200, "酒店地图", b.toString());
    }

    // ---------------------------------------------------------------- plumbing

    private static Map<String, String> params(String query) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        if (query == null) {
            return p;
        }
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            if (part.length() > 0 && eq != 0) {
                String k = decode(eq < 0 ? part : part.substring(0, eq));
                if (!k.equals("authToken")) {
                    p.put(k, eq < 0 ? "" : decode(part.substring(eq + 1)));
                }
            }
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, String code, JsonObject data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("apicode", code);
        o.add("data", data);
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8), true);
    }

    private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
        send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), true);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, boolean mayGzip) throws IOException {
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (mayGzip && accept != null && accept.toLowerCase().contains("gzip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(out);
            gz.write(body);
            gz.close();
            body = out.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }
}
