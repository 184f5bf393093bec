// Stand-in for the reader SDK's TriggerType, with the constants the app uses.
package com.cipherlab.barcode.decoder;

public enum TriggerType {
    LevelMode, PresentationMode
}
