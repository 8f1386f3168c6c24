// Stand-in for React Native, which can't run here: only the members that this project calls.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Holds the app's packages, and the context and native modules that ReactActivity starts from them. */
public abstract class ReactNativeHost {
    ReactApplicationContext reactContext;
    final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();

    protected abstract List<ReactPackage> getPackages();

    public ReactApplicationContext getReactContext() {
        return reactContext;
    }

    /** The started modules by the name that JavaScript calls them by. */
    public Map<String, NativeModule> getNativeModules() {
        return nativeModules;
    }
}
