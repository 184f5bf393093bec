/*
 * Passes AIM lookups to BarcodeSymbolUtility, so qcom decoders share its table: "]E4" gives 3
 * (EAN-8), and null gives -1.
 */
package com.rscja.team.qcom.barcode.symbol;

import com.rscja.barcode.BarcodeSymbolUtility;

/**
 * The qcom decoders' view of the symbology table.
 */
public class SymbolMapper {
    private static final SymbolMapper instance = new SymbolMapper();

    public static SymbolMapper getInstance() {
        return instance;
    }

    public int fromAimId(String aimId) {
        return BarcodeSymbolUtility.getInstance().getSymbolIdByAim(aimId);
    }
}
