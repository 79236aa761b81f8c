/*
 * Holds a kept version constant and a kept private init that passes PESDK's app context to
 * OrientationSensor.initSensor.
 */
package ly.img.android;

import android.support.annotation.Keep;

import ly.img.android.pesdk.utils.OrientationSensor;

@Keep
class PESDKInit {

	@Keep
	public static final String VERSION_NAME = "6.6.0";

	@Keep
	private static void init() {
		OrientationSensor.initSensor(PESDK.getAppContext());
	}
}
