/*
 * Enters the app as soon as BaseSplashActivity reports its ads ready.
 */
package com.lorvidor.main;

public class SplashActivity extends BaseSplashActivity {

    @Override
    public void onAdsReady() {
        enterApp();
    }

}
