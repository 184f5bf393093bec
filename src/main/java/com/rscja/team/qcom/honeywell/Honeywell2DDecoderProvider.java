package com.rscja.team.qcom.honeywell;

import com.rscja.barcode.BarcodeDecoder;

/**
 * Hands the package-private Honeywell2DDecoder singleton to BarcodeFactory.
 */
public class Honeywell2DDecoderProvider {
    /**
     * Public, so code outside the package can reach the decoder.
     */
    public static BarcodeDecoder getDecoder() {
        return Honeywell2DDecoder.getInstance();
    }
}
