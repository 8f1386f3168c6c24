/*
 * Serves as the Android application object and gives React Native one host whose only package is
 * Dradenix. The host is built once with the application, and every call to getReactNativeHost
 * returns that same instance.
 */
package com.dradenix.rels_mobile;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    // React Native starts the native modules of these packages.
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost() {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new Dradenix());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
