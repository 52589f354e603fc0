/*
 * Base for detectors that keep a per-instance trail of timestamped log entries and export it as
 * JSON. When disabled, addLog neither stores nor prints anything, and buildLogJson then yields an
 * empty array.
 */
package com.rsa.mobilesdk.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LogCollector {


    private List<String> logEntries;

    private boolean enabled;

    LogCollector(boolean enabled) {
        this.logEntries = new ArrayList<>();
        this.enabled = enabled;
    }

    protected void addLog(String key, String value) {
        if (enabled && logEntries != null) {
            // Entries take the form millis-key-value, so key 1001 with value 0 gives
            // "<millis>-1001-0".
            logEntries.add(System.currentTimeMillis() + "-" + key + "-" + value);
        }
        logTagged("LogCollector", key, value);
    }

    protected String buildLogJson(String key) {
        String retVal = null;

        try {

            final JSONObject extrasJsonObj = new JSONObject();
            final JSONArray extraArr = new JSONArray();
            if (logEntries != null) {
                for (final String val : logEntries) {
                    extraArr.put(val);
                }
            }

            // With key RootDetection the result looks like {"RootDetection":[...entries...]}; if
            // building the JSON throws, null is returned.
            extrasJsonObj.put(key, extraArr);

            retVal = extrasJsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    protected boolean isEnabled() {
        return enabled;
    }

    protected void logTagged(String tag, String key, String value) {
        if (enabled) {
            Log.i(tag, (key + "@" + value + "@1"));
        }
    }
}
