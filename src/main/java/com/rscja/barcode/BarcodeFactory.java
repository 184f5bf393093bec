package com.rscja.barcode;

import android.os.Build;
import android.os.SystemProperties;

import com.rscja.team.mtk.barcode.barcode2d.DL2DSoftDecoder_mtk;
import com.rscja.team.mtk.barcode.barcode2d.Honeywell2DSoftDecoderProvider_mtk;
import com.rscja.team.qcom.honeywell.Honeywell2DDecoderProvider;
import com.rscja.team.qcom.honeywell.SoftDecoder;

/**
 * Hands out this device's decoder: the platform comes from Build.HARDWARE (mtk chips are named
 * "mt…", anything else is qcom), the scan engine from the system property ro.scanner.engine
 * ("dl" is the soft engine, anything else the Honeywell imager).
 */
public class BarcodeFactory {
    /**
     * Created when the class loads, so every caller shares one factory.
     */
    private static final BarcodeFactory instance = new BarcodeFactory();

    public static BarcodeFactory getInstance() {
        return instance;
    }

    /**
     * Each decoder is a singleton, so a device gets the same object at every call.
     */
    public BarcodeDecoder getBarcodeDecoder() {
        // For example, Build.HARDWARE "mt6765" counts as mtk and "qcom" does not.
        boolean mtk = Build.HARDWARE.startsWith("mt");
        // Any value other than exactly "dl", including an unset property, selects the Honeywell
        // imager.
        boolean soft = "dl".equals(SystemProperties.get("ro.scanner.engine"));
        if (mtk) {
            return soft ? DL2DSoftDecoder_mtk.getInstance() : Honeywell2DSoftDecoderProvider_mtk.getDecoder();
        }
        return soft ? SoftDecoder.getInstance() : Honeywell2DDecoderProvider.getDecoder();
    }
}
