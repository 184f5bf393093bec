// Stand-in for the scan LED of mtk devices: a device part, here without a light.
package com.rscja.team.mtk.scanner.led;

import android.content.Context;

public class ScanLed_mtk {
    public void init(Context context) {
    }

    public void blink() {
    }

    public void free() {
    }
}
