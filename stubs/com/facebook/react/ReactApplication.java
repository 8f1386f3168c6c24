// Stand-in for React Native, which can't run here: only the members that this project calls.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
