/*
 * Passes tagged error, debug and info messages straight to Android's Log; the class has no state
 * and no instances.
 */
package com.evvivo.common.debug.internal;

import android.util.Log;

public final class DebugLog {

    private DebugLog() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
