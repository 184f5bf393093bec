// Stand-in for the reader SDK's BeepType, with the constants the app uses.
package com.cipherlab.barcode.decoder;

public enum BeepType {
    Mute
}
