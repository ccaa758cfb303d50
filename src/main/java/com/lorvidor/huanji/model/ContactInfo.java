/*
 * Holds one contact as a name, company, title and lists of (type, value) pairs for phones and
 * emails, and converts it to and from the JSON exchanged between phones. The constructor reads
 * with defaults, so missing keys give "" and empty lists. toJson replaces every null with "" so
 * that each key is present when the other side reads it.
 */
package com.lorvidor.huanji.model;

import android.provider.ContactsContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人；传输时为 {displayName, company, title, phoneList:[{key,value}], emailList:[{key,value}]}，
 * key 是类型，value 是号码或邮箱
 */
public class ContactInfo {

    public String displayName = "";     // 名字
    public String company = "";         // 公司
    public String title = "";           // 职位
    public ArrayList<Pair<String, String>> phoneList = new ArrayList<>();   // 电话
    public ArrayList<Pair<String, String>> emailList = new ArrayList<>();   // 电子邮件

    public ContactInfo() {
    }

    /**
     * 名字和一个电话；不知道电话类型，记为其他
     */
    public ContactInfo(String name, String number) {
        displayName = name;
        // The phone type is stored as the decimal string of the platform's TYPE_OTHER constant,
        // the same form as the other keys in the list.
        phoneList.add(new Pair<>(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER), number));
    }

    public ContactInfo(JSONObject obj) {
        // optString returns "" for a missing key, so the fields start out empty, never null, after
        // parsing.
        displayName = obj.optString("displayName");
        company = obj.optString("company");
        title = obj.optString("title");
        // A missing or non-array list leaves the matching list empty.
        readPairs(obj.optJSONArray("phoneList"), phoneList);
        readPairs(obj.optJSONArray("emailList"), emailList);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The getters return the stored lists themselves, so callers add pairs to this contact
     * directly.
     */
    public List<Pair<String, String>> getPhoneList() {
        return phoneList;
    }

    public List<Pair<String, String>> getEmailList() {
        return emailList;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // 接收端用 getString 读取，所以每个键都要有值
            obj.put("displayName", displayName == null ? "" : displayName);
            obj.put("company", company == null ? "" : company);
            obj.put("title", title == null ? "" : title);
            obj.put("phoneList", writePairs(phoneList));
            obj.put("emailList", writePairs(emailList));
        } catch (JSONException e) {
            // 键不为空，不会发生
        }
        return obj;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * Array elements that are not objects are skipped. Within an element, a missing key or value
     * becomes "", so {"value":"123"} gives the pair ("", "123").
     */
    private static void readPairs(JSONArray array, List<Pair<String, String>> list) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new Pair<>(item.optString("key"), item.optString("value")));
            }
        }
    }

    private static JSONArray writePairs(List<Pair<String, String>> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Pair<String, String> pair : list) {
            JSONObject item = new JSONObject();
            item.put("key", pair.getKey() == null ? "" : pair.getKey());
            item.put("value", pair.getValue() == null ? "" : pair.getValue());
            array.put(item);
        }
        return array;
    }
}
