/*
 * Countdown for a splash skip label. Each tick shows the rounded seconds left, and on finish the
 * label changes to the skip text and AdData.canSkip is set.
 */
package selvidor;

import android.os.CountDownTimer;
import android.widget.TextView;

public final class SplashSkipTimer extends CountDownTimer {

    public TextView skipTextView;

    @Override
    public final void onFinish() {
        this.skipTextView.setText("跳过");
        AdData.canSkip = true;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Math.round rounds halves up: 1499 ms left shows "1s" and 1500 ms shows "2s".
        this.skipTextView.setText(Math.round((float) millisUntilFinished / 1000f) + "s");
    }

    protected SplashSkipTimer() {
        super(0L, 0L);
    }
}
