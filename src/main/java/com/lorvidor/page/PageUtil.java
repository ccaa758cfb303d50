/*
 * Builds the config that MainAppPage.load reads. Because packageNames is set, load looks the apps
 * up by package. A null array removes the key, so load falls back to the page name.
 */
package com.lorvidor.page;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面配置，交给 MainAppPage.load
 */
public class PageUtil {

    /**
     * 按包名列出商店软件的页面：{name, packageNames, skipInstalled}
     *
     * @param name          页面名称
     * @param packageNames  要列出的包名
     * @param skipInstalled 本机已安装的软件不列出
     */
    public static JSONObject buildPage(String name, JSONArray packageNames, boolean skipInstalled) throws JSONException {
        JSONObject config = new JSONObject();
        config.put("name", name);
        config.put("packageNames", packageNames);
        config.put("skipInstalled", skipInstalled);
        return config;
    }
}
