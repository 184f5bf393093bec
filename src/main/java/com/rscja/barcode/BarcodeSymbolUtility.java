package com.rscja.barcode;

/**
 * The one table of symbologies: AIM symbology identifier prefix (ISO/IEC 15424), id and name.
 */
public class BarcodeSymbolUtility {
    /**
     * Returned for a null or unmatched AIM id; no table entry uses this id.
     */
    public static final int UNKNOWN = -1;

    // A longer prefix stands before the shorter one it starts with ("]E4" before "]E").
    private static final Object[][] SYMBOLOGIES = {
            {"]A", 0, "Code 39"},
            {"]B", 1, "Telepen"},
            {"]C", 2, "Code 128"},
            {"]E4", 3, "EAN-8"},
            {"]E", 4, "EAN-13"},
            {"]F", 5, "Codabar"},
            {"]G", 6, "Code 93"},
            {"]H", 7, "Code 11"},
            {"]I", 8, "Interleaved 2 of 5"},
            {"]L", 9, "PDF417"},
            {"]M", 10, "MSI"},
            {"]Q", 11, "QR Code"},
            {"]S", 12, "Standard 2 of 5"},
            {"]U", 13, "MaxiCode"},
            {"]d", 14, "Data Matrix"},
            {"]e", 15, "GS1 DataBar"},
            {"]z", 16, "Aztec"},
    };

    private static final BarcodeSymbolUtility instance = new BarcodeSymbolUtility();

    public static BarcodeSymbolUtility getInstance() {
        return instance;
    }

    /**
     * Returns the id of the symbology whose prefix the AIM id starts with, or UNKNOWN.
     */
    public int getSymbolIdByAim(String aimId) {
        if (aimId != null) {
            // The first match in table order wins, which is why longer prefixes come first: "]E4…"
            // gives 3 and "]E0…" gives 4.
            for (Object[] symbology : SYMBOLOGIES) {
                if (aimId.startsWith((String) symbology[0])) {
                    return (Integer) symbology[1];
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * Gives "Unknown" for UNKNOWN and for any id that is not in the table.
     */
    public String getBarcodeName(int symbology) {
        for (Object[] entry : SYMBOLOGIES) {
            if ((Integer) entry[1] == symbology) {
                return (String) entry[2];
            }
        }
        return "Unknown";
    }
}
