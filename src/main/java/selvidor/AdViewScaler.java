/*
 * Ad view that rescales its title, description, label, icon, logo and rating star from the height
 * it is offered each time it is measured, then measures normally.
 */
package selvidor;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdViewScaler extends AdViewBase {
    public TextView adLabel;
    public TextView descView;
    public ImageView iconView;
    public ImageView logoView;
    public TextView titleView;
    public LinearLayout ratingContainer;

    @Override
    public final void onMeasure(int w, int h) {
        // Height is capped at 150, so at 150 or more every size equals its base value, while at
        // height 75 the title gets 75*12/150 = 6.
        int scale = Math.min(MeasureSpec.getSize(h), 150);
        if (titleView != null) {
            titleView.setTextSize(scale * 12 / 150);
        }
        if (descView != null) {
            // Integer division runs before the float conversion, so at scale 100 the text size is
            // 6, not 6.67, and the same value is reused as the bottom padding.
            float descText = scale * 10 / 150;
            descView.setTextSize(descText);
            int descPad = scale * 2 / 150;
            descView.setPadding(0, ScreenUtil.dpToPx(descPad), 0, ScreenUtil.dpToPx(descText));
        }
        if (adLabel != null) {
            adLabel.setTextSize(scale * 6 / 150);
        }
        if (iconView != null) {
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, ScreenUtil.dpToPx(scale * 100 / 150));
            // 85 is Gravity.BOTTOM | Gravity.RIGHT, pinning the icon to the bottom-right of its
            // FrameLayout parent.
            iconParams.gravity = 85;
            iconView.setLayoutParams(iconParams);
        }
        if (logoView != null) {
            float logoPx = scale * 40 / 150;
            LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                    ScreenUtil.dpToPx(logoPx), ScreenUtil.dpToPx(logoPx));
            // 3 is Gravity.LEFT.
            logoParams.gravity = 3;
            logoView.setLayoutParams(logoParams);
        }
        if (ratingContainer != null) {
            int pad = ScreenUtil.dpToPx(scale * 6 / 150);
            int ratingSize = ScreenUtil.dpToPx(scale * 16 / 150);
            // Only the first child is resized; getChildAt returns null for an empty container,
            // which the next check covers.
            ImageView star = (ImageView) ratingContainer.getChildAt(0);
            if (star != null) {
                star.setLayoutParams(new LinearLayout.LayoutParams(ratingSize, ratingSize));
            }
            ratingContainer.setPadding(pad, pad, pad, pad);
        }
        // Called last so the children are measured with the sizes just set.
        super.onMeasure(w, h);
    }
}
