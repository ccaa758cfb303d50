/*
 * Wraps the private preferences file NAME behind one cached instance, with typed getters and
 * putters plus named login flags. Writes use apply, so memory updates at once and disk is written
 * in the background. getInstance rebuilds the wrapper whenever StaticVarUtil.context is a
 * different object, so reads always go through the current context.
 */
package com.lorvidor.page.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvidor.util.StaticVarUtil;

import org.json.JSONArray;

/**
 * 设置项（SharedPreferences）
 */
public class SettingSPUtils {

    public static final String NAME = "settings";

    private static final String KEY_LOGGED_IN = "loggedIn";
    private static final String KEY_LOCAL_LOGIN = "localLogin";
    private static final String KEY_ENTERED = "entered";

    private static SettingSPUtils instance;

    private final Context context;
    private final SharedPreferences sp;

    private SettingSPUtils(Context context) {
        this.context = context;
        this.sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SettingSPUtils getInstance() {
        // 应用上下文换了（重新启动）就重新取
        if (instance == null || instance.context != StaticVarUtil.context) {
            instance = new SettingSPUtils(StaticVarUtil.context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * A key stored earlier with another type makes the SharedPreferences getter throw
     * ClassCastException instead of returning the default.
     */
    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * 保存为 JSON 文本，用 getString 读回
     */
    public void putJsonArray(String key, JSONArray array) {
        // A null array is stored as an empty string, which a reader must check for before parsing
        // the text back into a JSONArray.
        putString(key, array == null ? "" : array.toString());
    }

    public void setLoggedIn(boolean loggedIn) {
        putBoolean(KEY_LOGGED_IN, loggedIn);
    }

    public boolean isLoggedIn() {
        // False until a value is written, as on a fresh install.
        return getBoolean(KEY_LOGGED_IN, false);
    }

    /**
     * 固定工号登录（不联网）
     */
    public void setLocalLogin(boolean localLogin) {
        putBoolean(KEY_LOCAL_LOGIN, localLogin);
    }

    public boolean isLocalLogin() {
        return getBoolean(KEY_LOCAL_LOGIN, false);
    }

    /**
     * 已经进入过应用（登录或跳过）
     */
    public void setEntered(boolean entered) {
        putBoolean(KEY_ENTERED, entered);
    }
}
