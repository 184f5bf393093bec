// Stand-in for the reader SDK's Enable_State, with the constants the app uses.
package com.cipherlab.barcode.decoder;

public enum Enable_State {
    TRUE, FALSE
}
