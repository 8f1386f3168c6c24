// Stand-in for React Native, which can't run here: only the members that this project calls.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    /** The module's constants for JavaScript; null when it has none. */
    public Map<String, Object> getConstants() {
        return null;
    }
}
