/*
 * Wraps JSONObject.put so that a JSONException, for example from a non-finite double, is logged
 * rather than thrown, and the object is left without that key.
 */
package com.qiniu.droid.rtc.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    public static void putJsonSafe(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            RtcLogger.logError("jsonPut error: " + e.getMessage());
        }
    }

}
