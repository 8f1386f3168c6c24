// Stand-in for React Native, which can't run here: only the members that this project calls.
package com.facebook.react.bridge;

/** Hands a method's result back to JavaScript. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, Throwable throwable);

    void reject(String code, String message, Throwable throwable);
}
