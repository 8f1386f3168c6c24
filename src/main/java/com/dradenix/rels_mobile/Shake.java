/*
 * Forwards device shakes to JavaScript as a deviceShaken event with no payload. The constructor
 * builds a ShakeDetector whose listener calls sendEvent, then starts it on the system sensor
 * service right away. Shake detection therefore begins as soon as the module is created.
 */
package com.dradenix.rels_mobile;

import android.content.Context;
import android.hardware.SensorManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.common.ShakeDetector;
import com.facebook.react.modules.core.DeviceEventManagerModule;

// This class detects shake events on Android
public class Shake extends ReactContextBaseJavaModule {
    private final ShakeDetector mShakeDetector;
    private ReactApplicationContext context;

    public Shake(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;

        // start a shake listener
        mShakeDetector = new ShakeDetector(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                sendEvent();
            }
        });

        // start registers the detector with the sensor manager, which is why the context is needed
        // before it is called.
        mShakeDetector.start((SensorManager)context.getSystemService(Context.SENSOR_SERVICE));
    }

    @Override
    public String getName() {
        return "Shake";
    }

    public void sendEvent() {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("deviceShaken", null);
    }
}
