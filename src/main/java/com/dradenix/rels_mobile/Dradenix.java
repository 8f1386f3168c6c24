/*
 * Registers the app's native modules with React Native. Each call to createNativeModules builds a
 * new instance of each of five modules, all given the same application context. No view managers
 * are supplied.
 */
package com.dradenix.rels_mobile;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Dradenix implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {

        List<NativeModule> modules = new ArrayList<>();

        modules.add(new LessonAssets(context));
        modules.add(new Recorder(context));
        modules.add(new Shake(context));
        modules.add(new Screenshot(context));
        modules.add(new RNConfig(context));

        return modules;
    }

    // Required interface methods
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No custom native views are exposed, so an empty immutable list is returned.
        return Collections.emptyList();
    }
}
