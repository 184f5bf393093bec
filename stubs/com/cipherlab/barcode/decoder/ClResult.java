// Stand-in for the reader SDK's ClResult: the status a reader service call answers with.
package com.cipherlab.barcode.decoder;

public enum ClResult {
    S_OK(0), S_ERR(-1), Err_InvalidParameter(-2), Err_NotSupport(-3);

    public final int code;

    ClResult(int code) {
        this.code = code;
    }

    public static ClResult fromCode(int code) {
        for (ClResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return S_ERR;
    }
}
