/*
 * Checks SDK start-up under Robolectric with a shadow accelerometer. After PESDK.init it requires
 * that the application context is kept and that exactly one listener is registered on that
 * accelerometer. It then feeds four gravity readings and checks the rotation OrientationSensor
 * reports after each one.
 */
package ly.img.android;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import ly.img.android.pesdk.utils.OrientationSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PESDKTest {

    @Test
    public void initKeepsTheContextAndFollowsGravity() {
        Application application = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) application.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before init, so the listener registered during init has a
        // sensor to attach to.
        sensors.addSensor(accelerometer);

        PESDK.init(application);
        assertSame(application, PESDK.getAppContext());
        assertEquals(1, sensors.getListeners().size());
        assertTrue(sensors.hasListener(sensors.getListeners().get(0), accelerometer));

        // Gravity along x and y, and the rotation each shows.
        float[][] gravity = {{9.8f, 0.5f}, {0.5f, -9.8f}, {-9.8f, 0}, {0, 9.8f}};
        // Each reading takes one branch of the rotation choice. Dominant positive x gives 90,
        // dominant negative y gives 180, dominant negative x gives 270, and dominant positive y
        // gives 0.
        int[] rotations = {90, 180, 270, 0};
        for (int i = 0; i < gravity.length; i++) {
            // The z value is 0 and plays no part in the rotation.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{gravity[i][0], gravity[i][1], 0}).build());
            assertEquals(rotations[i], OrientationSensor.getScreenRotation());
        }
    }
}
