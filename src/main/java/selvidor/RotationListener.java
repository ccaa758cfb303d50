/*
 * Turns a large tilt into a trigger for ImageAdController. Each orientation reading is compared
 * with the previous one in lastIndex, and a jump above rotationThreshold leads to render. When
 * sensorEnabled is set, it also leads to onShow and to shutting down both orientation and sensor
 * listening.
 */
package selvidor;

import android.content.Context;
import android.view.OrientationEventListener;

public final class RotationListener extends OrientationEventListener {
    public final ImageAdController adController;

    public RotationListener(ImageAdController controller, Context context) {
        super(context);
        this.adController = controller;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        int angle = (orientation + 360) % 360;
        // 0 when the angle is between 15 and 345 degrees, and a trigger only counts then.
        int nearUpright = (angle >= 15 && angle <= 345) ? 0 : 1;
        int last = adController.lastIndex;
        if (angle == last) {
            return;
        }
        // Raw difference with no wrap-around: going from 20 to 80 with threshold 45 gives 60 and
        // triggers, and a lastIndex of -1 marks that there is no earlier reading.
        int delta = Math.abs(last - angle);
        boolean exceeded =
                adController.lastIndex != -1 && delta > adController.rotationThreshold && nearUpright == 0;
        // Stored before the checks below, so every new reading becomes the next baseline.
        adController.lastIndex = angle;
        if (!exceeded) {
            return;
        }
        if (!adController.autoPlay) {
            AdLogger.log("no do rotate");
            return;
        }
        adController.render();
        if (!adController.sensorEnabled) {
            return;
        }
        adController.hasTriggered = true;
        adController.onShow();
        adController.stopOrientation();
        adController.stopSensors();
    }
}
