// Stand-in for the reader SDK's OutputEnterWay, with the constants the app uses.
package com.cipherlab.barcode.decoder;

public enum OutputEnterWay {
    Disable, SuffixData
}
