// Stand-in for the LED manager of mtk devices: hands out the device's one scan LED.
package com.rscja.team.mtk.scanner.led;

public class ScanLedManage_mtk {
    private static final ScanLedManage_mtk instance = new ScanLedManage_mtk();
    private final ScanLed_mtk scanLed = new ScanLed_mtk();

    public static ScanLedManage_mtk getInstance() {
        return instance;
    }

    public ScanLed_mtk getScanLed() {
        return scanLed;
    }
}
