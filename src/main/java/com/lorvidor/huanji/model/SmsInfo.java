/*
 * Holds one text message and converts it to and from the JSON object exchanged between phones. A
 * null address or body is left out when writing and read back as null, so the round trip keeps
 * null distinct from an empty string.
 */
package com.lorvidor.huanji.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信；传输时为 {address, body, date, read, type}
 */
public class SmsInfo {

    public String address;  // 号码
    public String body;     // 内容
    public long date;       // 时间
    public int read;        // 是否已读
    public int type;        // 类型（收到或发出）

    public SmsInfo(String address, String body, long date, int read, int type) {
        this.address = address;
        this.body = body;
        this.date = date;
        this.read = read;
        this.type = type;
    }

    public SmsInfo(JSONObject obj) {
        // isNull is true both for a missing key and for an explicit JSON null, so an absent
        // address or body stays null.
        this.address = obj.isNull("address") ? null : obj.optString("address");
        this.body = obj.isNull("body") ? null : obj.optString("body");
        // Missing numeric keys read as 0.
        this.date = obj.optLong("date");
        this.read = obj.optInt("read");
        this.type = obj.optInt("type");
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // 为 null 的字段不写入，接收端读作 null
            obj.put("address", address);
            obj.put("body", body);
            obj.put("date", date);
            obj.put("read", read);
            obj.put("type", type);
        } catch (JSONException e) {
            // 键不为空，不会发生
        }
        return obj;
    }

    @Override
    public String toString() {
        // toString gives the same JSON text that toJson builds.
        return toJson().toString();
    }
}
