/*
 * Static ad helper. It shows an interstitial for the home page with an empty failure callback.
 * Feed ads load into a container that is hidden on failure and remembered so destroyAd can empty
 * it.
 */
package com.lorvidor.cleaneveryday.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.xuancai.adsdk.AdSdk;

/**
 * 清理页面的广告：首页插屏、工具页信息流
 */
public class AdHelper {

    // 正在显示信息流广告的容器
    private static ViewGroup expressContainer;

    /**
     * 首页插屏广告，没有广告时什么也不显示
     */
    public static void showHomeAd(Activity activity) {
        AdSdk.loadInterstitial(activity, reason -> {
        });
    }

    /**
     * 在容器里加载信息流广告，没有广告时收起容器
     */
    public static void loadExpressAd(Activity activity, final ViewGroup container) {
        // Only the latest container is kept, so destroyAd empties just the last one loaded.
        expressContainer = container;
        AdSdk.loadExpress(activity, container, reason -> container.setVisibility(View.GONE));
    }

    public static void destroyAd() {
        if (expressContainer != null) {
            expressContainer.removeAllViews();
            expressContainer = null;
        }
    }
}
