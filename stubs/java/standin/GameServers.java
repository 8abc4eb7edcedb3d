/*
 * Stands in for the game's servers: one small HTTP server on this machine (127.0.0.1, a free port)
 * holding the shop servlet, the event log, a game request endpoint, the dynamic-link shortener and
 * notification images. Runs and tests fill the shop catalogue and read back what the servers received.
 */
package standin;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;

public final class GameServers {
    private static final String TAG = "GameServers";

    public static final String SHOP_PATH = "/shop/BswShopServlet";
    public static final String EVENT_LOG_PATH = "/eventlog";
    public static final String REQUEST_PATH = "/request";
    public static final String ERROR_PATH = "/error";
    public static final String SHORTENER_PATH = "/v1/shortLinks";
    public static final String IMAGE_PATH = "/image/";

    private static HttpServer server;
    private static String baseUrl;

    // Shared with the server's threads; every access holds the class lock.
    private static final Map<Integer, List<JSONObject>> shopItems = new LinkedHashMap<>();
    private static final Map<Integer, Object[]> limitedSales = new LinkedHashMap<>();
    private static final Map<String, Integer> shopIds = new LinkedHashMap<>();
    private static final List<String> shopCalls = new ArrayList<>();
    private static final List<JSONObject> loggedEvents = new ArrayList<>();
    private static final List<String> longLinks = new ArrayList<>();
    private static final List<String[]> received = new ArrayList<>();

    private GameServers() {
    }

    /** Starts the server once (per class loader) and returns its base url, http://127.0.0.1:PORT. */
    public static synchronized String start() {
        if (server != null) {
            return baseUrl;
        }
        try {
            final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext(SHOP_PATH, new Endpoint() {
                @Override
                void answer(HttpExchange ex, String body) throws Exception {
                    shop(ex, body);
                }
            });
            s.createContext(EVENT_LOG_PATH, new Endpoint() {
                @Override
                void answer(HttpExchange ex, String body) throws Exception {
                    eventLog(ex, body);
                }
            });
            s.createContext(REQUEST_PATH, new Endpoint() {
                @Override
                void answer(HttpExchange ex, String body) throws Exception {
                    JSONObject out = new JSONObject();
                    out.put("received", parseAny(body));
                    sendJson(ex, 200, out);
                }
            });
            s.createContext(ERROR_PATH, new Endpoint() {
                @Override
                void answer(HttpExchange ex, String body) throws Exception {
                    sendJson(ex, 500, new JSONObject().put("status", "error"));
                }
            });
            s.createContext(SHORTENER_PATH, new Endpoint() {
                @Override
                void answer(HttpExchange ex, String body) throws Exception {
                    shorten(ex, body);
                }
            });
            s.createContext(IMAGE_PATH, new Endpoint() {
                @Override
                void answer(HttpExchange ex, String body) throws Exception {
                    image(ex);
                }
            });
            // Daemon threads, so the server never keeps the JVM alive; the dispatcher thread takes
            // its daemon flag from the thread that calls start().
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, TAG + "-worker");
                    t.setDaemon(true);
                    return t;
                }
            });
            s.setExecutor(pool);
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    s.start();
                }
            }, TAG + "-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            baseUrl = "http://127.0.0.1:" + s.getAddress().getPort();
            Log.i(TAG, "listening at " + baseUrl);
            return baseUrl;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("game servers could not start", e);
        }
    }

    public static String shopUrl() {
        return start() + SHOP_PATH;
    }

    public static String eventLogUrl() {
        return start() + EVENT_LOG_PATH;
    }

    public static String requestUrl() {
        return start() + REQUEST_PATH;
    }

    public static String errorUrl() {
        return start() + ERROR_PATH;
    }

    public static String shortenerUrl() {
        return start() + SHORTENER_PATH;
    }

    public static String imageUrl(String name) {
        return start() + IMAGE_PATH + name + ".png";
    }

    // ---- the shop catalogue ----

    /** Adds an item to a shop config; getShopDetail for that config answers its items in order. */
    public static synchronized void addShopItem(int configId, String skuId, int cardId, String itemType,
                                                boolean consumable, String price, int quantity) {
        try {
            JSONObject item = new JSONObject();
            item.put("skuId", skuId);
            item.put("cardId", cardId);
            item.put("itemType", itemType);
            item.put("consumable", consumable);
            item.put("itemPrice", price);
            item.put("quantity", quantity);
            item.put("imageUrl", imageUrl(skuId));
            List<JSONObject> list = shopItems.get(configId);
            if (list == null) {
                list = new ArrayList<>();
                shopItems.put(configId, list);
            }
            list.add(item);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Makes a config a limited sale: its answer carries isLimited 1, hours and level. */
    public static synchronized void setLimitedSale(int configId, int hours, String level) {
        limitedSales.put(configId, new Object[]{hours, level});
    }

    /** The id g_shop_ids gives for a config name. */
    public static synchronized void setShopId(String configName, int id) {
        shopIds.put(configName, id);
    }

    // ---- what the servers received ----

    /** Shop calls in order: "getShopDetail:<configId>" or the bare callName (e.g. "g_shop_ids"). */
    public static synchronized List<String> shopCalls() {
        return new ArrayList<>(shopCalls);
    }

    /** Events whose msd matched the SHA-1 of their json, parsed, in order. */
    public static synchronized List<JSONObject> loggedEvents() {
        return new ArrayList<>(loggedEvents);
    }

    /** The long links the shortener was asked to shorten, in order. */
    public static synchronized List<String> longLinks() {
        return new ArrayList<>(longLinks);
    }

    /** The (decompressed) bodies received at a url of this server (query ignored), in order; "" for a GET. */
    public static synchronized List<String> requestBodies(String url) {
        String path = URI.create(url).getPath();
        List<String> out = new ArrayList<>();
        for (String[] r : received) {
            if (r[0].equals(path)) {
                out.add(r[1]);
            }
        }
        return out;
    }

    /** Clears the catalogue and everything received; the server keeps running. */
    public static synchronized void reset() {
        shopItems.clear();
        limitedSales.clear();
        shopIds.clear();
        shopCalls.clear();
        loggedEvents.clear();
        longLinks.clear();
        received.clear();
    }

    // ---- endpoints ----

    private static void shop(HttpExchange ex, String body) throws Exception {
        JSONObject req = new JSONObject(body);
        String callName = req.optString("callName");
        JSONObject params = req.optJSONObject("extra_params");
        JSONObject out = new JSONObject();
        synchronized (GameServers.class) {
            if ("getShopDetail".equals(callName) && params != null && params.has("configId")) {
                int configId = params.getInt("configId");
                shopCalls.add(callName + ":" + configId);
                List<JSONObject> items = shopItems.get(configId);
                Object[] sale = limitedSales.get(configId);
                if (items == null && sale == null) {
                    out.put("errorCode", 1);
                    out.put("message", "unknown config " + configId);
                } else {
                    JSONObject extra = new JSONObject();
                    JSONArray list = new JSONArray();
                    if (items != null) {
                        for (JSONObject item : items) {
                            list.put(new JSONObject(item.toString()));
                        }
                    }
                    extra.put("shopDetail", list);
                    if (sale != null) {
                        extra.put("isLimited", 1);
                        extra.put("hours", sale[0]);
                        extra.put("level", sale[1]);
                    }
                    out.put("errorCode", 0);
                    out.put("extra_params", extra);
                }
            } else if ("g_shop_ids".equals(callName)) {
                shopCalls.add(callName);
                JSONObject ids = new JSONObject();
                for (Map.Entry<String, Integer> e : shopIds.entrySet()) {
                    ids.put(e.getKey(), e.getValue());
                }
                out.put("errorCode", 0);
                out.put("extra_params", new JSONObject().put("ids", ids));
            } else {
                shopCalls.add(callName);
                out.put("errorCode", 2);
                out.put("message", "unknown call " + callName);
            }
        }
        Log.i(TAG, "shop " + callName + " (" + req.optString("appName") + ") -> " + out);
        sendJson(ex, 200, out);
    }

    private static void eventLog(HttpExchange ex, String body) throws Exception {
        JSONObject req = new JSONObject(body);
        String json = req.optString("json", null);
        String msd = req.optString("msd", null);
        if (json == null || msd == null) {
            sendJson(ex, 400, new JSONObject().put("status", "missing json or msd"));
            return;
        }
        String expected = sha1Hex(json);
        if (!expected.equals(msd)) {
            Log.i(TAG, "event rejected, msd " + msd + " is not the SHA-1 " + expected + " of " + json);
            sendJson(ex, 400, new JSONObject().put("status", "checksum mismatch"));
            return;
        }
        JSONObject event = new JSONObject(json);
        synchronized (GameServers.class) {
            loggedEvents.add(event);
        }
        Log.i(TAG, "event logged " + event);
        sendJson(ex, 200, new JSONObject().put("status", "ok"));
    }

    private static void shorten(HttpExchange ex, String body) throws Exception {
        JSONObject req = new JSONObject(body);
        String longLink = req.optString("longDynamicLink", null);
        String host = longLink == null ? null : URI.create(longLink).getHost();
        if (host == null) {
            sendJson(ex, 400, new JSONObject().put("error", "longDynamicLink missing or without a host"));
            return;
        }
        synchronized (GameServers.class) {
            longLinks.add(longLink);
        }
        // The short link is the long link's host plus the first 10 hex digits of the long link's
        // SHA-1, so the same long link always gets the same short link. Any suffix option in the
        // request is ignored, and the answer carries only shortLink, with no previewLink. The
        // public shortLinks service picks the suffix itself and answers a previewLink beside the
        // shortLink.
        String shortLink = "https://" + host + "/" + sha1Hex(longLink).substring(0, 10);
        Log.i(TAG, "shortened " + longLink + " -> " + shortLink);
        sendJson(ex, 200, new JSONObject().put("shortLink", shortLink));
    }

    private static void image(HttpExchange ex) throws Exception {
        String name = ex.getRequestURI().getPath().substring(IMAGE_PATH.length());
        if (!"GET".equals(ex.getRequestMethod()) || !name.endsWith(".png") || name.length() == 4) {
            sendJson(ex, 404, new JSONObject().put("status", "no such image"));
            return;
        }
        byte[] rgb = MessageDigest.getInstance("SHA-1").digest(name.getBytes(StandardCharsets.UTF_8));
        byte[] png = solidPng(64, 64, rgb[0], rgb[1], rgb[2]);
        Log.i(TAG, "image " + name + String.format(" #%02x%02x%02x", rgb[0], rgb[1], rgb[2]));
        // image/x-png (an alias of image/png): the host JVM has a content handler for image/png that
        // makes URL.getContent() return an AWT image instead of the InputStream Android gives, which
        // Helper.loadBitmapFromUri reads.
        ex.getResponseHeaders().set("Content-Type", "image/x-png");
        ex.sendResponseHeaders(200, png.length);
        OutputStream os = ex.getResponseBody();
        os.write(png);
        os.close();
    }

    // ---- helpers ----

    /** Records the request, reads its (gzip) body and hands it to answer; failures answer 400/500. */
    private abstract static class Endpoint implements HttpHandler {
        abstract void answer(HttpExchange ex, String body) throws Exception;

        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String body;
                try {
                    body = readBody(ex);
                } catch (IOException e) {
                    sendJson(ex, 400, new JSONObject().put("status", "unreadable body: " + e));
                    return;
                }
                String path = ex.getRequestURI().getPath();
                synchronized (GameServers.class) {
                    received.add(new String[]{path, body});
                }
                Log.i(TAG, ex.getRequestMethod() + " " + path + " " + body);
                try {
                    answer(ex, body);
                } catch (JSONException e) {
                    sendJson(ex, 400, new JSONObject().put("status", "bad json: " + e.getMessage()));
                }
            } catch (Exception e) {
                Log.e(TAG, "failed on " + ex.getRequestURI(), e);
                try {
                    sendJson(ex, 500, new JSONObject().put("status", "server error"));
                } catch (Exception ignored) {
                    // headers may already be sent
                }
            } finally {
                ex.close();
            }
        }
    }

    // RequestData writes its body with String.getBytes(), the platform default charset (UTF-8 on
    // Android and here), and LoggerClass hashes with it too; reading with the same keeps them in step.
    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            raw.write(buf, 0, n);
        }
        byte[] bytes = raw.toByteArray();
        String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
        if (bytes.length > 0 && encoding != null && encoding.trim().equalsIgnoreCase("gzip")) {
            GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(bytes));
            raw.reset();
            for (int n; (n = gz.read(buf)) > 0; ) {
                raw.write(buf, 0, n);
            }
            bytes = raw.toByteArray();
        }
        return new String(bytes, Charset.defaultCharset());
    }

    private static Object parseAny(String body) throws JSONException {
        String t = body.trim();
        if (t.startsWith("{")) {
            return new JSONObject(t);
        }
        if (t.startsWith("[")) {
            return new JSONArray(t);
        }
        return t.isEmpty() ? JSONObject.NULL : body;
    }

    // No cache validators or expiry; "no-cache" makes Volley keep no entry, so every shop call asks again.
    private static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /** Lower-case hex SHA-1 of the text's default-charset bytes, as LoggerClass computes msd. */
    private static String sha1Hex(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.defaultCharset()));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** A w x h PNG of one colour, built in memory (8-bit RGB, no filter). */
    private static byte[] solidPng(int w, int h, byte r, byte g, byte b) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(pixels);
        for (int y = 0; y < h; y++) {
            z.write(0);
            for (int x = 0; x < w; x++) {
                z.write(r);
                z.write(g);
                z.write(b);
            }
        }
        z.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(header);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
