// Stand-in for the soft engine's manager of "eagle" qcom devices, under the names the qcom
// decoder calls: s open, g close, t start, u stop, h/i/n the 1D, 2D and other code lists, j a
// code type's attributes, o a firmware update from memory.
package com.dawn.decoderapijni;

import java.util.List;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 m() {
        return instance;
    }

    public boolean s() {
        SoftEngine.getInstance().setOpen(true);
        return true;
    }

    public void g() {
        SoftDecoderManager.getInstance().close();
    }

    public boolean t() {
        return SoftDecoderManager.getInstance().startScan();
    }

    public void u() {
        SoftDecoderManager.getInstance().stopScan();
    }

    public List<Object> h() {
        return SoftDecoderManager.getInstance().get1DCodeEnableList();
    }

    public List<Object> i() {
        return SoftDecoderManager.getInstance().get2DCodeEnableList();
    }

    public List<Object> n() {
        return SoftDecoderManager.getInstance().getOtherCodeEnableList();
    }

    public List<Object> j(String codeType) {
        return SoftDecoderManager.getInstance().getAttrHelpsBeans(codeType);
    }

    /** 0 when the first len bytes of an image were taken, -1 when there are not that many. */
    public int o(byte[] image, int len) {
        return image != null && len > 0 && len <= image.length ? 0 : -1;
    }
}
