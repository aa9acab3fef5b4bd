// Stand-in for React Native, whose runtime cannot run here: only what this app calls.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
