package ly.img.android.pesdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the accelerometer and keeps the screen rotation that gravity shows.
 */
public class OrientationSensor implements SensorEventListener {

    /**
     * Static and volatile because the sensor callback writes it and callers on any thread read it.
     */
    private static volatile int screenRotation = 0;

    public static void initSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Each call registers one more listener. All of them write the same static value.
        sensorManager.registerListener(new OrientationSensor(), sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * @return 0, 90, 180 or 270: the degrees the device is turned counter-clockwise from upright.
     */
    public static int getScreenRotation() {
        return screenRotation;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        // Gravity points along the axis that is down: +y upright, +x turned to the left.
        if (Math.abs(y) >= Math.abs(x)) {
            screenRotation = y >= 0 ? 0 : 180;
        } else {
            screenRotation = x >= 0 ? 90 : 270;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
