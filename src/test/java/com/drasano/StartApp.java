/*
 * Runs under JUnit and Robolectric but serves as a driver. It reads bridge calls from the path in
 * system property calls, registers them to replay when MainActivity launches, and then prints each
 * log file's name with its lines indented by two spaces, in name order. Setting system property
 * debuggable marks the app debuggable first.
 */
package com.drasano;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.facebook.react.AppRegistry;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableNativeArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * The start: plays the JavaScript app "DrasaNo", which makes the bridge calls of the file that
 * -Dcalls names, one a line; launches MainActivity; then prints every log file and its lines.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        List<String> calls = Files.readAllLines(Paths.get(System.getProperty("calls")));
        AppRegistry.registerComponent("DrasaNo", modules -> {
            NativeModule bridge = modules.get("HCReactNativeLoggerBridge");
            try {
                for (String call : calls) {
                    // Each line is a method name, optionally followed by one space and a JSON
                    // array for a single ReadableArray argument; for example, "file ["a",1]" calls
                    // file with that array and "rollLogFile" calls it with none. The limit of 2
                    // keeps spaces inside the JSON.
                    String[] parts = call.trim().split(" ", 2);
                    if (parts.length == 1) {
                        // getMethod sees only public methods, so an unknown name or a wrong
                        // argument shape throws NoSuchMethodException.
                        bridge.getClass().getMethod(parts[0]).invoke(bridge);
                    } else {
                        bridge.getClass().getMethod(parts[0], ReadableArray.class)
                            .invoke(bridge, new ReadableNativeArray(parts[1]));
                    }
                }
            } catch (Exception e) {
                // The consumer cannot throw checked exceptions, so any failed call is rethrown
                // unchecked and fails the launch and the run.
                throw new RuntimeException(e);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the property's value is "true", ignoring case.
        if (Boolean.getBoolean("debuggable")) {
            app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        File[] files = app.getExternalFilesDir(LogManager.FOLD_NAME).listFiles();
        // The names are stamped year first, so sorting by path prints the files in time order.
        Arrays.sort(files);
        for (File file : files) {
            System.out.println(file.getName());
            for (String line : Files.readAllLines(file.toPath())) {
                System.out.println("  " + line);
            }
        }
    }
}
