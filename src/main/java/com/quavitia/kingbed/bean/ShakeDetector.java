/*
 * Turns accelerometer readings into shake callbacks. The owner creates it with a Context, sets a
 * listener, then calls registerListener to start and unRegisterListener to stop. onSensorChanged
 * compares the total acceleration with gravity and limits how often the callback fires.
 */
package com.quavitia.kingbed.bean;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇检测：监听加速度传感器，合加速度超过重力的 SHAKE_THRESHOLD 倍即视为一次摇动，
 * 两次摇动之间至少相隔 SHAKE_INTERVAL 毫秒。
 */
public class ShakeDetector implements SensorEventListener {

	private static final float SHAKE_THRESHOLD = 2.0f;
	private static final long SHAKE_INTERVAL = 1500;

	private SensorManager mSensorManager;
	private onShakeListener mOnShakeListener;
	/**
	 * Zero means no shake has been counted yet, so the interval check never suppresses the first
	 * shake.
	 */
	private long mLastShakeTime = 0;

	public ShakeDetector(Context context) {
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(onShakeListener listener) {
		mOnShakeListener = listener;
	}

	/** 开始监听；没有加速度传感器时什么也不做 */
	public void registerListener() {
		if (mSensorManager == null) {
			return;
		}
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void unRegisterListener() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor != null
				&& event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Divides the magnitude by standard gravity, so a device at rest reads about 1. The
		// reading (15, 10, 5) gives about 18.7 / 9.81 ≈ 1.9, which is below the 2.0 threshold.
		double gForce = Math.sqrt(x * x + y * y + z * z)
				/ SensorManager.GRAVITY_EARTH;
		if (gForce < SHAKE_THRESHOLD) {
			return;
		}
		long now = SystemClock.elapsedRealtime();
		// elapsedRealtime does not follow wall-clock changes. Shakes within 1500 ms of the last
		// counted one are dropped.
		if (mLastShakeTime != 0 && now - mLastShakeTime < SHAKE_INTERVAL) {
			return;
		}
		mLastShakeTime = now;
		if (mOnShakeListener != null) {
			mOnShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface onShakeListener {
		void onShake();
	}
}
