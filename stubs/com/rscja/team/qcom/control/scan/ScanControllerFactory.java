// Stand-in for the scan controller factory of qcom devices: hands out the device's one controller.
package com.rscja.team.qcom.control.scan;

public class ScanControllerFactory {
    private static final ScanControllerFactory instance = new ScanControllerFactory();
    private final ScanController controller = new ScanController();

    public static ScanControllerFactory getInstance() {
        return instance;
    }

    public ScanController getController() {
        return controller;
    }
}
