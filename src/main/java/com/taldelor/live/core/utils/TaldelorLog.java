/*
 * Writes a debug-level message under the given tag through Android's Log.d.
 */
package com.taldelor.live.core.utils;

import android.util.Log;

public class TaldelorLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
