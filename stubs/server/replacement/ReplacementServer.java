/*
 * Replacement for the two servers that the app calls and that can't be had here: the config host
 * (POST /fandom.php?app=...) and the wiki host (/wikia.php by controller and method, and the
 * thumbnail images). It serves HTTPS on 127.0.0.1:443 from stubs/wiki.json and stubs/images; the
 * hosts file in stubs/ points both host names here, and the build's keystore holds its
 * certificate.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers every request from one in-memory JSON object that is read once at start, so edits a test
 * makes through data() show in every later reply until stop. Each request raises the count behind
 * requests() and is open for idle() until its exchange closes, so a test can wait for quiet. Only
 * five wiki controller methods are answered; any other controller and method gives a 404 with an
 * error message.
 */
public final class ReplacementServer {

    private static final String WIKI = "https://ben10.wikia.com";
    private static final int PAGE_SIZE = 5;
    private static ReplacementServer running;

    private final JSONObject data;
    private HttpsServer https;
    private int active;
    private int requests;

    private ReplacementServer(JSONObject data) {
        this.data = data;
    }

    /** Starts the replacement once for this JVM and returns it. */
    public static synchronized ReplacementServer start() throws Exception {
        if (running == null) {
            ReplacementServer server = new ReplacementServer(new JSONObject(
                    new String(Files.readAllBytes(Paths.get("stubs/wiki.json")), StandardCharsets.UTF_8)));
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.setExecutor(Executors.newCachedThreadPool());
            https.createContext("/", server::handle);
            https.start();
            server.https = https;
            running = server;
        }
        return running;
    }

    /** Stops the replacement; the next start serves the data file afresh. */
    public static synchronized void stop() {
        if (running != null) {
            running.https.stop(0);
            running = null;
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        // Robolectric puts Conscrypt first among the providers, and the JDK's own TLS fails then.
        SSLContext context = SSLContext.getInstance("TLS", "Conscrypt");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** The data that the replies come from; a test may change it. */
    public JSONObject data() {
        return data;
    }

    /** True when no request is open. */
    public synchronized boolean idle() {
        return active == 0;
    }

    /** How many requests have come in since the start. */
    public synchronized int requests() {
        return requests;
    }

    private synchronized void count(int change) {
        active += change;
        requests += Math.max(change, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        count(1);
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/images/")) {
                Path image = Paths.get("stubs", path);
                if (Files.isRegularFile(image)) {
                    reply(exchange, 200, "image/png", Files.readAllBytes(image));
                } else {
                    error(exchange, 404, "no such image");
                }
            } else if (path.equals("/fandom.php")) {
                if ("POST".equals(exchange.getRequestMethod())) {
                    json(exchange, config(query.get("app")));
                } else {
                    error(exchange, 405, "config takes a POST");
                }
            } else if (path.equals("/wikia.php")) {
                wiki(exchange, query);
            } else {
                error(exchange, 404, "no such path");
            }
        } catch (JSONException e) {
            error(exchange, 500, e.getMessage());
        } finally {
            exchange.close();
            count(-1);
        }
    }

    private JSONObject config(String app) throws JSONException {
        JSONObject configs = data.getJSONObject("configs");
        if (app != null && configs.has(app)) {
            return configs.getJSONObject(app);
        }
        return new JSONObject().put("error", "unknown app");
    }

    private void wiki(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        String call = query.get("controller") + "." + query.get("method");
        switch (call) {
            case "ArticlesApi.getTop":
                json(exchange, new JSONObject().put("items", top(namespaces(query))));
                break;
            case "ArticlesApi.getList":
                json(exchange, list(title(query.get("category")), namespaces(query), query.get("offset"), limit(query, PAGE_SIZE)));
                break;
            case "ArticlesApi.getDetails":
                json(exchange, new JSONObject().put("items", details(query.get("ids"))));
                break;
            case "CuratedContent.getPage":
                JSONObject page = page(title(query.get("page")));
                if (page == null) {
                    error(exchange, 404, "no such page");
                } else {
                    json(exchange, new JSONObject().put("html", html(page)));
                }
                break;
            case "VideoHandler.getVideoList":
                json(exchange, new JSONObject().put("videos", videos(query.get("sort"), limit(query, Integer.MAX_VALUE))));
                break;
            default:
                error(exchange, 404, "no such method: " + call);
        }
    }

    /** The pages of the namespaces asked for, most viewed first. */
    private JSONArray top(List<Integer> namespaces) throws JSONException {
        List<JSONObject> pages = pages(namespaces, null);
        pages.sort(Comparator.comparingInt((JSONObject page) -> page.optInt("views")).reversed());
        JSONArray items = new JSONArray();
        for (JSONObject page : pages) {
            items.put(item(page));
        }
        return items;
    }

    /** One page of a category's members in title order, from the member named by offset on. */
    private JSONObject list(String category, List<Integer> namespaces, String offset, int limit) throws JSONException {
        List<JSONObject> members = pages(namespaces, category.replaceFirst("^Category:", ""));
        members.sort(Comparator.comparing((JSONObject page) -> page.optString("title")));
        int from = 0;
        while (offset != null && from < members.size() && members.get(from).optString("title").compareTo(offset) < 0) {
            from++;
        }
        JSONArray items = new JSONArray();
        int to = Math.min(members.size(), from + limit);
        for (JSONObject page : members.subList(from, to)) {
            items.put(item(page));
        }
        JSONObject reply = new JSONObject().put("items", items);
        if (to < members.size()) {
            reply.put("offset", members.get(to).optString("title"));
        }
        return reply;
    }

    private JSONObject details(String ids) throws JSONException {
        JSONObject items = new JSONObject();
        for (String id : (ids == null ? "" : ids).split(",")) {
            for (JSONObject page : pages(null, null)) {
                if (String.valueOf(page.getInt("id")).equals(id)) {
                    JSONObject item = item(page);
                    item.remove("type");
                    items.put(id, item);
                }
            }
        }
        return items;
    }

    private JSONArray videos(String sort, int limit) throws JSONException {
        List<JSONObject> videos = new ArrayList<>();
        JSONArray all = data.getJSONArray("videos");
        for (int i = 0; i < all.length(); i++) {
            videos.add(all.getJSONObject(i));
        }
        Comparator<JSONObject> order;
        if ("trend".equals(sort)) {
            order = Comparator.comparingInt((JSONObject video) -> video.optInt("trend"));
        } else if ("popular".equals(sort)) {
            order = Comparator.comparingInt((JSONObject video) -> video.optInt("views"));
        } else {
            order = Comparator.comparing((JSONObject video) -> video.optString("date"));
        }
        videos.sort(order.reversed());
        JSONArray reply = new JSONArray();
        for (JSONObject video : videos.subList(0, Math.min(limit, videos.size()))) {
            // Every video gets the same thumbnail URL here, where the live wiki gives each video
            // its own.
            reply.put(new JSONObject()
                    .put("videoId", video.getString("videoId"))
                    .put("title", video.getString("title"))
                    .put("thumbUrl", WIKI + "/images/video.png"));
        }
        return reply;
    }

    /** The article body, with the id line that the app reads and links that carry params. */
    private String html(JSONObject page) throws JSONException {
        StringBuilder html = new StringBuilder()
                .append("<script>var wgArticleId=").append(page.getInt("id"))
                .append(", wgTitle=\"").append(page.getString("title")).append("\";</script>")
                .append("<section><h2>").append(page.getString("title")).append("</h2><p>")
                .append(page.optString("text")).append("</p>");
        JSONArray links = page.optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            String title = links.getString(i);
            JSONObject target = page(title);
            int ns = target != null ? target.getInt("ns") : title.startsWith("Category:") ? 14 : 0;
            String params = new JSONObject().put("title", title).put("ns", ns).toString();
            html.append("<p><a href=\"").append(WIKI).append("/wiki/").append(title.replace(' ', '_'))
                    .append("?params=").append(URLEncoder.encode(params, StandardCharsets.UTF_8)).append("\">")
                    .append(title).append("</a></p>");
        }
        return html.append("</section>").toString();
    }

    private JSONObject item(JSONObject page) throws JSONException {
        String title = page.getString("title");
        JSONObject item = new JSONObject()
                .put("id", page.getInt("id"))
                .put("title", title)
                .put("url", "/wiki/" + title.replace(' ', '_'))
                .put("type", page.getInt("ns") == 14 ? "category" : "article");
        if (page.has("image")) {
            item.put("thumbnail", WIKI + "/images/" + page.getString("image") + ".png");
        }
        return item;
    }

    /** The pages in the namespaces given (all when null) and in the category given (any when null). */
    private List<JSONObject> pages(List<Integer> namespaces, String category) throws JSONException {
        List<JSONObject> pages = new ArrayList<>();
        JSONArray all = data.getJSONArray("pages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject page = all.getJSONObject(i);
            boolean inNamespace = namespaces == null || namespaces.contains(page.getInt("ns"));
            JSONArray categories = page.getJSONArray("categories");
            boolean inCategory = category == null;
            for (int c = 0; c < categories.length(); c++) {
                inCategory |= categories.getString(c).equals(category);
            }
            if (inNamespace && inCategory) {
                pages.add(page);
            }
        }
        return pages;
    }

    private JSONObject page(String title) throws JSONException {
        for (JSONObject page : pages(null, null)) {
            if (page.getString("title").equals(title)) {
                return page;
            }
        }
        return null;
    }

    /** A title as the app writes it in a query: '+' or '_' for each space. */
    private static String title(String value) {
        return value == null ? "" : value.replace('_', ' ');
    }

    private static List<Integer> namespaces(Map<String, String> query) {
        List<Integer> namespaces = new ArrayList<>();
        for (String ns : query.getOrDefault("namespaces", "0").split(",")) {
            namespaces.add(Integer.parseInt(ns.trim()));
        }
        return namespaces;
    }

    private static int limit(Map<String, String> query, int fallback) {
        return query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : fallback;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void json(HttpExchange exchange, JSONObject body) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        String body = "{\"error\":" + JSONObject.quote(message) + "}";
        reply(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
