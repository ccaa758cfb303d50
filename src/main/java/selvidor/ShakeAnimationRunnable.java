/*
 * When run, moves the ad view's container up 50 px and back twice over 2 seconds, about 500 ms per
 * leg. adView must be set before it runs.
 */
package selvidor;

import android.animation.ObjectAnimator;

/**
 * 抖动动画，整体上下抖动2s
 */
public final class ShakeAnimationRunnable implements Runnable {
    public ExpressAdView adView;

    @Override
    public final void run() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(adView.container, "translationY", 0.0F, -50.0F, 0.0F, -50.0F, 0.0F);
        objectAnimator.setDuration(2000L);
        objectAnimator.start();
    }
}
