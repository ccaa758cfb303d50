/*
 * Holds one call-log entry and converts it to and from the JSON object exchanged between phones.
 * toJson and the JSONObject constructor mirror each other, so an entry read back on the receiving
 * side has the same values.
 */
package com.lorvidor.huanji.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通话记录；传输时为 {number, date, duration, type, isNew}
 */
public class CallLogInfo {

    public String number;   // 号码
    public long date;       // 时间
    public long duration;   // 通话时长（秒）
    public int type;        // 类型（呼入、呼出、未接）
    public int isNew;       // 是否未查看

    public CallLogInfo(String number, long date, long duration, int type, int isNew) {
        this.number = number;
        this.date = date;
        this.duration = duration;
        this.type = type;
        this.isNew = isNew;
    }

    public CallLogInfo(JSONObject obj) {
        // isNull is true both for a missing key and for an explicit JSON null, so an absent number
        // comes back as null rather than as a string.
        this.number = obj.isNull("number") ? null : obj.optString("number");
        // Missing numeric keys read as 0.
        this.date = obj.optLong("date");
        this.duration = obj.optLong("duration");
        this.type = obj.optInt("type");
        this.isNew = obj.optInt("isNew");
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // 为 null 的号码不写入，接收端读作 null
            obj.put("number", number);
            obj.put("date", date);
            obj.put("duration", duration);
            obj.put("type", type);
            obj.put("isNew", isNew);
        } catch (JSONException e) {
            // 键不为空，不会发生
        }
        return obj;
    }

    @Override
    public String toString() {
        // toString gives the same JSON text that toJson builds, which is handy when logging.
        return toJson().toString();
    }
}
