// Stand-in for React Native, which can't run here: only the members that this project calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The modules' context over the application. No JavaScript runs: each call that native code makes on
 * a JavaScript module is kept in order, for the JavaScript side's stand-in to read.
 */
public class ReactApplicationContext extends ContextWrapper {
    /** One call on a JavaScript module: the module's interface, the method's name and its arguments. */
    public static class JSCall {
        public final Class<?> module;
        public final String method;
        public final Object[] args;

        JSCall(Class<?> module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args;
        }
    }

    private final List<JSCall> jsCalls = new ArrayList<>();
    private Activity currentActivity;

    public ReactApplicationContext(Context base, Activity currentActivity) {
        super(base);
        this.currentActivity = currentActivity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
                (proxy, method, args) -> {
                    jsCalls.add(new JSCall(jsInterface, method.getName(), args));
                    return null;
                }));
    }

    public List<JSCall> getJSCalls() {
        return jsCalls;
    }
}
