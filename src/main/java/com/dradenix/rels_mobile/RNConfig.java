/*
 * Exposes the installed package's id, version name and version code to JavaScript as constants of
 * a module named RNConfig. Each call to getConstants asks the PackageManager about this app's own
 * package again.
 */
package com.dradenix.rels_mobile;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

// This class gives JavaScript the app's build values as module constants.
public class RNConfig extends ReactContextBaseJavaModule {
    private ReactApplicationContext context;
    /**
     * Serves both as the name JavaScript uses for the module and as the log tag.
     */
    private String TAG = "RNConfig";

    public RNConfig(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();

        // The values are read from the installed package, so they are the manifest's.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            constants.put("applicationId", info.packageName);
            constants.put("versionName", info.versionName);
            constants.put("versionCode", info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws before any put runs, so on this path JavaScript gets an empty
            // map instead of an error.
            Log.d(TAG, "Package not found: " + e.getMessage());
        }

        return constants;
    }
}
