/*
 * Accelerometer listener for ImageAdController that treats a strong enough reading as a shake. It
 * vibrates for 500 ms and renders. When vibrateEnabled is set, it also marks the trigger, calls
 * onShow, unregisters itself and stops orientation listening, then cancels the vibration 500 ms
 * later.
 */
package selvidor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

public final class ShakeListener implements SensorEventListener {
    public final ImageAdController adController;

    public ShakeListener(ImageAdController controller) {
        this.adController = controller;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float[] values = sensorEvent.values;
        // Example with maxRetries 15: x = 18 passes, while x = 3 fails even if y is 20, since only
        // the first axis is checked.
        boolean valid = true;
        int index = 0;
        int count = 0;
        // stays valid only when there are no values or the first one is above the threshold
        while (index < values.length && !(Math.abs(values[index]) > adController.maxRetries) && ++count < 3) {
            index++;
            valid = false;
        }
        if (!valid) {
            return;
        }
        if (!adController.autoPlay) {
            AdLogger.log("no do shake");
            return;
        }
        adController.vibrator.vibrate(500L);
        adController.render();
        // Without vibrateEnabled the listener stays registered, so each later shake vibrates and
        // renders again.
        if (!adController.vibrateEnabled) {
            return;
        }
        adController.hasTriggered = true;
        adController.onShow();
        adController.sensorManager.unregisterListener(adController.shakeListener);
        // new Handler() binds to the calling thread's Looper, which that thread must have.
        new Handler().postDelayed(this::cancelTimer, 500L);
        adController.stopOrientation();
    }

    private void cancelTimer() {
        adController.vibrator.cancel();
    }
}
