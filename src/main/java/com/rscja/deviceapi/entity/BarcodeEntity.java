/*
 * Holds one scan's outcome as plain mutable fields that a decoder fills through setters and a
 * DecodeCallback reads through getters; nothing is checked or derived, so a field whose setter
 * never ran keeps its Java default of 0 or null.
 */
package com.rscja.deviceapi.entity;

/**
 * The result of one scan: resultCode 1 with the barcode, or a failure code with errCode.
 */
public class BarcodeEntity {
    private int resultCode;
    private int errCode;
    private String barcodeData;
    private byte[] barcodeBytesData;
    /**
     * A symbology that was never set reads as 0, which BarcodeSymbolUtility also uses for Code 39,
     * so this field alone cannot tell the two apart.
     */
    private int barcodeSymbology;
    private String barcodeName;
    private String aimId;
    private int decodeTime;

    public BarcodeEntity() {
    }

    /**
     * Sets only the outcome and the decode time; errCode, the barcode fields and aimId stay 0 or
     * null until their setters run.
     */
    public BarcodeEntity(int resultCode, int decodeTime) {
        this.resultCode = resultCode;
        this.decodeTime = decodeTime;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getBarcodeData() {
        return barcodeData;
    }

    public void setBarcodeData(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    public void setBarcodeBytesData(byte[] barcodeBytesData) {
        this.barcodeBytesData = barcodeBytesData;
    }

    public int getBarcodeSymbology() {
        return barcodeSymbology;
    }

    public void setBarcodeSymbology(int barcodeSymbology) {
        this.barcodeSymbology = barcodeSymbology;
    }

    public String getBarcodeName() {
        return barcodeName;
    }

    public void setBarcodeName(String barcodeName) {
        this.barcodeName = barcodeName;
    }

    public void setAimId(String aimId) {
        this.aimId = aimId;
    }

    public void setDecodeTime(int decodeTime) {
        this.decodeTime = decodeTime;
    }
}
