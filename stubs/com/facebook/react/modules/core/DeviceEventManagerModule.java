// Stand-in for React Native, which can't run here: only the members that this project calls.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    /** JavaScript's device event emitter. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
