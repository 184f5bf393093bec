package com.rscja.team.mtk.barcode.barcode2d;

import com.rscja.barcode.BarcodeDecoder;

/**
 * Hands the package-private Honeywell2DSoftDecoder_mtk singleton to BarcodeFactory.
 */
public class Honeywell2DSoftDecoderProvider_mtk {
    /**
     * Public, so code outside the package can reach the decoder.
     */
    public static BarcodeDecoder getDecoder() {
        return Honeywell2DSoftDecoder_mtk.getInstance();
    }
}
