/*
 * Countdown that shows the whole seconds left on a skip label. When it ends, it sets the label to
 * the skip text and sets the shared AdData.canSkip flag.
 */
package selvidor;

import android.os.CountDownTimer;
import android.widget.TextView;

public final class SkipCountDownTimer extends CountDownTimer {

    public TextView skipTextView;

    @Override
    public final void onFinish() {
        AdData.canSkip = true;
        this.skipTextView.setText("跳过");
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Rounds to the nearest second: 2400 ms left shows "2s" and 2600 ms shows "3s".
        this.skipTextView.setText(Math.round((float)millisUntilFinished / 1000.0F) + "s");
    }

    protected SkipCountDownTimer() {
        super(0L, 0L);
    }
}
