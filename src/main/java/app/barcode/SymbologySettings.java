/*
 * Translates a Symbology constant into the decoder's numeric symbology code and pushes
 * caller-chosen settings for that code into a Decoder. applySymbologyConfig gets the code from
 * toSymbologyCode and puts it in field a of a fresh SymbologyConfig. For the two groups of codes
 * it handles, it passes that object to decoder.getSymbologyConfig and tags it with b = 7 or b = 1.
 * It then overlays fields from the caller's config and sends the result with setSymbologyConfig.
 * Other codes are not sent, and the method returns false.
 */
package app.barcode;

import android.util.Log;

import com.hsm.barcode.Decoder;
import com.hsm.barcode.SymbologyConfig;

public class SymbologySettings {
    private String tag = "SymbologyConfiguration_Symbology";
    /**
     * When true, the Log.i and Log.d calls it guards print ranges, flags and fall-through
     * messages; as false they are skipped.
     */
    private boolean debug = false;

    /**
     * toSymbologyCode switches on ordinal(), so declaration order here is the mapping key;
     * inserting, removing or reordering a constant changes the code of every constant after it.
     */
    public enum Symbology {
        SYM_AZTEC,
        SYM_CODABAR,
        SYM_CODE11,
        SYM_CODE128,
        SYM_CODE39,
        SYM_CODE93,
        SYM_COMPOSITE,
        SYM_DATAMATRIX,
        SYM_EAN8,
        SYM_EAN13,
        SYM_INT25,
        SYM_MAXICODE,
        SYM_MICROPDF,
        SYM_PDF417,
        SYM_QR,
        SYM_RSS,
        SYM_UPCA,
        SYM_UPCE0,
        SYM_UPCE1,
        SYM_ISBT,
        SYM_BPO,
        SYM_CANPOST,
        SYM_AUSPOST,
        SYM_IATA25,
        SYM_CODABLOCK ,
        SYM_JAPOST ,
        SYM_PLANET ,
        SYM_DUTCHPOST ,
        SYM_MSI ,
        SYM_TLCODE39 ,
        SYM_TRIOPTIC ,
        SYM_CODE32 ,
        SYM_STRT25 ,
        SYM_MATRIX25 ,
        SYM_CHINAPOST ,
        SYM_KOREAPOST ,
        SYM_TELEPEN ,
        SYM_COUPONCODE ,
        SYM_USPS4CB ,
        SYM_IDTAG ,
        SYM_GS1_128 ,
        SYM_HANXIN ,
        SYM_GRIDMATRIX ,
        SYM_POSTALS ,
        SYM_US_POSTALS1 ,
        SYMBOLOGIES ,
        SYM_ALL;
    }

    // Maps the symbology to the decoder's numeric symbology id, -1 if unknown
    private int toSymbologyCode(SymbologySettings.Symbology type) {
        // An increasing ordinal-to-code lookup with gaps. Ordinals 0 to 4 map to themselves, then
        // the codes jump: SYM_CODE93 (5) becomes 6, SYM_QR (14) becomes 17, SYM_GS1_128 (40)
        // becomes 47 and SYM_ALL (46) becomes 100. No constant produces 5, 14, 16, 37, 41, 42 or
        // 46.
        int code = -1;
        switch(type.ordinal()) {
            case 0:
                code = 0;
                break;
            case 1:
                code = 1;
                break;
            case 2:
                code = 2;
                break;
            case 3:
                code = 3;
                break;
            case 4:
                code = 4;
                break;
            case 5:
                code = 6;
                break;
            case 6:
                code = 7;
                break;
            case 7:
                code = 8;
                break;
            case 8:
                code = 9;
                break;
            case 9:
                code = 10;
                break;
            case 10:
                code = 11;
                break;
            case 11:
                code = 12;
                break;
            case 12:
                code = 13;
                break;
            case 13:
                code = 15;
                break;
            case 14:
                code = 17;
                break;
            case 15:
                code = 18;
                break;
            case 16:
                code = 19;
                break;
            case 17:
                code = 20;
                break;
            case 18:
                code = 21;
                break;
            case 19:
                code = 22;
                break;
            case 20:
                code = 23;
                break;
            case 21:
                code = 24;
                break;
            case 22:
                code = 25;
                break;
            case 23:
                code = 26;
                break;
            case 24:
                code = 27;
                break;
            case 25:
                code = 28;
                break;
            case 26:
                code = 29;
                break;
            case 27:
                code = 30;
                break;
            case 28:
                code = 31;
                break;
            case 29:
                code = 32;
                break;
            case 30:
                code = 33;
                break;
            case 31:
                code = 34;
                break;
            case 32:
                code = 35;
                break;
            case 33:
                code = 36;
                break;
            case 34:
                code = 38;
                break;
            case 35:
                code = 39;
                break;
            case 36:
                code = 40;
                break;
            case 37:
                code = 43;
                break;
            case 38:
                code = 44;
                break;
            case 39:
                code = 45;
                break;
            case 40:
                code = 47;
                break;
            case 41:
                code = 48;
                break;
            case 42:
                code = 49;
                break;
            case 43:
                code = 50;
                break;
            case 44:
                code = 51;
                break;
            case 45:
                code = 52;
                break;
            case 46:
                code = 100;
        }
        return code;
    }

    /**
     * Returns true only when a configuration was sent to the decoder. A null config returns false
     * before the decoder is touched.
     */
    public boolean applySymbologyConfig(Decoder decoder, SymbologySettings.Symbology sym, SymbologyConfig config) {
        if (config == null) {
            return false;
        }
        else {
            SymbologyConfig symConfig = new SymbologyConfig();
            int type = toSymbologyCode(sym);
            symConfig.a = type;
            // There are three outcomes. The first group gets b = 7 and later takes c, d and e from
            // config. The second gets b = 1 and takes only c. Other codes skip getSymbologyConfig
            // and keep b as the SymbologyConfig constructor set it. For example, SYM_CODE128 gives
            // 3 (first group) and SYM_EAN13 gives 10 (second group).
            switch(type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 11:
                case 12:
                case 13:
                case 15:
                case 17:
                case 18:
                case 26:
                case 27:
                case 31:
                case 35:
                case 36:
                case 38:
                case 39:
                case 40:
                case 47:
                case 48:
                    decoder.getSymbologyConfig(symConfig);
                    // Both range values are read after getSymbologyConfig and appear only in the
                    // debug log; they do not change symConfig.
                    int defLength = decoder.getSymbologyMinRange(type);
                    int defMaxLength = decoder.getSymbologyMaxRange(type);
                    if (debug) {
                        Log.i(this.tag, "min_default=" + defLength + "  max_default" + defMaxLength);
                    }

                    symConfig.b = 7;
                    break;
                case 5:
                case 14:
                case 37:
                case 46:
                case 49:
                case 50:
                case 52:
                // default sits among the cases but still ends in break, so codes such as 49, 50,
                // 52 and 100 do not fall into the b = 1 group below.
                default:
                    break;
                case 9:
                case 10:
                case 16:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 28:
                case 29:
                case 30:
                case 32:
                case 33:
                case 34:
                case 43:
                case 44:
                case 45:
                case 51:
                    decoder.getSymbologyConfig(symConfig);

                    symConfig.b = 1;
            }

            if (type == 16) {
                Log.d(this.tag, "Configure SYM_POSTNET");
            }

            // config.e and config.d overwrite symConfig only when positive, so 0 or a negative
            // value keeps what getSymbologyConfig left there; c is always copied, even 0. Example:
            // config.e = 20 and config.d = 0 send e = 20 with d as getSymbologyConfig filled it.
            if (symConfig.b == 7) {
                if (config.e > 0) {
                    symConfig.e = config.e;
                }

                if (config.d > 0) {
                    symConfig.d = config.d;
                }

                symConfig.c = config.c;
                if (debug) {
                    Log.i(this.tag, "111111111  symConfig.MinLength=" + symConfig.d + "  symConfig.MinLength" + symConfig.d + "    flags=" + symConfig.c);
                }

                decoder.setSymbologyConfig(symConfig);
                return true;
            } else if (symConfig.b == 1) {
                symConfig.c = config.c;
                if (debug) {
                    Log.i(this.tag, "222222222           flags=" + symConfig.c);
                }

                decoder.setSymbologyConfig(symConfig);
                return true;
            } else {
                if (debug) {
                    Log.d(this.tag, "未设置条码参数");
                }

                if (debug) {
                    Log.d(this.tag, "SetSymbologySettings--");
                }

                return false;
            }
        }
    }
}
