/*
 * One instance per application context checks for audio output and turns proximity readings into
 * show and hide calls. resume() registers for the default proximity sensor; pause() unregisters
 * and resets the near state. Between the two, each reading is compared with a threshold, and the
 * listener is told only when the near state flips.
 */
package cn.briletia.coupon.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * What the device can do for sound coupons, and the guide: while resumed, the proximity sensor
 * tells the guide listener when the phone is held up to something (the shop's receiver) and when
 * it is taken away.
 */
public class DeviceCapabilities implements SensorEventListener {
	private static DeviceCapabilities instance;
	private final Context context;
	private GuideListener listener;
	private boolean near;

	private DeviceCapabilities(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DeviceCapabilities getInstance(Context context) {
		// Rebuilt when the application context differs; a rebuilt instance starts with no listener
		// and no sensor registration.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DeviceCapabilities(context);
		}
		return instance;
	}

	/** A sound coupon is played through the speaker. */
	public boolean isAudioCouponUnsupported() {
		return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT);
	}

	public void setGuideListener(GuideListener listener) {
		this.listener = listener;
	}

	public void resume() {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (sensor != null) {
			sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void pause() {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sm != null) {
			sm.unregisterListener(this);
		}
		// Because of this reset, the first near reading after the next resume is reported again
		// even if the phone never moved away.
		near = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Near means a reading below 5 cm or the sensor's maximum range, whichever is smaller. A
		// sensor whose range is 1 counts as near only at 0; one with range 8 counts as near under
		// 5.
		boolean isNear = event.values[0] < Math.min(5f, event.sensor.getMaximumRange());
		if (isNear != near) {
			near = isNear;
			if (listener != null) {
				listener.onGuide(isNear);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
