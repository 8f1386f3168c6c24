// Stand-in for React Native, which can't run here: only the members that this project calls.
package com.facebook.react.bridge;

public interface WritableMap {
    void putString(String key, String value);

    void putInt(String key, int value);
}
