// Stand-in for React Native, whose runtime cannot run here: only what this app calls.
// The JavaScript side's registry of apps; a component is handed the native modules by name when its app runs.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class AppRegistry {
    private static final Map<String, Consumer<Map<String, NativeModule>>> components = new HashMap<>();

    public static void registerComponent(String appKey, Consumer<Map<String, NativeModule>> component) {
        components.put(appKey, component);
    }

    static void runApplication(String appKey, Map<String, NativeModule> modules) {
        Consumer<Map<String, NativeModule>> component = components.get(appKey);
        // An unregistered key is silently skipped here; React Native's JavaScript AppRegistry
        // throws.
        if (component != null) {
            component.accept(modules);
        }
    }
}
