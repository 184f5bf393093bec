package com.rscja.team.qcom.log;

import android.util.Log;

/**
 * The decoders' log; debug lines are written only while the debug switch (setprop
 * log.tag.DecoderLog DEBUG) is on.
 */
public class DecoderLog {
    /**
     * Read once when the class loads; a property set later takes effect only in a new process.
     */
    private static boolean debug = Log.isLoggable("DecoderLog", Log.DEBUG);

    public static boolean isDebug() {
        return debug;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        // String.valueOf writes a null message as "null".
        Log.e(tag, String.valueOf(msg));
    }
}
