package com.rscja.team.mtk.utility;

import com.rscja.team.qcom.log.DecoderLog;

/**
 * The mtk decoders' log: the decoders' one log, with its debug switch.
 */
public class LogUtility_mtk {
    /**
     * Follows DecoderLog's switch, which is read once when DecoderLog loads.
     */
    public static boolean isDebug() {
        return DecoderLog.isDebug();
    }

    /**
     * Written only while that switch is on.
     */
    public static void myLogDebug(String tag, String msg) {
        DecoderLog.debug(tag, msg);
    }

    public static void myLogInfo(String tag, String msg) {
        DecoderLog.info(tag, msg);
    }

    public static void myLogErr(String tag, String msg) {
        DecoderLog.error(tag, msg);
    }
}
