package com.rscja.team.mtk.barcode.symbol;

import com.rscja.barcode.BarcodeSymbolUtility;

/**
 * The mtk soft decoder's view of the symbology table.
 */
public class DlBarcodeSymbol_mtk {
    private static final DlBarcodeSymbol_mtk instance = new DlBarcodeSymbol_mtk();

    public static DlBarcodeSymbol_mtk getInstance() {
        return instance;
    }

    /**
     * Uses the shared table, so ids match those of the qcom decoders; a null AIM id gives UNKNOWN.
     */
    public int getSymbolIdByAIM(String aimId) {
        return BarcodeSymbolUtility.getInstance().getSymbolIdByAim(aimId);
    }
}
