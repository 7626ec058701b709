// Stand-in for the school's server, which can't be had here: a small working server on a free port
// of this machine (JDK com.sun.net.httpserver), started by the tests and by the README's start.
// It serves what the app asks of the school: welcome config and logo, version, theme and the APK,
// report URLs, the interactive config, the H5 home page, lesson JSON with m3u8 playlists and ts
// segments per definition, watch quota, interaction mode, live state, gifts, pay orders, voice
// uploads, and it keeps the log and billing reports it is sent. Its data is the Catalogue.
package schoolserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class SchoolServer {
    /** The system property that the app's IcString.SERVER reads. */
    public static final String PROPERTY = "icouse.server";
    private static SchoolServer running;

    public final Catalogue catalogue = new Catalogue();
    public final String base;
    /** Every request's method and path with query, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Posted reports: "log" and "charge", each a list of the posted forms. */
    public final Map<String, List<Map<String, String>>> reports = new ConcurrentHashMap<>();
    /** Pay orders by prepay id. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** Uploaded files by name, and the notices that followed them. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final List<String> uploadNotices = new CopyOnWriteArrayList<>();

    private final Gson gson = new Gson();
    private final Map<String, Integer> watched = new ConcurrentHashMap<>();
    private final Map<String, String> uploadTokens = new ConcurrentHashMap<>();
    private final String roomToken = UUID.randomUUID().toString();

    /**
     * Starts the server once, on the port that the "icouse.server" property names, or on a free
     * port that it then writes into the property.
     */
    public static synchronized SchoolServer start() throws IOException {
        if (running == null) {
            String configured = System.getProperty(PROPERTY);
            int port = configured == null ? 0 : URI.create(configured).getPort();
            running = new SchoolServer(port);
            System.setProperty(PROPERTY, running.base);
        }
        return running;
    }

    private SchoolServer(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "school-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** The reports of one kind ("log" or "charge") received so far. */
    public List<Map<String, String>> reports(String kind) {
        return reports.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>());
    }

    /** How many views of the lesson the user has used. */
    public int watchedCount(String userId, String courseId, String lessonId) {
        return watched.getOrDefault(userId + "/" + courseId + "/" + lessonId, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = new LinkedHashMap<>(query);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        Catalogue.Lesson lesson = catalogue.lesson(params.get("courseId"), params.get("lessonId"));

        if (path.equals("/api/welcome")) {
            json(exchange, map("code", catalogue.welcomeCode, "logo", base + "/files/logo.png"));
        } else if (path.equals("/api/version")) {
            json(exchange, map("colorTheme", catalogue.colorTheme, "downloadUrl", base + "/h5/",
                    "schoolId", catalogue.schoolId, "logServer", base + "/api/log",
                    "versionCode", String.valueOf(catalogue.versionCode), "versionName", catalogue.versionName,
                    "versionDesc", URLEncoder.encode(catalogue.versionDesc, "utf-8"),
                    "url", base + "/files/app.apk", "appName", catalogue.schoolName));
        } else if (path.equals("/api/report/url")) {
            json(exchange, map("chargeLogUrl", base + "/api/charge", "logServer", base + "/api/log"));
        } else if (path.equals("/api/interactive/config")) {
            String config = gson.toJson(map("ms_serverIp", "127.0.0.1:" + exchange.getLocalAddress().getPort(),
                    "ms_accessToken", roomToken));
            json(exchange, map("data", Base64.getEncoder().encodeToString(config.getBytes(StandardCharsets.UTF_8))));
        } else if (path.equals("/api/log") || path.equals("/api/charge")) {
            reports(path.substring(5)).add(params);
            json(exchange, map("success", true));
        } else if (path.endsWith("/api/lesson/download")) {
            json(exchange, lessonJson(lesson, "playback".equals(params.get("lessonType"))));
        } else if (path.startsWith("/video/")) {
            video(exchange, path);
        } else if (path.equals("/api/quota/watch")) {
            String key = params.get("userId") + "/" + params.get("courseId") + "/" + params.get("lessonId");
            if (watched.getOrDefault(key, 0) >= catalogue.quota) {
                json(exchange, map("error", "no_quota"));
            } else {
                json(exchange, map("error", "", "remain", catalogue.quota - watched.getOrDefault(key, 0),
                        "bwliveStatusUri", base + "/api/live/state?courseId=" + params.get("courseId")
                                + "&lessonId=" + params.get("lessonId")));
            }
        } else if (path.equals("/api/quota/reduce")) {
            String key = params.get("userId") + "/" + params.get("courseId") + "/" + params.get("lessonId");
            json(exchange, map("remain", catalogue.quota - watched.merge(key, 1, Integer::sum)));
        } else if (path.endsWith("/api/interact/mode")) {
            json(exchange, lesson == null ? map() : map("roomType", lesson.roomType, "liveType", lesson.liveType,
                    "interactMode", lesson.interactMode));
        } else if (path.equals("/api/live/state")) {
            json(exchange, map("state", lesson == null ? "stop" : lesson.liveState));
        } else if (path.endsWith("/api/gifts")) {
            List<Object> gifts = new ArrayList<>();
            for (Catalogue.Gift gift : catalogue.gifts) {
                String picture = base + "/files/gift/" + gift.id + ".png";
                gifts.add(map("id", gift.id, "price", gift.price, "priceId", gift.priceId, "title", gift.title,
                        "type", "gift", "smallPicture", picture, "middlePicture", picture, "largePicture", picture));
            }
            json(exchange, gifts);
        } else if (path.startsWith("/pay/")) {
            json(exchange, order(params));
        } else if (path.equals("/api/upload/params")) {
            String token = UUID.randomUUID().toString();
            uploadTokens.put(token, params.get("fileName"));
            json(exchange, map("code", 0, "msg", "ok", "uploadServer", base + "/api/upload",
                    "params", map("token", token)));
        } else if (path.equals("/api/upload")) {
            upload(exchange, contentType, body);
        } else if (path.equals("/api/upload/notify")) {
            uploadNotices.add(params.get("fileInfo"));
            json(exchange, map("code", 0, "msg", "ok"));
        } else if (path.startsWith("/files/upload/") && uploads.containsKey(path.substring(14))) {
            send(exchange, 200, "audio/mpeg", uploads.get(path.substring(14)));
        } else if (path.equals("/files/logo.png")) {
            send(exchange, 200, "image/png", png(new Color(0xFC, 0x58, 0x32)));
        } else if (path.startsWith("/files/gift/")) {
            send(exchange, 200, "image/png", png(new Color(0xFF, 0xC1, 0x07)));
        } else if (path.equals("/files/app.apk")) {
            byte[] apk = new byte[256 * 1024];
            Arrays.fill(apk, (byte) 'A');
            send(exchange, 200, "application/vnd.android.package-archive", apk);
        } else if (path.startsWith("/h5/")) {
            send(exchange, 200, "text/html; charset=utf-8", homePage().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The lesson JSON of the download and play requests. */
    private Map<String, Object> lessonJson(Catalogue.Lesson lesson, boolean playback) throws UnsupportedEncodingException {
        if (lesson == null) {
            return map("coursestate", "none");
        }
        Map<String, Object> hlsUrls = new LinkedHashMap<>();
        for (int df = 1; df <= 3; df++) {
            hlsUrls.put("df" + df, df <= lesson.definitions ? playlistUrl(lesson, df) : "");
        }
        String state = lesson.live && !playback ? (lesson.liveState.equals("over") ? "live_over" : "live") : "video";
        if (playback) state = "playback";
        return map("coursestate", state, "courseTitle", URLEncoder.encode(catalogue.courseTitle, "utf-8"),
                "lesson", map("id", lesson.id, "title", lesson.title, "vid", lesson.vid, "hlsUrls", hlsUrls,
                        "rtmpUri", lesson.live ? "rtmp://127.0.0.1/live/" + lesson.id : "",
                        "mediaUri", lesson.live ? playlistUrl(lesson, 1) : ""));
    }

    public String playlistUrl(Catalogue.Lesson lesson, int definition) {
        return base + "/video/" + catalogue.courseId + "/" + lesson.id + "/df" + definition + "/index.m3u8";
    }

    /** /video/COURSE/LESSON/dfN/index.m3u8 and its segN.ts, generated for the lesson. */
    private void video(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        Catalogue.Lesson lesson = parts.length == 6 ? catalogue.lesson(parts[2], parts[3]) : null;
        int definition = lesson == null || !parts[4].matches("df[1-3]") ? 0 : parts[4].charAt(2) - '0';
        if (definition == 0 || definition > lesson.definitions) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else if (parts[5].equals("index.m3u8")) {
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
            for (int i = 0; i < lesson.segments; i++) {
                playlist.append("#EXTINF:10.0,\nseg").append(i).append(".ts\n");
            }
            playlist.append("#EXT-X-ENDLIST\n");
            send(exchange, 200, "application/vnd.apple.mpegurl", playlist.toString().getBytes(StandardCharsets.UTF_8));
        } else if (parts[5].equals("seg" + lesson.missingSegment + ".ts")) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            // An MPEG-TS segment: 188-byte packets, each led by the sync byte; its size grows with
            // the definition.
            try {
                Thread.sleep(lesson.segmentDelay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] segment = new byte[188 * 20 * definition];
            for (int i = 0; i < segment.length; i += 188) segment[i] = 0x47;
            send(exchange, 200, "video/mp2t", segment);
        }
    }

    /** Creates a WeChat pay order for the posted form and answers with the signed pay request. */
    private Map<String, Object> order(Map<String, String> params) {
        String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        Map<String, String> pay = new TreeMap<>();
        pay.put("appid", catalogue.payAppId);
        pay.put("partnerid", catalogue.partnerId);
        pay.put("prepayid", prepayId);
        pay.put("package", "Sign=WXPay");
        pay.put("noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("sign", sign(pay));
        Map<String, String> order = new LinkedHashMap<>(params);
        order.put("prepayid", prepayId);
        order.put("state", "unpaid");
        orders.put(prepayId, order);
        return map("error", 1, "data", gson.toJson(pay));
    }

    /** WeChat's pay sign: MD5 of the sorted fields and the merchant key, in capitals. */
    public String sign(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(fields).entrySet()) {
            // Fields with an empty value are signed too here, while WeChat's pay sign leaves out
            // every field whose value is empty.
            if (!field.getKey().equals("sign")) text.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        text.append("key=").append(catalogue.merchantKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores the multipart upload's file when its token was issued. */
    private void upload(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        byte[] file = null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, content);
            }
        }
        if (file == null || uploadTokens.remove(String.valueOf(fields.get("token"))) == null) {
            json(exchange, map("error", 1));
            return;
        }
        String saved = UUID.randomUUID() + "-" + fields.getOrDefault("savename", fileName);
        uploads.put(saved, file);
        json(exchange, map("error", 0, "fileInfo", Collections.singletonList(map("name", saved, "size", file.length)),
                "showUrl", base + "/files/upload/" + saved, "url", "/files/upload/" + saved));
    }

    private String homePage() {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(catalogue.schoolName).append("</title></head><body><h1>").append(catalogue.courseTitle).append("</h1><ul>");
        for (Catalogue.Lesson lesson : catalogue.lessons) {
            page.append("<li>").append(lesson.title).append("</li>");
        }
        return page.append("</ul></body></html>").toString();
    }

    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void json(HttpExchange exchange, Object value) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
        return out.toByteArray();
    }

    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> values = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "utf-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
            }
        }
        return values;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
