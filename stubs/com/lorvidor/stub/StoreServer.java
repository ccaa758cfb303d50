// Stand-in for the app store's HTTP service: a small local server (JDK httpserver) that answers StoreAPI from store-data.json.
package com.lorvidor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 商店服务的替身，只监听 127.0.0.1。数据来自同目录的 store-data.json（每次 start 重新读取），
 * 应答都按请求计算：
 * <pre>
 * GET  config/?pkg=P                  {errcode:0, storeMode, showRecommend, showInterstitial, featuredEnabled, topAppState, primaryMode}
 * GET  login/?workId=W&amp;pwd=       {errcode:0, uid:W, pid, name} | {errcode:1, errmsg}（工号不存在）| {errcode:2, errmsg}（缺少工号）
 * POST apps/  {packageNames:[...]}    {errcode:0, apps:[{id, packageName, name, desc, versionCode, versionName}]}，按请求顺序，只含商店认识的
 * GET  page/?name=N                   {errcode:0, name, title, pageSize?, apps:[...]} | {errcode:1, errmsg}
 * GET  version/?pkg=P                 {errcode:0, packageName, versionCode, versionName} | {errcode:1, errmsg}
 * GET  apk/P                          安装包内容（application/vnd.android.package-archive），不认识的包名 404
 * POST install/ {packageName, appId, workId, phoneId}   {errcode:0}，记在 installReports()
 * POST log/   {tag, line}             {errcode:0}，记在 logLines()
 * GET  getNews/?type=T&amp;key=K&amp;rowkey=R  {succ:true, data:[{url, source, imgList, title, date, category}], rowkey}：
 *                                     从第 R 条起一页，rowkey 总是下一页的起点（到了末尾也是，再往后的一页没有条目）
 * </pre>
 */
public class StoreServer {

    public static final String DATA_FILE = "store-data.json";
    public static final int NEWS_PAGE_SIZE = 5;

    private HttpServer server;
    private ExecutorService executor;

    // 最近一次 start 读入的数据，收到的报告和日志（测试从静态方法读取）
    private static JSONObject data;

    private static final List<JSONObject> installReports = new ArrayList<>();
    private static final List<JSONObject> logLines = new ArrayList<>();

    /**
     * 启动（已启动的先停掉），port 为 0 时任选空闲端口；返回实际端口
     */
    public synchronized int start(int port) throws IOException {
        stop();
        JSONObject loaded = loadData();
        synchronized (StoreServer.class) {
            data = loaded;
        }
        synchronized (installReports) {
            installReports.clear();
        }
        synchronized (logLines) {
            logLines.clear();
        }

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StoreServer::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "store-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * 商店地址，如 http://127.0.0.1:8080/；未启动时为 null
     */
    public synchronized String getUrl() {
        return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * 收到的安装报告
     */
    public static List<JSONObject> installReports() {
        synchronized (installReports) {
            return new ArrayList<>(installReports);
        }
    }

    /**
     * 收到的日志行
     */
    public static List<JSONObject> logLines() {
        synchronized (logLines) {
            return new ArrayList<>(logLines);
        }
    }

    /**
     * 改商店配置的一项（到下次 start 为止）
     */
    public static synchronized void setConfig(String key, Object value) throws JSONException {
        data.getJSONObject("config").put(key, value);
    }

    /**
     * 改某个软件的最新版本（到下次 start 为止）
     */
    public static synchronized void setLatestVersion(String packageName, int versionCode, String versionName) throws JSONException {
        JSONObject app = findApp(packageName);
        if (app != null) {
            app.put("versionCode", versionCode);
            app.put("versionName", versionName);
        }
    }

    /**
     * 换掉一类新闻（到下次 start 为止）
     */
    public static synchronized void setNews(String type, JSONArray items) throws JSONException {
        data.getJSONObject("news").put(type, items);
    }

    /**
     * 软件安装包的内容：由包名和版本号生成的固定字节；不认识的包名返回 null
     */
    public static synchronized byte[] apkBytes(String packageName) {
        JSONObject app = findApp(packageName);
        if (app == null) {
            return null;
        }
        int versionCode = app.optInt("versionCode");
        byte[] bytes = new byte[4096 + (app.optInt("id") % 7) * 512];
        new Random((packageName + ":" + versionCode).hashCode()).nextBytes(bytes);
        // zip 文件头
        bytes[0] = 'P';
        bytes[1] = 'K';
        bytes[2] = 3;
        bytes[3] = 4;
        return bytes;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StoreServer server = new StoreServer();
        server.start(port);
        System.out.println("Store stand-in running at " + server.getUrl());
        Thread.currentThread().join();
    }

    private static JSONObject loadData() throws IOException {
        try (InputStream in = StoreServer.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IOException(DATA_FILE + " not found on the class path");
            }
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad " + DATA_FILE, e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String[] parts = path.replaceAll("^/+", "").split("/", 2);
            String rest = parts.length > 1 ? parts[1] : "";

            switch (parts[0]) {
                case "config":
                    sendJson(exchange, config());
                    break;
                case "login":
                    sendJson(exchange, login(query.get("workId")));
                    break;
                case "apps":
                    sendJson(exchange, apps(new JSONObject(new String(body, StandardCharsets.UTF_8))));
                    break;
                case "page":
                    sendJson(exchange, page(query.get("name")));
                    break;
                case "version":
                    sendJson(exchange, version(query.get("pkg")));
                    break;
                case "apk":
                    sendApk(exchange, URLDecoder.decode(rest.replaceAll("/+$", ""), "UTF-8"));
                    break;
                case "install":
                    sendJson(exchange, record(installReports, new JSONObject(new String(body, StandardCharsets.UTF_8))));
                    break;
                case "log":
                    sendJson(exchange, record(logLines, new JSONObject(new String(body, StandardCharsets.UTF_8))));
                    break;
                case "getNews":
                    sendJson(exchange, news(query.get("type"), query.get("rowkey")));
                    break;
                default:
                    send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                    break;
            }
        } catch (JSONException | IllegalArgumentException e) {
            send(exchange, HttpURLConnection.HTTP_BAD_REQUEST, "text/plain; charset=utf-8", ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static synchronized JSONObject config() throws JSONException {
        JSONObject result = new JSONObject(data.getJSONObject("config").toString());
        result.put("errcode", 0);
        return result;
    }

    private static synchronized JSONObject login(String workId) throws JSONException {
        if (workId == null || workId.isEmpty()) {
            return error(2, "缺少工号");
        }
        JSONObject user = data.getJSONObject("users").optJSONObject(workId);
        if (user == null) {
            return error(1, "工号不存在");
        }
        JSONObject result = new JSONObject();
        result.put("errcode", 0);
        result.put("uid", Integer.parseInt(workId));
        result.put("pid", user.optInt("phoneId"));
        result.put("name", user.optString("name"));
        return result;
    }

    private static synchronized JSONObject apps(JSONObject request) throws JSONException {
        JSONArray names = request.optJSONArray("packageNames");
        JSONArray apps = new JSONArray();
        if (names != null) {
            for (int i = 0; i < names.length(); i++) {
                JSONObject app = findApp(names.optString(i));
                if (app != null) {
                    apps.put(app);
                }
            }
        }
        JSONObject result = new JSONObject();
        result.put("errcode", 0);
        result.put("apps", apps);
        return result;
    }

    private static synchronized JSONObject page(String name) throws JSONException {
        JSONObject page = name == null ? null : data.getJSONObject("pages").optJSONObject(name);
        if (page == null) {
            return error(1, "页面不存在");
        }
        JSONArray ids = page.getJSONArray("apps");
        JSONArray apps = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject app = findAppById(ids.getInt(i));
            if (app != null) {
                apps.put(app);
            }
        }
        JSONObject result = new JSONObject();
        result.put("errcode", 0);
        result.put("name", name);
        result.put("title", page.optString("title"));
        if (page.has("pageSize")) {
            result.put("pageSize", page.getInt("pageSize"));
        }
        result.put("apps", apps);
        return result;
    }

    private static synchronized JSONObject version(String packageName) throws JSONException {
        JSONObject app = findApp(packageName);
        if (app == null) {
            return error(1, "软件不存在");
        }
        JSONObject result = new JSONObject();
        result.put("errcode", 0);
        result.put("packageName", packageName);
        result.put("versionCode", app.optInt("versionCode"));
        result.put("versionName", app.optString("versionName"));
        return result;
    }

    private static synchronized JSONObject news(String type, String rowkey) throws JSONException {
        JSONArray items = data.getJSONObject("news").optJSONArray(type == null ? "" : type);
        int start = rowkey == null || rowkey.isEmpty() ? 0 : Integer.parseInt(rowkey);
        JSONArray page = new JSONArray();
        for (int i = start; items != null && i < items.length() && page.length() < NEWS_PAGE_SIZE; i++) {
            page.put(items.get(i));
        }
        int next = start + page.length();
        JSONObject result = new JSONObject();
        result.put("succ", true);
        result.put("data", page);
        result.put("rowkey", String.valueOf(next));
        return result;
    }

    private static void sendApk(HttpExchange exchange, String packageName) throws IOException {
        byte[] apk = apkBytes(packageName);
        if (apk == null) {
            send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain; charset=utf-8", "no such apk".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, HttpURLConnection.HTTP_OK, "application/vnd.android.package-archive", apk);
    }

    private static JSONObject record(List<JSONObject> list, JSONObject item) throws JSONException {
        synchronized (list) {
            list.add(item);
        }
        JSONObject result = new JSONObject();
        result.put("errcode", 0);
        return result;
    }

    private static JSONObject findApp(String packageName) {
        JSONArray apps = data.optJSONArray("apps");
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app != null && app.optString("packageName").equals(packageName)) {
                return app;
            }
        }
        return null;
    }

    private static JSONObject findAppById(int id) {
        JSONArray apps = data.optJSONArray("apps");
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app != null && app.optInt("id") == id) {
                return app;
            }
        }
        return null;
    }

    private static JSONObject error(int errcode, String errmsg) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("errcode", errcode);
        result.put("errmsg", errmsg);
        return result;
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
