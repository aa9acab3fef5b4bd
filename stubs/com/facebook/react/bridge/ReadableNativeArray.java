// Stand-in for React Native, whose runtime cannot run here: only what this app calls.
// The array that the bridge hands in, made from a JSON array's text; toString gives it as compact JSON.
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONException;

public class ReadableNativeArray implements ReadableArray {
    private final JSONArray array;

    public ReadableNativeArray(String json) throws JSONException {
        array = new JSONArray(json);
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
