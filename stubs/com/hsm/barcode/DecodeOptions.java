// Stand-in for the imager SDK's DecodeOptions.
package com.hsm.barcode;

public class DecodeOptions {
    public int multiReadCount;
}
