/*
 * Declares a React Native bridge module base whose subclasses must implement sendEvent to push a
 * named event with parameters to JavaScript.
 */
package com.dradenix.rels_mobile;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;

abstract class AbstractLessonAssets extends ReactContextBaseJavaModule {
    public AbstractLessonAssets(ReactApplicationContext context)
    {
        super(context);
    }

    public abstract void sendEvent(String eventName, WritableMap params);
}
