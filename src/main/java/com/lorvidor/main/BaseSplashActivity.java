/*
 * Shows the splash layout, loads the store configuration in the background and, once that
 * succeeds, asks the ad SDK for a splash ad in the container. Whatever reason the SDK gives for
 * finishing, onAdsReady is called; it does nothing here, and a subclass decides when to call
 * enterApp.
 */
package com.lorvidor.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lorvidor.main.util.Constants;
import com.lorvidor.main.util.util;
import com.xuancai.adsdk.AdSdk;

/**
 * 启动页：先取商店配置，再等开屏广告；广告结束或没有广告时调用 onAdsReady()
 */
public class BaseSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        FrameLayout container = findViewById(R.id.splash_container);
        util.runAsync(this, new util.APICallIntf() {
            @Override
            public void loadInBackground() {
                Constants.loadConfig();
            }

            @Override
            public void onSuccess() {
                // The SDK's reason is ignored; a shown, skipped or failed ad all lead to
                // onAdsReady.
                AdSdk.loadSplash(BaseSplashActivity.this, container, reason -> onAdsReady());
            }
        });
    }

    public void onAdsReady() {
    }

    public void enterApp() {
        Intent intent = new Intent(this, MainActivity.class);
        // Type 2 makes MainActivity show only the main screen, without opening the login or
        // top-app page. finish() removes the splash from the back stack.
        intent.putExtra("type", 2);
        startActivity(intent);
        finish();
    }
}
