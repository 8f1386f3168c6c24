// Stand-in for React Native, which can't run here: only the members that this project calls.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

/** A plain map, which the JavaScript side's stand-in reads as it is. */
public class WritableNativeMap extends LinkedHashMap<String, Object> implements WritableMap {
    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }
}
