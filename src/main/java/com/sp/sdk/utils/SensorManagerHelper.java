/*
 * Detects shakes by comparing each accelerometer reading with the one before it. The listener is
 * called when the change in the acceleration vector exceeds 12 m/s², at most once per second.
 * Registration happens in the constructor, so listening starts as soon as the object exists and
 * lasts until stop() unregisters it. A device with no accelerometer never reports. With a null
 * listener the callback is skipped, but the throttle time still advances.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇: 监听加速度传感器,两次读数的加速度变化超过阈值时回调onShake(1秒内只回调一次)
 */
public class SensorManagerHelper implements SensorEventListener {
    /**
     * 加速度变化阈值(m/s²)
     */
    private static final float SHAKE_THRESHOLD = 12f;
    /**
     * 两次回调的最小间隔(毫秒)
     */
    private static final long SHAKE_INTERVAL_TIME = 1000;
    private final SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    private float[] lastValues;
    /**
     * Starting one interval in the past means the first qualifying shake is never throttled.
     */
    private long lastShakeTime = -SHAKE_INTERVAL_TIME;

    public interface OnShakeListener {
        void onShake();
    }

    public SensorManagerHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * 停止监听加速度传感器
     */
    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Copying the three axes keeps lastValues independent of the event's own array.
        float[] values = new float[]{event.values[0], event.values[1], event.values[2]};
        float[] last = lastValues;
        lastValues = values;
        // The first reading only seeds lastValues, because a change needs two readings.
        if (last == null) {
            return;
        }
        float dx = values[0] - last[0];
        float dy = values[1] - last[1];
        float dz = values[2] - last[2];
        // Euclidean length of the change between readings. From (0, 0, 9.8) to (10, 0, 2), dx is
        // 10 and dz is -7.8, a change of about 12.7; that exceeds 12 and counts as a shake.
        double change = Math.sqrt(dx * dx + dy * dy + dz * dz);
        long now = System.currentTimeMillis();
        if (change > SHAKE_THRESHOLD && now - lastShakeTime >= SHAKE_INTERVAL_TIME) {
            lastShakeTime = now;
            if (onShakeListener != null) {
                onShakeListener.onShake();
            }
        }
    }

    /**
     * Accuracy changes are ignored; only onSensorChanged drives detection.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
