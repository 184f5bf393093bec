// Stand-in for the reader SDK's OutputEnterChar, with the constants the app uses.
package com.cipherlab.barcode.decoder;

public enum OutputEnterChar {
    None, Return
}
