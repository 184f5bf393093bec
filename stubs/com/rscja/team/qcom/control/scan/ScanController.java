// Stand-in for the scan controller of qcom devices (scan key, beep on success): a device part,
// here without keys or sound.
package com.rscja.team.qcom.control.scan;

import android.content.Context;

public class ScanController {
    public void init(Context context) {
    }

    public void start() {
    }

    public void release() {
    }

    public void onDecodeSuccess() {
    }
}
