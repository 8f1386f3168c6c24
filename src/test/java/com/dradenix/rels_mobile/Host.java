package com.dradenix.rels_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext.JSCall;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Launches the app as Android does and plays the JavaScript side; the tests and Start build on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    protected ActivityController<MainActivity> activity;
    protected ReactNativeHost host;
    private long sensorTime;

    /** Gives the device the accelerometer that Robolectric lacks, then launches MainActivity. */
    protected void launch() {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        host = ((ReactApplication) app).getReactNativeHost();
    }

    /** Robolectric's recorder writes no file: the recording, and only it, plays for one second. */
    protected void recordingPlaysForOneSecond() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(app.getFilesDir(), "studentRecording.mpeg4")
                .getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @SuppressWarnings("unchecked")
    protected <T> T module(String name) {
        return (T) host.getNativeModules().get(name);
    }

    /** The data of each event of that name emitted so far. */
    protected List<Object> events(String name) {
        List<Object> data = new ArrayList<>();
        for (JSCall call : host.getReactContext().getJSCalls()) {
            if (call.args[0].equals(name)) {
                data.add(call.args[1]);
            }
        }
        return data;
    }

    /** Idles the main looper, letting its clock run, until the event has been emitted count times; false after 30 s. */
    protected boolean await(String name, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; events(name).size() < count; Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return true;
    }

    /** One accelerometer reading, 100 ms after the previous one. */
    protected void accel(float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z})
                .setTimestamp(sensorTime += 100_000_000L)
                .build());
    }

    /** Calls a module's method with a Result as its Promise. */
    protected static Result call(Consumer<Promise> method) {
        Result result = new Result();
        method.accept(result);
        return result;
    }

    /** A Promise that keeps what the call resolved or rejected. */
    protected static class Result implements Promise {
        public boolean settled;
        public Object value;
        public String error;

        @Override
        public void resolve(Object value) {
            settled = true;
            this.value = value;
        }

        @Override
        public void reject(String code, Throwable throwable) {
            reject(code, null, throwable);
        }

        @Override
        public void reject(String code, String message, Throwable throwable) {
            settled = true;
            error = code + (message == null ? "" : ": " + message);
        }

        @Override
        public String toString() {
            return error != null ? "rejected " + error : "resolved " + value;
        }
    }
}
