package com.lorvidor.util;

import android.content.Context;

/**
 * 全局静态变量，由 APKStoreApplication 启动时设置
 */
public class StaticVarUtil {

    // 应用上下文
    public static Context context;

    // 应用上下文（取文件目录、系统服务用）
    public static Context appContext;

    // 本应用包名
    public static String packageName;
}
