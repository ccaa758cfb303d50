/*
 * Talks to the store over plain HTTP: each public call builds a path relative to getBaseUrl,
 * passes it to send and turns the reply into a JSONObject or a file. send yields a body only for
 * status 200 and toJson gives null for unparsable text, so network, status and format problems all
 * reach callers as null or false. checkResult accepts only errcode 0 and logs other failures. Each
 * request opens and disconnects its own connection; the only shared input is the store.url
 * property, read on every call.
 */
package com.lorvidor.page.util;

import com.lorvidor.main.util.Constants;
import com.lorvidor.page.model.AppInfo;
import com.lorvidor.util.LogUtil;
import com.lorvidor.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用商店接口（HTTP + JSON），都是阻塞调用，须在后台线程执行。
 * 商店地址取系统属性 store.url，没有时用 DEFAULT_URL。
 */
public class StoreAPI {

    public static final String DEFAULT_URL = "http://127.0.0.1:8080/";

    public static final int CONNECT_TIMEOUT = 3000;
    public static final int READ_TIMEOUT = 10000;

    // 检查更新在界面线程调用，超时要短
    public static final int VERSION_TIMEOUT = 1500;

    /**
     * 按包名查询的结果：商店认识的软件
     */
    public static class AppInfoResult {
        public List<Integer> appIds = new ArrayList<>();    // 商店编号
        public List<AppInfo> apps = new ArrayList<>();      // 软件信息
    }

    /**
     * Read on every call, so a changed property applies to the next request; an unset or empty
     * value falls back to DEFAULT_URL, and a missing trailing slash is added so paths like
     * "login/" join cleanly.
     */
    public static String getBaseUrl() {
        String url = System.getProperty("store.url");
        if (StringUtil.isEmpty(url)) {
            url = DEFAULT_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * GET 请求，返回响应文本；失败返回 null
     */
    public static String request(String path) {
        // Bytes are decoded as UTF-8 whatever charset the server declares.
        byte[] body = send("GET", path, null, CONNECT_TIMEOUT, READ_TIMEOUT);
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    /**
     * 登录：{errcode:0, uid, pid, name}，失败时 errcode 不为 0 并带 errmsg
     */
    public static JSONObject login(String user, String pwd) {
        return getJson("login/?workId=" + encode(user) + "&pwd=" + encode(pwd), CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    /**
     * errcode 为 0 表示成功
     */
    public static boolean checkResult(String op, JSONObject result) {
        // A missing errcode counts as -1, so {errcode:0} passes while a reply with no errcode, or
        // {errcode:2, errmsg:...}, fails.
        boolean ok = result != null && result.optInt("errcode", -1) == 0;
        // 上传日志失败不再记日志，免得日志又去上传
        if (!ok && !"log".equals(op)) {
            LogUtil.log(op + " 失败: " + (result == null ? "无响应" : result.optString("errmsg")));
        }
        return ok;
    }

    /**
     * 商店的页面（recommend、interstitial、featured 等）：{errcode:0, name, title, apps:[...]}
     */
    public static JSONObject fetchPage(String name) {
        JSONObject result = getJson("page/?name=" + encode(name), CONNECT_TIMEOUT, READ_TIMEOUT);
        return checkResult("page", result) ? result : null;
    }

    /**
     * 查询商店认识哪些包名；失败返回 null
     */
    public static AppInfoResult lookupApps(List<String> packageNames) {
        JSONObject body = new JSONObject();
        try {
            // put declares JSONException; if it is thrown, the call returns null without sending
            // anything.
            body.put("packageNames", new JSONArray(packageNames));
        } catch (JSONException e) {
            return null;
        }
        JSONObject result = postJson("apps/", body);
        if (!checkResult("apps", result)) {
            return null;
        }
        AppInfoResult appResult = new AppInfoResult();
        // parseApps never returns null, so a reply without apps gives two empty lists; appIds is
        // filled in the same order, so index i of each list refers to the same app.
        appResult.apps = parseApps(result.optJSONArray("apps"));
        for (AppInfo app : appResult.apps) {
            appResult.appIds.add(app.id);
        }
        return appResult;
    }

    /**
     * 解析商店返回的软件列表
     */
    public static List<AppInfo> parseApps(JSONArray array) {
        List<AppInfo> apps = new ArrayList<>();
        if (array == null) {
            return apps;
        }
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                apps.add(AppInfo.fromJson(obj));
            }
        }
        return apps;
    }

    /**
     * 启动配置：{errcode:0, storeMode, showRecommend, showInterstitial, featuredEnabled, topAppState, primaryMode}
     */
    public static JSONObject fetchConfig(String packageName) {
        JSONObject result = getJson("config/?pkg=" + encode(packageName), CONNECT_TIMEOUT, READ_TIMEOUT);
        return checkResult("config", result) ? result : null;
    }

    /**
     * 软件的最新版本：{errcode:0, packageName, versionCode, versionName}；超时很短，失败返回 null
     */
    public static JSONObject fetchLatestVersion(String packageName) {
        // Both connect and read use VERSION_TIMEOUT, so a stalled store is abandoned after about
        // 1.5 s per phase.
        JSONObject result = getJson("version/?pkg=" + encode(packageName), VERSION_TIMEOUT, VERSION_TIMEOUT);
        return checkResult("version", result) ? result : null;
    }

    /**
     * 下载软件的安装包到指定文件，成功返回 true
     */
    public static boolean downloadApk(String packageName, File dest) {
        HttpURLConnection conn = null;
        try {
            conn = open("GET", "apk/" + encode(packageName), CONNECT_TIMEOUT, READ_TIMEOUT);
            // Any other status returns before dest is opened, so an existing file is left
            // untouched.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File dir = dest.getParentFile();
            // If mkdirs fails, the FileOutputStream below throws IOException and the call returns
            // false.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // append false truncates an earlier file, so a retry never appends to an old partial
            // download.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest, false)) {
                copy(in, out);
            }
            return true;
        } catch (IOException e) {
            // Removes the partial file so a failed download leaves no truncated package behind.
            dest.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 报告软件已安装；appId 为 0 表示不是经本应用安装的
     */
    public static boolean reportInstall(String packageName, int appId) {
        // workId and phoneId are read from Constants at call time, so the report carries whichever
        // login is current then.
        JSONObject body = new JSONObject();
        try {
            body.put("packageName", packageName);
            body.put("appId", appId);
            body.put("workId", Constants.workId);
            body.put("phoneId", Constants.phoneId);
        } catch (JSONException e) {
            return false;
        }
        return checkResult("install", postJson("install/", body));
    }

    /**
     * 上传一行日志
     */
    public static boolean uploadLog(String tag, String line) {
        JSONObject body = new JSONObject();
        try {
            body.put("tag", tag);
            body.put("line", line);
        } catch (JSONException e) {
            return false;
        }
        // checkResult skips logging for op "log"; logging here would queue another upload and
        // could repeat without end.
        return checkResult("log", postJson("log/", body));
    }

    private static JSONObject getJson(String path, int connectTimeout, int readTimeout) {
        return toJson(send("GET", path, null, connectTimeout, readTimeout));
    }

    private static JSONObject postJson(String path, JSONObject body) {
        return toJson(send("POST", path, body.toString().getBytes(StandardCharsets.UTF_8), CONNECT_TIMEOUT, READ_TIMEOUT));
    }

    private static JSONObject toJson(byte[] body) {
        if (body == null) {
            return null;
        }
        try {
            // Valid JSON that is not an object, such as an array, also yields null.
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    private static HttpURLConnection open(String method, String path, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * 发送请求，返回 200 响应的内容；其他情况返回 null
     */
    private static byte[] send(String method, String path, byte[] body, int connectTimeout, int readTimeout) {
        HttpURLConnection conn = null;
        try {
            conn = open(method, path, connectTimeout, readTimeout);
            if (body != null) {
                // setDoOutput must precede getOutputStream, and the body is written before
                // getResponseCode so the request carries it.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            // Every other status, including other 2xx codes, counts as failure and its body is
            // never read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                copy(in, bytes);
                return bytes.toByteArray();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // Copies in 8 KB chunks until read returns -1 at end of stream; the callers'
        // try-with-resources close both streams.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty value; spaces become + and reserved characters %XX, so "a b&c"
            // becomes "a+b%26c".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
