package com.zaltevex.musicplayer.dialogs;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Calls the listener when total acceleration exceeds 1.9 g, at most once per 500 ms.
 */
public final class ShakeDetector implements SensorEventListener {

	public interface OnShakeListener {
		/**
		 * Called when shaking is detected.
		 */
		void onShake();
	}

	/** the current listener */
	public OnShakeListener listener;

	/** time in ms when the last shake has happened */
	private long lastShakeTime;
	/** how long to wait until shake can be triggered again */
	private static final int SHAKE_TIMEOUT = 500;

	/** count of shakes so far */
	private int shakeCount;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	@Override
	public void onSensorChanged(final SensorEvent event) {

		// Reading the field once means a concurrent reassignment cannot change the listener
		// between the null check and the call.
		final OnShakeListener listener = this.listener;
		if (listener == null) {
			return;
		}

		final float x = event.values[SensorManager.DATA_X];
		final float y = event.values[SensorManager.DATA_Y];
		final float z = event.values[SensorManager.DATA_Z];
		final float g = SensorManager.GRAVITY_EARTH;

		// normalize
		final float gX = (x / g);
		final float gY = (y / g);
		final float gZ = (z / g);

		// Magnitude in multiples of g, including gravity. A device at rest with z = 9.81 gives
		// about 1.0.
		final float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);


		if (gForce > 1.9f) {
			final long now = System.currentTimeMillis();

			// ignore shake events too close to each other (500ms)
			if (this.lastShakeTime + SHAKE_TIMEOUT <= now) {

				// reset the shake count after 3 seconds of no shakes
				if (this.lastShakeTime + 3000 < now) {
					this.shakeCount = 0;
				}

				// Only shakes that pass the 500 ms gap update the time, so a continuous shake
				// fires about twice per second.
				this.lastShakeTime = now;
				this.shakeCount++;

				listener.onShake();
			}
		}
	}
}
