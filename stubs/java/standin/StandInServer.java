/*
 * Stand-in for the servers the app talks to (the OA server, the portal REST services and the IM
 * server), which cannot be had here. One HTTP server on 127.0.0.1 answers from its own data file
 * (stubs/standin-data.json); the two portal calls that name a fixed address reach it through the
 * JVM proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

    /** Default port, the one the app's settings name. */
    public static final int DEFAULT_PORT = 18080;
    /** Data file, relative to the project root. */
    public static final String DATA_FILE = "stubs/standin-data.json";

    /** One interface: its request parameters in, its UserArea out; a bad input throws IllegalArgumentException. */
    interface Api {
        JsonObject call(JsonObject params);
    }

    private final HttpServer http;
    private final JsonObject data;
    /** Portal REST interfaces by name: POST .../rest/<service>/<name>, JSON body {"ValidateData","params"}. */
    private final Map<String, Api> rest = new HashMap<>();
    private final ImServer im;

    private StandInServer(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        rest.put("getProjectSiteInfo", this::projectSiteInfo);
        rest.put("getInfoList", this::infoList);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/PortalService/rest/", "params", rest);
        route("/SiteService/rest/", "params", rest);
        Map<String, Api> oa = new HashMap<>(); // OA interfaces: POST <OA interface URL>/OAWebService/<name>
        OaApis.register(data, oa, http);
        OrgApis.register(data, oa);
        route("/oa/OAWebService/", "paras", oa);
        im = new ImServer(http, data);
        http.start();
    }

    public static StandInServer start(int httpPort) {
        return start(httpPort, DATA_FILE);
    }

    public static StandInServer start(int httpPort, String dataFile) {
        try {
            return new StandInServer(httpPort, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The live data (what clients changed included). */
    public JsonObject data() {
        return data;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        im.stop();
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(DEFAULT_PORT);
        System.out.println("stand-in server on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    // ---- dispatch

    /**
     * Serves the JSON interfaces under a path: the last path segment names the interface, the
     * body's member {@code paramsKey} holds its parameters; the answer is the envelope that
     * MoaApiHelper.checkResponse reads. An unknown interface or a bad input gets Code "0".
     */
    private void route(String path, String paramsKey, Map<String, Api> apis) {
        http.createContext(path, ex -> {
            String p = ex.getRequestURI().getPath();
            String name = p.substring(p.lastIndexOf('/') + 1);
            JsonObject answer;
            try {
                Api api = apis.get(name);
                if (api == null) throw new IllegalArgumentException("未知接口: " + name);
                JsonElement body = JsonParser.parseString(
                        new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JsonElement params = body.isJsonObject() ? body.getAsJsonObject().get(paramsKey) : null;
                answer = envelope("1", "", api.call(params != null && params.isJsonObject()
                        ? params.getAsJsonObject() : new JsonObject()));
            } catch (RuntimeException e) {
                answer = envelope("0", String.valueOf(e.getMessage()), new JsonObject());
            }
            send(ex, answer.toString(), "application/json;charset=UTF-8");
        });
    }

    static JsonObject envelope(String code, String description, JsonObject userArea) {
        JsonObject info = new JsonObject();
        info.addProperty("Code", code);
        info.addProperty("Description", description);
        JsonObject o = new JsonObject();
        o.add("ReturnInfo", info);
        o.add("BusinessInfo", info.deepCopy());
        o.add("UserArea", userArea);
        return o;
    }

    static void send(HttpExchange ex, String body, String contentType) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key, int dflt) {
        String s = str(o, key).trim();
        try {
            return s.isEmpty() ? dflt : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(key + " 不是数字: " + s);
        }
    }

    /** The page (0-based index) of {@code all}, with its TotalCount, under {@code listKey}. */
    static JsonObject page(JsonArray all, int index, int size, String listKey) {
        if (index < 0 || size <= 0) throw new IllegalArgumentException("分页参数错误");
        JsonArray list = new JsonArray();
        for (int i = index * size; i < all.size() && i < (index + 1) * size; i++) list.add(all.get(i));
        JsonObject area = new JsonObject();
        area.addProperty("TotalCount", all.size());
        area.add(listKey, list);
        return area;
    }

    // ---- portal

    private JsonObject portal() {
        return data.getAsJsonObject("portal");
    }

    /** Areas whose name contains placename and whose code starts with placecode, paged by pageindex/pagesize. */
    private JsonObject projectSiteInfo(JsonObject p) {
        String name = str(p, "placename"), code = str(p, "placecode");
        JsonArray found = new JsonArray();
        for (JsonElement e : portal().getAsJsonArray("areas")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "placename").contains(name) && str(a, "placecode").startsWith(code)) found.add(a);
        }
        return page(found, num(p, "pageindex", 0), num(p, "pagesize", 100), "PlaceList");
    }

    /** Notices of category cateNum whose title contains title, paged by currentPageIndex/pageSize. */
    private JsonObject infoList(JsonObject p) {
        String cate = str(p, "cateNum"), title = str(p, "title");
        JsonArray notices = portal().getAsJsonObject("notices").getAsJsonArray(cate);
        if (notices == null) throw new IllegalArgumentException("没有该栏目: " + cate);
        JsonArray found = new JsonArray();
        for (JsonElement e : notices) {
            if (str(e.getAsJsonObject(), "title").contains(title)) found.add(e);
        }
        return page(found, num(p, "currentPageIndex", 0), num(p, "pageSize", 10), "InfoList");
    }
}
