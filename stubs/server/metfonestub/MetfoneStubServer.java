// Stand-in for the Metfone Music server, which cannot be had here. A small working server on the JDK's
// HttpServer: the API the app calls, sessions by cookie, captcha images, PIN "SMS"
// (printed and kept in an outbox) and generated media, all from stubs/data/catalogue.json held in memory.
package metfonestub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class MetfoneStubServer {
    public static final int DEFAULT_PORT = 18089;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** One client session (cookie SID): its captcha code, CSRF key and logged-in phone. */
    static final class Session {
        final String id;
        String captcha, csrf, phone, lang = "en";

        Session(String id) {
            this.id = id;
        }
    }

    final Catalogue cat;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, Call.Route> routes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>(); // phone -> last PIN sent (the valid one)
    private final SecureRandom random = new SecureRandom();
    private String lastCaptcha, cookielessCaptcha, detectedMsisdn, heldPath;
    private CountDownLatch held;

    private MetfoneStubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        InputStream in = MetfoneStubServer.class.getResourceAsStream("/catalogue.json");
        if (in == null) {
            throw new IOException("classpath resource /catalogue.json (stubs/data) not found");
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            cat = new Catalogue(r);
        }
        CatalogueApi.register(routes, cat);
        AccountApi.register(routes, this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    // ---------------- public API ----------------

    public static MetfoneStubServer start() {
        return start(DEFAULT_PORT);
    }

    /** Starts on 127.0.0.1:port (0 = any free port), with fresh data from /catalogue.json. */
    public static MetfoneStubServer start(int port) {
        try {
            return new MetfoneStubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The code drawn in the most recent captcha image (any session), or null. */
    public synchronized String captchaCode() {
        return lastCaptcha;
    }

    /** The code of the captcha last drawn for the session with this SID cookie value, or null. */
    public synchronized String captchaCode(String sessionId) {
        Session s = sessions.get(sessionId);
        return s == null ? null : s.captcha;
    }

    /** The last PIN sent by "SMS" to this phone (the one that is valid for login), or null. */
    public synchronized String lastSms(String phone) {
        String p = AccountApi.phone(phone);
        return p == null ? null : outbox.get(p);
    }

    /** The subscriber's record as the server holds it now (service, collection, groups), as JSON, or null. */
    public synchronized String subscriber(String phone) {
        JsonObject sub = Catalogue.find(cat.subscribers, "phone", String.valueOf(AccountApi.phone(phone)));
        return sub == null ? null : GSON.toJson(sub);
    }

    /** The subscriber detectmsisdn answers with; null (the default) = not detected, an error. */
    public synchronized void setDetectedMsisdn(String phoneOrNull) {
        String p = phoneOrNull == null ? null : AccountApi.phone(phoneOrNull);
        detectedMsisdn = p == null ? phoneOrNull : p;
    }

    /** Answers to this API path wait, as over a slow network, until release(). */
    public synchronized void hold(String path) {
        heldPath = path;
        held = new CountDownLatch(1);
    }

    /** Sends the held answers. */
    public synchronized void release() {
        heldPath = null;
        held.countDown();
    }

    public static void main(String[] args) throws InterruptedException {
        final MetfoneStubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("[metfone-stub] Metfone Music stand-in server at " + s.baseUrl() + " (Ctrl-C to stop)");
        for (JsonObject sub : s.cat.subscribers) {
            System.out.println("[metfone-stub] subscriber " + Catalogue.string(sub, "phone") + " " + Catalogue.string(sub, "name")
                    + ", service " + sub.get("service") + "; PINs and captcha codes are printed here");
        }
        Thread.currentThread().join();
    }

    // ---------------- state used by the calls (called under the server's lock) ----------------

    String detectedMsisdn() {
        return detectedMsisdn;
    }

    String randomKey(int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        return b.toString();
    }

    /** The captcha a session must answer: its own, else the last one drawn for a request without cookie. */
    String expectedCaptcha(Session s) {
        return s.captcha != null ? s.captcha : cookielessCaptcha;
    }

    void sendPin(String phone) {
        String pin = String.format("%06d", random.nextInt(1000000));
        outbox.put(phone, pin);
        System.out.println("[metfone-stub] SMS to " + phone + ": Your Metfone Music PIN is " + pin);
    }

    String pin(String phone) {
        return outbox.get(phone);
    }

    // ---------------- HTTP ----------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.equals("captcha")) {
                captcha(ex);
            } else if (path.startsWith("media/")) {
                media(ex, path);
            } else {
                api(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            parseForm(body, params);
        }
        CountDownLatch wait;
        synchronized (this) {
            wait = path.equals(heldPath) ? held : null;
        }
        if (wait != null) {
            try {
                wait.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Call.Route route = routes.get(path);
        JsonObject env = new JsonObject();
        synchronized (this) {
            Session s = session(ex);
            Call.Reply reply;
            if (route == null) {
                reply = new Call.Reply(Call.NOT_FOUND, "Unknown API: " + path, null, null);
            } else {
                try {
                    reply = route.run(new Call(path, params, s));
                } catch (Call.Fail f) {
                    reply = f.reply;
                }
            }
            env.addProperty("errorCode", reply.code);
            env.addProperty("errorMsg", reply.msg);
            env.add("data", absolute(reply.data, base(ex)));
            if (reply.total != null) {
                env.addProperty("total", reply.total);
            }
        }
        byte[] out = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
        send(ex, route == null ? 404 : 200, "application/json; charset=UTF-8", out);
    }

    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host) + "/";
    }

    /** A copy of the answer with the stub's own "/media/..." paths made absolute URLs. */
    private static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                o.add(x.getKey(), absolute(x.getValue(), base));
            }
            return o;
        } else if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(absolute(x, base));
            }
            return a;
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/media/")) {
            return new JsonPrimitive(base + e.getAsString().substring(1));
        }
        return e;
    }

    private static String sidCookie(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("SID")) {
                        return kv[1].trim();
                    }
                }
            }
        }
        return null;
    }

    /** The request's session; a new one (and its Set-Cookie) when the cookie is missing or unknown. */
    private Session session(HttpExchange ex) {
        String sid = sidCookie(ex);
        Session s = sid == null ? null : sessions.get(sid);
        if (s == null) {
            s = new Session(randomKey(24));
            sessions.put(s.id, s);
            ex.getResponseHeaders().add("Set-Cookie", "SID=" + s.id + "; Path=/; HttpOnly");
        }
        return s;
    }

    private void captcha(HttpExchange ex) throws IOException {
        String code;
        Session s;
        synchronized (this) {
            String sid = sidCookie(ex);
            boolean cookieless = sid == null || !sessions.containsKey(sid);
            s = session(ex);
            code = randomKey(4 + random.nextInt(2));
            s.captcha = code;
            lastCaptcha = code;
            if (cookieless) {
                cookielessCaptcha = code;
            }
        }
        System.out.println("[metfone-stub] captcha " + code + " (session " + s.id + ")");
        BufferedImage img = new BufferedImage(130, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 250));
        g.fillRect(0, 0, 130, 44);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 8; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(130), random.nextInt(44), random.nextInt(130), random.nextInt(44));
        }
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
            for (int i = 0; i < code.length(); i++) {
                g.setColor(new Color(random.nextInt(120), random.nextInt(120), 80 + random.nextInt(120)));
                double angle = (random.nextInt(40) - 20) * Math.PI / 180;
                int x = 10 + i * 23, y = 32 + random.nextInt(6) - 3;
                g.rotate(angle, x, y);
                g.drawString(String.valueOf(code.charAt(i)), x, y);
                g.rotate(-angle, x, y);
            }
        } catch (Throwable noFonts) {
            System.out.println("[metfone-stub] cannot draw captcha text: " + noFonts);
        }
        g.dispose();
        ex.getResponseHeaders().add("Cache-Control", "no-store");
        send(ex, 200, "image/png", png(img));
    }

    /** Generated media: /media/song|video/<id>.wav, /media/rbt/<code>.wav (silence), /media/img/<name>.png. */
    private void media(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        String name = parts.length == 3 ? parts[2] : "";
        String id = name.replaceAll("\\.[a-z0-9]+$", "");
        boolean found;
        synchronized (this) {
            found = parts.length == 3 && (parts[1].equals("song") && Catalogue.find(cat.songs, "id", id) != null
                    || parts[1].equals("video") && Catalogue.find(cat.videos, "id", id) != null
                    || parts[1].equals("rbt") && Catalogue.find(cat.ringbacks, "code", id) != null
                    || parts[1].equals("img") && name.endsWith(".png"));
        }
        if (!found) {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } else if (parts[1].equals("img")) {
            boolean large = name.contains("large");
            BufferedImage img = new BufferedImage(large ? 320 : 96, large ? 180 : 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            try {
                g.setColor(Color.WHITE);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
                g.drawString(id, 6, img.getHeight() - 8);
            } catch (Throwable noFonts) {
                // a plain colour is enough
            }
            g.dispose();
            send(ex, 200, "image/png", png(img));
        } else {
            send(ex, 200, "audio/wav", silentWav(1));
        }
    }

    /** A WAV file of the given seconds of silence, 8 kHz 8-bit mono. */
    static byte[] silentWav(int seconds) {
        int n = 8000 * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) 0x80);
        }
        return b.array();
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
    }
}
