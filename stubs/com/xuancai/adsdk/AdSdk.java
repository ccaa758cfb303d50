// Stand-in for the ad SDK: a plain stand-in that never has an ad, so every request answers "no ad".
package com.xuancai.adsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public final class AdSdk {

    public interface AdListener {
        void onNoAd(String reason);
    }

    private AdSdk() {
    }

    public static void loadSplash(Activity activity, ViewGroup container, AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAd("no ad"));
    }

    public static void loadInterstitial(Activity activity, AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAd("no ad"));
    }

    public static void loadExpress(Activity activity, ViewGroup container, AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAd("no ad"));
    }
}
