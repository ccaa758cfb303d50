/*
 * AdViewBase that carries ad data and the container that ShakeAnimationRunnable moves.
 */
package selvidor;

import android.widget.LinearLayout;

public final class ExpressAdView extends AdViewBase {
    public AdData adData;
    public LinearLayout container;
}
