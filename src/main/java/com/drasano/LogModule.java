/*
 * Exposes the log manager to React Native JavaScript under the bridge name that getName returns.
 * Each logging method turns the JavaScript argument array into one readable line with formatLog
 * and passes it to the singleton's debug with a level. file and error always write, while debug,
 * warn and info write only in debuggable builds. configLogger and rollLogFile forward to opening
 * the log file and to starting a new one.
 */
package com.drasano;

import android.content.pm.ApplicationInfo;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = "HCReactNativeLoggerBridge")
public class LogModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext mContext;
    private static final String DrasaNoManager = "HCReactNativeLoggerBridge";

    public LogModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    @Override
    public String getName() {
        return DrasaNoManager;
    }

    /**
     * Drops the first and last characters, adds spaces after commas and inside brackets and
     * braces, and swaps double quotes for single ones; e.g. ["a",{"b":1}] becomes 'a', { 'b':1 }.
     * Text shorter than two characters is returned unchanged.
     */
    private String formatLog(ReadableArray message){
        String raw = message.toString();
        if (raw.length() < 2) return raw;
        // remove the first and last square brackets
        return raw.substring(1, raw.length() - 1)
            .replace(",", ", ")
            .replace("[", "[ ")
            .replace("]", " ]")
            .replace("{", "{ ")
            .replace("}", " }")
            .replace("\"", "'");
    }

    // true when the app is built debuggable
   private boolean isApkDebug() {
        // Any exception while reading the flags is printed and treated as not debuggable, which
        // silences debug, warn and info.
        try {
            ApplicationInfo info = mContext.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @ReactMethod
    public void file(ReadableArray message) {
        // Written in every build type, as error is.
        LogManager.getInstance(mContext).debug(this.formatLog(message),LogManager.FILE);

    }

    @ReactMethod
    public void error(ReadableArray message) {

        LogManager.getInstance(mContext).debug(this.formatLog(message),LogManager.ERROR);
    }

    @ReactMethod
    public void debug(ReadableArray message) {
        if (isApkDebug()) {
            LogManager.getInstance(mContext).debug(this.formatLog(message),LogManager.DEBUG);
        }
    }

    @ReactMethod
    public void warn(ReadableArray message) {
        if (isApkDebug()) {
            LogManager.getInstance(mContext).debug(this.formatLog(message),LogManager.WARN);
        }
    }

    @ReactMethod
    public void info(ReadableArray message) {
        if (isApkDebug()) {
            LogManager.getInstance(mContext).debug(this.formatLog(message),LogManager.INFO);
        }
    }

    @ReactMethod
    public void rollLogFile(){
        // Closes any open file and starts a fresh one, whatever the current file's age or size.
        LogManager.getInstance(mContext).rollLogFile();
    }

    @ReactMethod
    public void configLogger() {
        // Opens the log file ahead of the first message; otherwise debug opens it on first use.
        LogManager.getInstance(mContext).startLog();
    }
}
