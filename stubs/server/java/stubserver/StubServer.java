/*
 * Replacement server standing in for the app's remote services: the sport-data and MPX sync/device
 * API, the classified search (news and broadcast info), weather, stage KML files, images, the
 * breaking-news subscriber API and the video service. The app reaches it as an HTTP proxy (JVM
 * properties http(s).proxyHost/Port); https hosts are tunnelled by CONNECT and answered over TLS
 * with the certificate for api.example in stub-keystore.p12. Replies are computed from data/*.json.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {

    private static final String KEYSTORE = "stubs/server/stub-keystore.p12";
    private static final String DATA = "stubs/server/data";
    private static final String PASSWORD = "stubpass";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern KML = Pattern.compile("/public/cycling/tv2/assets/id(\\d+)_(\\d+)_stage\\.kml");
    private static final Pattern PAGE = Pattern.compile("/pages/(liveblog|description)-(\\d+)\\.html");

    private final ServerSocket server;
    private final SSLContext tls;
    private final JsonObject seasonData, service, news;
    private final Map<Integer, String> subscribers = new ConcurrentHashMap<>();
    private final AtomicInteger lastSubscriber = new AtomicInteger();
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JsonObject>> alerts = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private StubServer(int port) throws IOException, GeneralSecurityException {
        seasonData = read("season.json");
        service = read("service.json");
        news = read("news.json");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = new ServerSocket(port);
    }

    /** Starts a server on the port (0 picks a free one), answering on its own threads. */
    public static StubServer start(int port) throws IOException {
        final StubServer s;
        try {
            s = new StubServer(port);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        Thread t = new Thread(s::accept, "stub-server");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Routes this JVM's http and https traffic (localhost excepted) through the server and trusts
     * its certificate. Call it before the first https connection of the JVM.
     */
    public static void useAsProxy(StubServer s) {
        String port = String.valueOf(s.port());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        System.setProperty("javax.net.ssl.trustStore", file(KEYSTORE).getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore());
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored breaking-news subscribers: id to the JSON body they were posted with. */
    public Map<Integer, String> subscribers() {
        return new TreeMap<>(subscribers);
    }

    /** The MPX devices registered by initDeviceApp: device id to device token ("" when none). */
    public Map<String, String> devices() {
        return new TreeMap<>(devices);
    }

    /** The alerts set for a device, as JSON objects with the PushNotificationSubscription keys. */
    public List<String> alerts(String deviceId) {
        List<String> list = new ArrayList<>();
        for (JsonObject a : alerts.getOrDefault(deviceId, Collections.<String, JsonObject>emptyMap()).values()) list.add(a.toString());
        return list;
    }

    /** Every request answered so far, as "METHOD url -> status". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server listening on 127.0.0.1:" + s.port());
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---- HTTP and the proxy tunnel

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket c = server.accept();
                Thread t = new Thread(() -> serve(c), "stub-server-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            }
        }
    }

    private void serve(Socket c) {
        try (Socket socket = c) {
            socket.setSoTimeout(30000);
            InputStream in = socket.getInputStream();
            String line = readLine(in);
            if (line == null) return;
            Map<String, String> headers = readHeaders(in);
            if (line.startsWith("CONNECT ")) {
                String host = line.split(" ")[1];
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                socket.getOutputStream().flush();
                try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, host.split(":")[0], socket.getPort(), true)) {
                    ssl.setUseClientMode(false);
                    String inner = readLine(ssl.getInputStream());
                    if (inner != null) handle(inner, readHeaders(ssl.getInputStream()), ssl.getInputStream(), ssl.getOutputStream(), "https");
                }
            } else {
                handle(line, headers, in, socket.getOutputStream(), "http");
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private void handle(String line, Map<String, String> headers, InputStream in, OutputStream out, String scheme) throws IOException {
        String[] parts = line.split(" ");
        Request r = Request.parse(parts[0], parts.length > 1 ? parts[1] : "/", headers.get("host"), scheme);
        // Request bodies are read only by Content-Length, so a body sent with Transfer-Encoding:
        // chunked arrives here as an empty array and its bytes stay unread, whereas an HTTP/1.1
        // server must be able to parse chunked request bodies.
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length").trim()) : 0;
        r.body = new byte[length];
        for (int n = 0; n < length; ) {
            int k = in.read(r.body, n, length - n);
            if (k < 0) throw new IOException("Body cut short");
            n += k;
        }
        Response res;
        try {
            res = dispatch(r);
        } catch (RuntimeException e) {
            res = Response.text(500, "text/plain", "Stub server error: " + e);
        }
        requests.add(r.method + " " + r.url() + " -> " + res.status);
        String reason = res.status == 200 ? "OK" : res.status == 201 ? "Created" : res.status == 204 ? "No Content"
                : res.status == 400 ? "Bad Request" : res.status == 404 ? "Not Found" : "Internal Server Error";
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(res.status).append(' ').append(reason)
                .append("\r\nContent-Type: ").append(res.type).append("\r\nContent-Length: ").append(res.body.length)
                .append("\r\nConnection: close\r\n");
        if (res.location != null) head.append("Location: ").append(res.location).append("\r\n");
        // Every reply closes the connection, and a CONNECT tunnel carries only its first request,
        // so any further request on the same socket goes unanswered. A persistent HTTP/1.1
        // connection would serve further requests.
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(res.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        return c == -1 && b.size() == 0 ? null : b.toString("ISO-8859-1");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            // A header name that appears more than once keeps only its last value here, since each
            // put overwrites the one before.
            if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
        }
        return headers;
    }

    // ---- dispatch

    private Response dispatch(Request r) {
        String host = r.host, path = r.path;
        if (path.startsWith("/mpxmob/async")) return mpx(r);
        if (host.equals("api.stormgeo.com") && path.startsWith("/api/v1/short-term-forecast/")) return weather(path);
        if (host.equals("push.example") && path.startsWith("/api/subscribers")) return subscribers(r);
        if (host.equals("images.example") && path.startsWith("/resize/") && r.q("url") != null) {
            Response image = dispatch(Request.parse("GET", r.q("url"), null, "http"));
            return image.type.startsWith("image/") ? image : Response.notFound();
        }
        Matcher m = KML.matcher(path);
        if (host.equals("assets.example") && m.matches()) {
            String kml = season().kml(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
            return kml == null ? Response.notFound() : Response.text(200, "application/vnd.google-earth.kml+xml", kml);
        }
        m = PAGE.matcher(path);
        if (host.equals("broadcast-info.example") && m.matches()) {
            String page = season().page(m.group(1), Integer.parseInt(m.group(2)));
            return page == null ? Response.notFound() : Response.text(200, "text/html", page);
        }
        if (host.equals("news.example") && path.startsWith("/article/")) return article(r, path.substring("/article/".length()));
        if (host.equals("video.example")) return video(path);
        if (r.url().equals(service.getAsJsonObject("settings").get("tv2.commentary.url").getAsString())) {
            return Response.bytes(200, "audio/mpeg", new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64, 0, 0, 0, 0});
        }
        if (host.equals("static.example")) {
            for (JsonElement e : service.getAsJsonArray("images")) {
                JsonObject kind = e.getAsJsonObject();
                if (Pattern.compile(kind.get("pattern").getAsString()).matcher(path).find()) {
                    JsonArray size = kind.getAsJsonArray("size");
                    return Response.bytes(200, "image/png", png(size.get(0).getAsInt(), size.get(1).getAsInt(),
                            Integer.parseInt(kind.get("color").getAsString().substring(1), 16)));
                }
            }
        }
        return Response.notFound();
    }

    private Response mpx(Request r) {
        String method = String.valueOf(r.q("methodId"));
        switch (method) {
            case "getInfostradaSportData":
                JsonArray rows = season().query(r.q("queryId"), r.first());
                return rows == null ? Response.notFound() : Response.json(envelope("sportData", rows));
            case "searchAds":
                return Response.json(envelope("ads", searchAds(r)));
            case "syncApp":
                return Response.json(envelope("settings", service.getAsJsonObject("settings")));
            case "initDeviceApp":
            case "getDeviceAlerts":
            case "setDeviceAlert":
                return device(method, r);
            default:
                return Response.notFound();
        }
    }

    /** The MPX device calls; devices and their alerts are kept per clientToken.deviceID. */
    private Response device(String method, Request r) {
        String id = r.q("clientToken.deviceID");
        if (id == null || id.isEmpty()) return Response.text(400, "text/plain", "clientToken.deviceID missing");
        Map<String, JsonObject> list = alerts.computeIfAbsent(id, k -> Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>()));
        if (method.equals("initDeviceApp")) {
            String token = r.q("clientProfile.deviceToken");
            devices.put(id, token == null ? "" : token);
            JsonObject o = new JsonObject();
            o.addProperty("deviceID", id);
            o.addProperty("deviceToken", devices.get(id));
            return Response.json(envelope("device", o));
        }
        if (method.equals("getDeviceAlerts")) {
            JsonArray found = new JsonArray();
            synchronized (list) {
                for (JsonObject a : list.values()) {
                    String enabled = r.q("clientAlert.enabled"), type = r.q("clientAlert.alertType");
                    if ((isEmpty(enabled) || a.get("enabled").getAsString().equals(enabled))
                            && (isEmpty(type) || (a.has("alertType") && a.get("alertType").getAsString().equals(type)))) found.add(a);
                }
            }
            return Response.json(envelope("clientAlerts", found));
        }
        String alertId = r.q("clientAlert.alertId");
        if (isEmpty(alertId)) return Response.text(400, "text/plain", "clientAlert.alertId missing");
        JsonObject a = new JsonObject();
        a.addProperty("alertId", alertId);
        a.addProperty("enabled", Boolean.parseBoolean(r.q("clientAlert.enabled")));
        try {
            a.addProperty("alertType", Integer.parseInt(r.q("clientAlert.alertType")));
        } catch (RuntimeException ignored) {
            // no or no numeric type: the key is left out
        }
        for (String key : new String[]{"startDate", "endDate", "sound"}) {
            if (!isEmpty(r.q("clientAlert." + key))) a.addProperty(key, r.q("clientAlert." + key));
        }
        list.put(alertId, a);
        return Response.json(envelope("clientAlert", a));
    }

    /**
     * The classified search: news articles and broadcast-info entries filtered by categoryKey,
     * categories (any tag), queryString ("field:value" joined by " AND "), sorted descending by
     * sortField and paged by startFrom and count.
     */
    private JsonArray searchAds(Request r) {
        List<JsonObject> ads = season().broadcastAds();
        String category = news.get("category").getAsString();
        for (JsonElement e : news.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            int id = a.get("id").getAsInt();
            JsonObject f = new JsonObject();
            f.addProperty("id", id);
            f.addProperty(category + ".guid", a.get("guid").getAsString());
            f.addProperty(category + ".title", a.get("title").getAsString());
            f.addProperty(category + ".updated", Season.format(Season.at(a.get("updated").getAsString(), new Date(), TimeZone.getDefault()),
                    "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault()));
            f.addProperty(category + ".image", "http://static.example/news/" + id + ".png");
            f.addProperty(category + ".webUrl", "http://news.example/article/" + id);
            f.addProperty(category + ".video", a.get("video").getAsBoolean());
            f.addProperty(category + ".tags", a.get("tags").getAsString());
            f.addProperty(category + ".body", a.get("body").getAsString());
            JsonObject ad = new JsonObject();
            ad.addProperty("categoryKey", category);
            ad.add("fields", f);
            ads.add(ad);
        }
        String key = r.q("categoryKey"), tags = r.q("categories"), query = r.q("queryString"), sort = r.q("sortField");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ad : ads) {
            String adCategory = ad.get("categoryKey").getAsString();
            JsonObject f = ad.getAsJsonObject("fields");
            boolean match = isEmpty(key) || key.equals(adCategory);
            if (match && !isEmpty(tags)) {
                List<String> adTags = f.has(adCategory + ".tags")
                        ? Arrays.asList(f.get(adCategory + ".tags").getAsString().split("\\s+")) : Collections.<String>emptyList();
                match = false;
                for (String tag : tags.trim().split("\\s+")) match |= adTags.contains(tag);
            }
            for (String condition : isEmpty(query) ? new String[0] : query.split(" AND ")) {
                int colon = condition.indexOf(':');
                JsonElement v = colon < 0 ? null : f.get(condition.substring(0, colon).trim());
                match &= v != null && v.isJsonPrimitive() && v.getAsString().equals(condition.substring(colon + 1).trim());
            }
            if (match) found.add(ad);
        }
        if (!isEmpty(sort)) {
            Collections.sort(found, (a, b) -> compare(b.getAsJsonObject("fields").get(sort), a.getAsJsonObject("fields").get(sort)));
        }
        int from = Math.max(0, r.num("startFrom", 0)), count = r.num("count", Integer.MAX_VALUE);
        JsonArray page = new JsonArray();
        for (int i = from; i < found.size() && i - from < count; i++) page.add(found.get(i));
        return page;
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        JsonPrimitive pa = a.getAsJsonPrimitive(), pb = b.getAsJsonPrimitive();
        return pa.isNumber() && pb.isNumber() ? Double.compare(pa.getAsDouble(), pb.getAsDouble()) : pa.getAsString().compareTo(pb.getAsString());
    }

    private Response article(Request r, String id) {
        for (JsonElement e : news.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get("id").getAsString().equals(id)) continue;
            String title = Season.xml(a.get("title").getAsString());
            return Response.text(200, "text/html", "<html><head><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><img src=\"http://static.example/news/" + id + ".png\"/>" + a.get("body").getAsString() + "</body></html>");
        }
        return Response.notFound();
    }

    /** The forecast of the weather point nearest to /api/v1/short-term-forecast/{lat}/{lng}/. */
    private Response weather(String path) {
        String[] p = path.substring("/api/v1/short-term-forecast/".length()).split("/");
        double lat, lng;
        try {
            lat = Double.parseDouble(p[0]);
            lng = Double.parseDouble(p[1]);
        } catch (RuntimeException e) {
            return Response.notFound();
        }
        JsonObject best = null;
        double distance = Double.MAX_VALUE;
        for (JsonElement e : service.getAsJsonArray("weather")) {
            JsonObject w = e.getAsJsonObject();
            double dLat = w.get("lat").getAsDouble() - lat, dLng = (w.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLng * dLng < distance) {
                distance = dLat * dLat + dLng * dLng;
                best = w;
            }
        }
        JsonArray steps = new JsonArray();
        for (JsonElement step : best.getAsJsonArray("steps")) steps.add(weather(step.getAsJsonArray()));
        JsonObject day = new JsonObject();
        day.add("Day", weather(best.getAsJsonArray("day")));
        day.add("SixHourSteps", steps);
        JsonObject forecast = new JsonObject();
        forecast.add("Day", day);
        return Response.json(forecast);
    }

    private static JsonObject weather(JsonArray v) {
        JsonObject o = new JsonObject();
        o.addProperty("Temperature", v.get(0).getAsFloat());
        o.addProperty("WindSpeed", v.get(1).getAsFloat());
        o.addProperty("Symbol", v.get(2).getAsInt());
        return o;
    }

    /** POST /api/subscribers stores a subscriber (201 + Location); DELETE /api/subscribers/{id} removes it. */
    private Response subscribers(Request r) {
        String rest = r.path.substring("/api/subscribers".length());
        if (r.method.equals("POST") && (rest.isEmpty() || rest.equals("/"))) {
            String body = new String(r.body, StandardCharsets.UTF_8);
            try {
                if (!new JsonParser().parse(body).isJsonObject()) throw new IllegalStateException();
            } catch (RuntimeException e) {
                return Response.text(400, "text/plain", "JSON object expected");
            }
            int id = lastSubscriber.incrementAndGet();
            subscribers.put(id, body);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            Response res = Response.json(o);
            res.status = 201;
            res.location = r.scheme + "://" + r.host + r.path.replaceAll("/$", "") + "/" + id;
            return res;
        }
        if (r.method.equals("DELETE") && rest.matches("/\\d+")) {
            return subscribers.remove(Integer.parseInt(rest.substring(1))) == null ? Response.notFound() : Response.bytes(204, "text/plain", new byte[0]);
        }
        return Response.notFound();
    }

    /** GET /playback/{broadcastId} gives the playback JSON; its media URL answers a few bytes. */
    private Response video(String path) {
        Matcher m = Pattern.compile("/playback/(\\d+)|/media/broadcast(\\d+)\\.mp4").matcher(path);
        if (!m.matches() || !service.getAsJsonArray("broadcasts").contains(new JsonPrimitive(Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2))))) {
            return Response.notFound();
        }
        if (m.group(2) != null) return Response.bytes(200, "video/mp4", new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
        JsonObject location = new JsonObject();
        location.addProperty("uri", "http://video.example/media/broadcast" + m.group(1) + ".mp4");
        location.add("licenses", new JsonArray());
        JsonArray locations = new JsonArray();
        locations.add(location);
        JsonObject o = new JsonObject();
        o.addProperty("resumeFrom", "0");
        o.add("locations", locations);
        return Response.json(o);
    }

    // ---- helpers

    /** The season as of now, in whole seconds. */
    private Season season() {
        return new Season(seasonData, new Date(System.currentTimeMillis() / 1000 * 1000));
    }

    private static JsonObject envelope(String key, JsonElement value) {
        JsonObject response = new JsonObject();
        response.add(key, value);
        JsonObject o = new JsonObject();
        o.addProperty("valid", true);
        o.addProperty("statusCode", 200);
        o.add("response", response);
        return o;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                raw.writeTo(d);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private static JsonObject read(String name) throws IOException {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(file(DATA), name)), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    private static KeyStore keyStore() throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file(KEYSTORE))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        return ks;
    }

    /** A file of the project, looked up from the working directory upwards. */
    private static File file(String relative) {
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            if (new File(dir, relative).exists()) return new File(dir, relative);
        }
        throw new IllegalStateException(relative + " not found above " + System.getProperty("user.dir"));
    }

    /** A request: the target in absolute form (proxy) or origin form (inside a CONNECT tunnel). */
    static final class Request {
        String method, scheme, host, path, query;
        byte[] body = new byte[0];
        final Map<String, List<String>> params = new LinkedHashMap<>();

        static Request parse(String method, String target, String hostHeader, String scheme) {
            Request r = new Request();
            r.method = method;
            r.scheme = scheme;
            String host = hostHeader == null ? "" : hostHeader;
            int sep = target.indexOf("://");
            if (sep > 0 && !target.startsWith("/")) {
                r.scheme = target.substring(0, sep).toLowerCase();
                String rest = target.substring(sep + 3);
                int end = rest.length();
                for (char c : new char[]{'/', '?'}) end = rest.indexOf(c) >= 0 ? Math.min(end, rest.indexOf(c)) : end;
                host = rest.substring(0, end);
                target = end < rest.length() ? rest.substring(end) : "/";
            }
            r.host = host.replaceAll(":\\d+$", "").toLowerCase();
            int q = target.indexOf('?');
            r.path = (q < 0 ? target : target.substring(0, q)).replaceFirst("^/+", "/");
            r.query = q < 0 ? null : target.substring(q + 1);
            if (!r.path.startsWith("/")) r.path = "/" + r.path;
            for (String part : r.query == null ? new String[0] : r.query.split("&")) {
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                String name = decode(eq < 0 ? part : part.substring(0, eq)), value = eq < 0 ? "" : decode(part.substring(eq + 1));
                r.params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
            return r;
        }

        String url() {
            return scheme + "://" + host + path + (query == null ? "" : "?" + query);
        }

        String q(String name) {
            List<String> v = params.get(name);
            return v == null ? null : v.get(0);
        }

        int num(String name, int fallback) {
            try {
                return Integer.parseInt(q(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        Map<String, String> first() {
            Map<String, String> m = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : params.entrySet()) m.put(e.getKey(), e.getValue().get(0));
            return m;
        }

        /** Names come raw (where[n_phaseid]) or encoded (where%5Bn_sportid%5D); both decode the same. */
        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                return s;
            }
        }
    }

    static final class Response {
        int status;
        String type;
        byte[] body;
        String location;

        static Response bytes(int status, String type, byte[] body) {
            Response r = new Response();
            r.status = status;
            r.type = type;
            r.body = body;
            return r;
        }

        static Response text(int status, String type, String text) {
            return bytes(status, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Response json(JsonElement e) {
            return text(200, "application/json", GSON.toJson(e));
        }

        static Response notFound() {
            return text(404, "text/plain", "Not found");
        }
    }
}
