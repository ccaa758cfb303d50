/*
 * Pause and resume hooks for an interstitial activity, acting on AdData's shared static state. On
 * pause, a running countdown is finished at once and discarded. On resume, the paused flag is
 * cleared.
 */
package selvidor;

import com.xuancai.adsdk.activity.InteractionViewActivity;
import com.xuancai.adsdk.api.NativeExpressAd$InteractionAdCallback;

/**
 * 插屏广告回调函数（pause/resume）
 */
public final class InteractionAdCallbackImpl implements NativeExpressAd$InteractionAdCallback {

    public final InteractionViewActivity activity;

    @Override
    public final void onPause() {
        AdLogger.log("onPause");
        //当倒计时存在时取消
        if (AdData.countDownTimer != null) {
            AdData.countDownTimer.onFinish();
            AdData.countDownTimer.cancel();
            AdData.countDownTimer = null;
        }
    }

    @Override
    public final void onResume() {
        AdLogger.log("onResume");
        AdData.isPaused = false;
    }

    public InteractionAdCallbackImpl(InteractionViewActivity activity) {
        this.activity = activity;
    }
}
