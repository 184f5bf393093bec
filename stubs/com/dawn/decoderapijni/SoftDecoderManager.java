// Stand-in for the soft engine's manager of "eagle" mtk devices: opens and closes the engine,
// starts and stops its scans and lists its code types.
package com.dawn.decoderapijni;

import java.io.File;
import java.util.List;

public class SoftDecoderManager {
    private static final SoftDecoderManager instance = new SoftDecoderManager();

    public static SoftDecoderManager getInstance() {
        return instance;
    }

    /** Opens the engine with its working data in dataPath. */
    public boolean init(String dataPath) {
        boolean ok = new File(dataPath).isDirectory();
        SoftEngine.getInstance().setOpen(ok);
        return ok;
    }

    public void close() {
        SoftEngine.getInstance().setOpen(false);
    }

    public boolean startScan() {
        return SoftEngine.getInstance().startScan();
    }

    public void stopScan() {
        SoftEngine.getInstance().stopScan();
    }

    public List<Object> get1DCodeEnableList() {
        return SoftEngine.getInstance().codeTypes("1D", true);
    }

    public List<Object> get2DCodeEnableList() {
        return SoftEngine.getInstance().codeTypes("2D", true);
    }

    public List<Object> getOtherCodeEnableList() {
        return SoftEngine.getInstance().codeTypes("Other", true);
    }

    public List<Object> getAttrHelpsBeans(String codeType) {
        return SoftEngine.getInstance().attributes(codeType);
    }

    /** True when the firmware file is there to be read. */
    public boolean updateFirmware(String path) {
        File firmware = new File(path);
        return firmware.isFile() && firmware.canRead() && firmware.length() > 0;
    }
}
