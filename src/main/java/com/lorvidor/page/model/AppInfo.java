package com.lorvidor.page.model;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 软件：商店信息加上本机安装信息
 */
public class AppInfo extends BaseAppInfo {

    public Drawable icon;           // 图标
    public long lastUpdateTime;     // 更新时间
    public String apkPath;          // 安装包位置
    public long size;               // 安装包大小
    public boolean checked;         // 是否选中

    // 商店返回过的软件，按编号查
    private static final Map<Integer, AppInfo> storeApps = new ConcurrentHashMap<>();

    public AppInfo() {
    }

    public AppInfo(JSONObject obj) {
        super(obj);
    }

    /**
     * 解析商店返回的软件，并记下以便按编号查找
     */
    public static AppInfo fromJson(JSONObject obj) {
        AppInfo info = new AppInfo(obj);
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
