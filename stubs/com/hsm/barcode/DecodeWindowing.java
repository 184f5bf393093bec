// Stand-in for the imager SDK's DecodeWindowing: the part of the image that is decoded.
package com.hsm.barcode;

public class DecodeWindowing {
    public static class DecodeWindow {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }
}
