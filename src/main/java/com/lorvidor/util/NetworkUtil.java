/*
 * Reads Wi-Fi state from the WifiManager of StaticVarUtil.appContext; both public methods report
 * no connection when there is no context, Wi-Fi is off, or the address is still 0.
 */
package com.lorvidor.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil {

    private static WifiInfo getWifiInfo() {
        if (StaticVarUtil.appContext == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) StaticVarUtil.appContext.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi switched off is treated like a missing manager, so connection info is never read
        // then.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return null;
        }
        return wifiManager.getConnectionInfo();
    }

    /**
     * WIFI 已打开并取得了 IP 地址
     */
    public static boolean isWifiConnected() {
        WifiInfo info = getWifiInfo();
        return info != null && info.getIpAddress() != 0;
    }

    /**
     * 本机在 WIFI 上的 IP 地址，如 192.168.1.5；没有时返回 null
     */
    public static String getIpAddress() {
        WifiInfo info = getWifiInfo();
        if (info == null) {
            return null;
        }
        int ip = info.getIpAddress();
        if (ip == 0) {
            return null;
        }
        // WifiInfo 的地址是小端序：最低字节是第一段
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
