package com.cyvetro.alienjailbreak.helpers;

import android.util.Log;

/**
 * Every level logs under the one tag, so a single logcat filter shows all of this app's messages.
 */
public class DebugLog {
    private static final String LOGTAG="AlienJailbreak";

    /**
     * send a log message with level error to logcat.
     */
    public static final void LOGE(String msg) {
        Log.e(LOGTAG, msg);
    }

    /**
     * send a log message with level warning to logcat.
     */
    public static final void LOGW(String msg) {
        Log.w(LOGTAG, msg);
    }

    /**
     * send a log message with level debug to logcat.
     */
    public static final void LOGD(String msg) {
        Log.d(LOGTAG, msg);
    }

    /**
     * send a log message with level info to logcat.
     */
    public static final void LOGI(String msg) {
        Log.i(LOGTAG, msg);
    }
}
