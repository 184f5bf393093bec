// Stand-in for the reader SDK's InverseType, with the constants the app uses.
package com.cipherlab.barcode.decoder;

public enum InverseType {
    AutoDetect
}
