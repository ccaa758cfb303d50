/*
 * Holds static values about the host app that other classes read: the application context, package
 * name, label, version code and name, and the user agent. init fills them and must run before
 * readers such as ScreenUtil and ImageAdController, which use appContext directly. Once appContext
 * is set, later init calls return at once, so the values are never refreshed. init also creates a
 * log directory under AdCacheDir and points AdLogger.logFile at ad.log inside it.
 */
package selvidor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.File;

/**
 * 公共上下文持有类
 * 初始化内容：
 * 1、上下文
 * 2、包名
 * 3、应用名称
 * 4、版本号
 * 5、UserAgent
 */
public abstract class AdContextHolder {

	/**
	 * 应用名称
	 */
    public static String appName;
	
	/**
	 * 应用包名
	 */
	public static String packageName;
    /**
	 * 版本号
	 */
	public static int versionCode;
    /**
	 * 渠道编号
	 */
	public static String channelId;
	/**
	 * 版本名称
	 */
    public static String versionName;
	
	/**
	 * 厂商key
	 */
    public static String appKey;
    /**
	 * buildNumber
	 */
    public static int buildNumber;
	
	/**
	 * 应用上下文
	 */
    public static Context appContext;
	
	/**
	 * Filled by init from a temporary WebView's settings. An empty string marks a failed lookup. A
	 * value set before init runs is kept.
	 */
	public static String userAgent;

    public static void init(Context context) {
		
		if (appContext != null) {
			return;
		}

	    // Keeping the application context rather than the caller's context stops this static field
	    // from holding on to a short-lived Activity.
	    appContext = context.getApplicationContext();
      packageName = context.getPackageName();
	    // 应用名称
      PackageManager pm = null;
      ApplicationInfo ai = null;
      try {
          pm = appContext.getPackageManager();
          ai = pm.getApplicationInfo(packageName, 0);
      } catch (Exception e) {
      }

      // If the lookup above threw, ai stays null and appName becomes null instead of failing init.
      appName = ai != null ? pm.getApplicationLabel(ai).toString() : null;

        // If either directory level cannot be created, dir becomes null. AdLogger.logFile is then
        // left unchanged, and AdLogger falls back to its own default.
        File dir = AdCacheDir.getDir();
        if (!dir.exists() && !dir.mkdirs()) {
            dir = null;
        }

        if (dir != null) {
            dir = new File(dir, "log");
            if (!dir.exists() && !dir.mkdirs()) {
                dir = null;
            }
        }

        if (dir != null) {
            AdLogger.logFile = new File(dir, "ad.log");
        }

        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            versionCode = pinfo.versionCode;
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Creating a WebView generally needs the main thread. Any exception is caught and gives an
        // empty string instead of null.
        if (TextUtils.isEmpty(userAgent)) {
            try {
                userAgent = new WebView(AdContextHolder.appContext).getSettings().getUserAgentString();
            } catch (Exception e) {
                e.printStackTrace();
                userAgent = "";
            }
        }
    }
}
