/*
 * Click handler for an ExpressAdView. It logs the ad info, tells the optional interaction listener
 * which express view was clicked, then passes the click to the ad's NativeAdBase.
 */
package selvidor;

import android.view.View;

import com.xuancai.adsdk.XCNativeExpressAd;

public final class ExpressAdClickListener implements View.OnClickListener {

    public ExpressAdView adView;

    @Override
    public final void onClick(View v) {
        AdLogger.log("111>>>>>>>>>>>>>>>" + this.adView.adData.adInfo);
        AdData adData = this.adView.adData;
        XCNativeExpressAd.ExpressAdInteractionListener listener = adData.interactionListener;
        if (listener != null) {
            // The listener is notified before the ad's own click handling. A null listener only
            // skips this notification.
            listener.onAdClicked(adData.expressView, 0);
        }
        ((NativeAdBase) adData.nativeAd).handleClick(adData);
    }
}
