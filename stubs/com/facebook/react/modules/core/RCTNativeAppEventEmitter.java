// Stand-in for React Native, which can't run here: only the members that this project calls.
package com.facebook.react.modules.core;

/** JavaScript's native app event emitter. */
public interface RCTNativeAppEventEmitter {
    void emit(String eventName, Object data);
}
