// Stand-in for the reader SDK's KeyboardEmulationType, with the constants the app uses.
package com.cipherlab.barcode.decoder;

public enum KeyboardEmulationType {
    None, KeyEvent
}
