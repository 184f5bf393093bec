package com.rscja.team.mtk.utility;

import android.util.Log;

/**
 * The mtk decoders' log; debug lines are written only while the debug switch is on.
 */
public class LogUtility_mtk {
    private static boolean debug = Log.isLoggable("LogUtility_mtk", Log.DEBUG);

    public static boolean isDebug() {
        return debug;
    }

    public static void myLogDebug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void myLogInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void myLogErr(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
