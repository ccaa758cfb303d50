/*
 * Store app model that records, in a static concurrent map, every app with a positive id parsed
 * through fromJson, so that findById can look it up by id later.
 */
package com.lorvidor.page.model;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 商店返回的软件，可按编号查找
 */
public class AppInfo extends BaseAppInfo {

    // 商店返回过的软件，按编号查
    private static final Map<Integer, AppInfo> storeApps = new ConcurrentHashMap<>();

    public AppInfo(JSONObject obj) {
        super(obj);
    }

    /**
     * 解析商店返回的软件，并记下以便按编号查找
     */
    public static AppInfo fromJson(JSONObject obj) {
        AppInfo info = new AppInfo(obj);
        // Ids of 0 or less are not recorded. A later app with the same id replaces the earlier
        // entry.
        if (info.id > 0) {
            storeApps.put(info.id, info);
        }
        return info;
    }

    /**
     * 按商店编号查软件；商店没有返回过的编号返回 null
     */
    public static AppInfo findById(Integer id) {
        if (id == null) {
            return null;
        }
        return storeApps.get(id);
    }
}
