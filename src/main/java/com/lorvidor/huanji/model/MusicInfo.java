/*
 * Holds one music file: its media id, path and size on the sender, or only the name and size read
 * from the JSON header on the receiver, followed by the file content.
 */
package com.lorvidor.huanji.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐；传输时的描述为 {title, size}，随后是文件内容
 */
public class MusicInfo {

    public long id;
    public String name;
    public String path;
    public long size;
    public boolean checked;     // 发送端：是否选中
    public boolean received;    // 接收端：是否已保存

    public MusicInfo(long id, String name, String path, long size, boolean checked) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.size = size;
        this.checked = checked;
    }

    public MusicInfo(JSONObject obj) {
        // Only name and size cross the wire; on the receiving side id and path keep their
        // defaults, and missing keys read as "" and 0.
        this.name = obj.optString("title");
        this.size = obj.optLong("size");
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // A null name is sent as "", so the title key is always present.
            obj.put("title", name == null ? "" : name);
            obj.put("size", size);
        } catch (JSONException e) {
            // 键不为空，不会发生
        }
        return obj;
    }
}
