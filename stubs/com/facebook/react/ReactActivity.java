// Stand-in for React Native, which can't run here: only the members that this project calls.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Starts the application's packages' native modules and shows a plain view that names the main
 * component, in place of React Native's renderer. No JavaScript runs.
 */
public abstract class ReactActivity extends Activity {
    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactNativeHost host = ((ReactApplication) getApplication()).getReactNativeHost();
        host.reactContext = new ReactApplicationContext(getApplication(), this);
        host.nativeModules.clear();
        for (ReactPackage reactPackage : host.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(host.reactContext)) {
                if (host.nativeModules.putIfAbsent(module.getName(), module) != null) {
                    throw new IllegalStateException("Native module " + module.getName()
                            + " tried to override another module of the same name");
                }
            }
        }
        TextView root = new TextView(this);
        root.setText(getMainComponentName());
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        ((ReactApplication) getApplication()).getReactNativeHost().reactContext.setCurrentActivity(null);
        super.onDestroy();
    }
}
