// Stand-in for React Native, which can't run here: only the members that this project calls.
package com.facebook.react.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayDeque;

/**
 * Listens to the accelerometer, when the device has one. The rule: a reading is a strong movement when
 * its acceleration differs from gravity by more than gravity itself; four strong movements within one
 * second (by the readings' timestamps) are a shake, and the count starts again after it.
 */
public class ShakeDetector implements SensorEventListener {
    public interface ShakeListener {
        void onShake();
    }

    private static final int MOVEMENTS_PER_SHAKE = 4;
    private static final long SHAKE_WINDOW_NS = 1_000_000_000L;

    private final ShakeListener mShakeListener;
    private final ArrayDeque<Long> mMovements = new ArrayDeque<>();

    public ShakeDetector(ShakeListener listener) {
        mShakeListener = listener;
    }

    public void start(SensorManager manager) {
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double beyondGravity = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        if (beyondGravity <= SensorManager.GRAVITY_EARTH) {
            return;
        }
        mMovements.addLast(event.timestamp);
        while (event.timestamp - mMovements.peekFirst() > SHAKE_WINDOW_NS) {
            mMovements.removeFirst();
        }
        if (mMovements.size() >= MOVEMENTS_PER_SHAKE) {
            mMovements.clear();
            mShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
