/*
 * Writes the SDK's messages to Logcat under the tag NPay: errors at error level, and request
 * parameters with their response at debug level.
 */
package com.elvetix.npay.utils;

import android.util.Log;

import com.loopj.android.http.RequestParams;

public class LogUtility {
    private static final String TAG = "NPay";

    public static void printGenericError(String message) {
        Log.e(TAG, message);
    }

    public static void printRequestRest(String response, RequestParams params) {
        Log.d(TAG, "Request: " + params + " Response: " + response);
    }
}
