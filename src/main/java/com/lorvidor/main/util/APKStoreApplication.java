/*
 * Runs once at process start, before any activity. It puts the application into StaticVarUtil as
 * the shared context and package name, then starts XUtil and the image loader with default
 * settings.
 */
package com.lorvidor.main.util;

import android.app.Application;

import com.lorvidor.util.StaticVarUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xuexiang.xutil.XUtil;

public class APKStoreApplication extends Application {

    // 应用类型，11 时隐藏“关于”
    public static int appType = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        StaticVarUtil.context = this;
        StaticVarUtil.appContext = this;
        StaticVarUtil.packageName = getPackageName();
        XUtil.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
