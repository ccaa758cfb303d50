/*
 * Holds one store entry read from a JSON object; optInt and optString turn a missing key into 0 or
 * an empty string instead of throwing.
 */
package com.lorvidor.page.model;

import org.json.JSONObject;

/**
 * 商店里的软件：{id, packageName, name, desc}
 */
public class BaseAppInfo {

    public int id;                  // 商店里的编号
    public String packageName;      // 包名
    public String name;             // 名字
    public String desc;             // 简介

    public BaseAppInfo(JSONObject obj) {
        id = obj.optInt("id");
        packageName = obj.optString("packageName");
        name = obj.optString("name");
        desc = obj.optString("desc");
    }
}
