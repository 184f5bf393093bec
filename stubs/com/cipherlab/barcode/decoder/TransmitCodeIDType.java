// Stand-in for the reader SDK's TransmitCodeIDType, with the constants the app uses.
package com.cipherlab.barcode.decoder;

public enum TransmitCodeIDType {
    None
}
