/*
 * Holds process-wide state in static fields: the logged-in user, the store settings sent by the
 * server, and the progress of the current install. setUserInfo and saveLoginInfo change the user
 * and save it through SettingSPUtils under the KEY_ constants. At startup, loadConfig reads those
 * same keys back before it asks StoreAPI for the store settings.
 */
package com.lorvidor.main.util;

import com.lorvidor.huanji.install.InstallUtil;
import com.lorvidor.page.util.SettingSPUtils;
import com.lorvidor.page.util.StoreAPI;
import com.lorvidor.util.LogUtil;
import com.lorvidor.util.StaticVarUtil;

import org.json.JSONObject;

/**
 * 全局状态：登录用户、商店配置、安装状态
 */
public class Constants {

    // 登录信息的设置项
    private static final String KEY_WORK_ID = "workId";
    private static final String KEY_PHONE_ID = "phoneId";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_INSTALL_TYPE = "installType";

    public static boolean resumeFlag = false;

    // 登录用户
    public static int workId = 0;           // 工号，0 表示未登录
    public static int phoneId = 0;          // 手机编号
    public static String userName = "";     // 名字
    public static int installType = InstallUtil.defaultInstallType;   // 安装方式

    // 日志传输模式上传时的标记（工号）
    public static String logUploadTag = "";

    // 登录后是否打开主界面
    public static boolean openMainAfterLogin = false;

    // 商店配置，启动时由 loadConfig 设置
    public static int storeMode = 0;
    public static boolean showRecommend = false;
    public static boolean showInterstitial = false;
    public static boolean featuredEnabled = false;
    public static int topAppState = 0;
    public static boolean primaryMode = false;

    // 当前安装状态
    public static int installAppId = 0;
    public static int installProgress = 0;
    public static String installPackage = "";
    public static int installStatus = InstallUtil.idleStatus;

    /**
     * 设置登录用户并保存；工号为 0 即退出登录
     */
    public static void setUserInfo(int workId, int phoneId, String name, int installType) {
        Constants.workId = workId;
        Constants.phoneId = phoneId;
        Constants.userName = name == null ? "" : name;
        Constants.installType = installType;
        // The tag follows from the id. For example, workId 1234 gives "1234", while 0 or a
        // negative id gives an empty tag.
        Constants.logUploadTag = workId > 0 ? String.valueOf(workId) : "";

        // The in-memory fields are already set above. Without a context, the user changes for this
        // process only and nothing is saved.
        if (StaticVarUtil.context == null) {
            return;
        }
        SettingSPUtils sp = SettingSPUtils.getInstance();
        sp.putInt(KEY_WORK_ID, workId);
        sp.putInt(KEY_PHONE_ID, phoneId);
        sp.putString(KEY_USER_NAME, Constants.userName);
        sp.putInt(KEY_INSTALL_TYPE, installType);
    }

    /**
     * 保存商店的登录结果 {uid, pid, name[, installType]}
     */
    public static void saveLoginInfo(JSONObject result) {
        // Missing keys fall back to 0, an empty name and the default install type. So a result
        // without uid logs the user out through setUserInfo.
        setUserInfo(result.optInt("uid", 0),
                result.optInt("pid", 0),
                result.optString("name", ""),
                result.optInt("installType", InstallUtil.defaultInstallType));
    }

    public static void setInstallStatus(int appId, int progress, String packageName, int status) {
        installAppId = appId;
        installProgress = progress;
        // A null package is stored as an empty string, so readers of installPackage never see null
        // from this method.
        installPackage = packageName == null ? "" : packageName;
        installStatus = status;
    }

    /**
     * 启动时在后台线程调用一次：恢复保存的登录，再向商店取配置。取不到时配置保持默认。
     */
    public static void loadConfig() {
        // Reads back the keys that setUserInfo writes. The defaults match the logged-out state, so
        // a first run starts with workId 0 and an empty tag.
        if (StaticVarUtil.context != null) {
            SettingSPUtils sp = SettingSPUtils.getInstance();
            workId = sp.getInt(KEY_WORK_ID, 0);
            phoneId = sp.getInt(KEY_PHONE_ID, 0);
            userName = sp.getString(KEY_USER_NAME, "");
            installType = sp.getInt(KEY_INSTALL_TYPE, InstallUtil.defaultInstallType);
            logUploadTag = workId > 0 ? String.valueOf(workId) : "";
        }

        // This runs even when no saved user was restored. It queries the store, which is why
        // loadConfig has to stay off the UI thread.
        JSONObject config = StoreAPI.fetchConfig(StaticVarUtil.packageName);
        if (config == null) {
            LogUtil.log("商店配置获取失败");
            return;
        }
        // Each option falls back to its current value, so keys missing from the reply keep their
        // defaults. For example, a reply of {"storeMode":2} changes only storeMode.
        storeMode = config.optInt("storeMode", storeMode);
        showRecommend = config.optBoolean("showRecommend", showRecommend);
        showInterstitial = config.optBoolean("showInterstitial", showInterstitial);
        featuredEnabled = config.optBoolean("featuredEnabled", featuredEnabled);
        topAppState = config.optInt("topAppState", topAppState);
        primaryMode = config.optBoolean("primaryMode", primaryMode);
    }
}
