// Stand-in for the soft decode engine of "eagle" devices: a scan runs on the engine's thread and
// ends with the barcode in front of the camera (event 1: zero-terminated AIM id, data from offset
// 128, length 128 + data) or, when none comes within the timeout, with a timeout event. The
// obfuscated names the qcom decoder calls (j, b_2, a, c, d, e, i, t, u, w, x) are the same calls.
package com.dawn.decoderapijni;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SoftEngine {
    public static final int EVENT_DECODED = 1;
    public static final int EVENT_TIMEOUT = 2;

    private static final SoftEngine instance = new SoftEngine();

    public interface ScanCallback {
        int onScanningCallback(int eventCode, int extra, byte[] data, int dataLength);
    }

    public interface b_2 extends ScanCallback {
    }

    private final Object lock = new Object();
    // code type -> parameter -> value; each code type's group is its "Group" parameter
    private final Map<String, Map<String, String>> codes = new LinkedHashMap<>();
    private volatile ScanCallback callback;
    private boolean open = false;
    private boolean enabled = true;
    private int generation = 0;
    private int timeoutMs = 5000;
    private int focusDecode = 0;
    private byte[] frame;
    private int waiting = 0;

    private SoftEngine() {
        for (String[] code : new String[][]{{"Code128", "1D"}, {"Code39", "1D"}, {"EAN13", "1D"},
                {"EAN8", "1D"}, {"QR", "2D"}, {"DataMatrix", "2D"}, {"PDF417", "2D"}, {"OCR", "Other"}}) {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Group", code[1]);
            params.put("Enable", "OCR".equals(code[0]) ? "0" : "1");
            params.put("MinLen", "1");
            params.put("MaxLen", "80");
            codes.put(code[0], params);
        }
    }

    public static SoftEngine getInstance() {
        return instance;
    }

    public static SoftEngine j() {
        return instance;
    }

    public void setScanCallback(ScanCallback scanCallback) {
        callback = scanCallback;
    }

    public void x(b_2 scanCallback) {
        setScanCallback(scanCallback);
    }

    public String getDecoderVersion() {
        return "SoftEngine 1.0 (stand-in)";
    }

    public String i() {
        return getDecoderVersion();
    }

    /** A parameter of a code type, null for an unknown one. */
    public synchronized String scanGet(String codeType, String param) {
        Map<String, String> params = codes.get(codeType);
        return params == null ? null : params.get(param);
    }

    public String d(String codeType, String param) {
        return scanGet(codeType, param);
    }

    /** 0 when set, -1 for an unknown code type or parameter. */
    public synchronized int scanSet(String codeType, String param, String value) {
        Map<String, String> params = codes.get(codeType);
        if (params == null || !params.containsKey(param)) {
            return -1;
        }
        params.put(param, value);
        return 0;
    }

    public int e(String codeType, String param, String value) {
        return scanSet(codeType, param, value);
    }

    /** The code types of a group, or only the enabled ones. */
    synchronized List<Object> codeTypes(String group, boolean enabledOnly) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> code : codes.entrySet()) {
            if (group.equals(code.getValue().get("Group")) && (!enabledOnly || "1".equals(code.getValue().get("Enable")))) {
                list.add(code.getKey());
            }
        }
        return list;
    }

    /** The parameters a code type has. */
    synchronized List<Object> attributes(String codeType) {
        Map<String, String> params = codes.get(codeType);
        return params == null ? new ArrayList<>() : new ArrayList<>(params.keySet());
    }

    public void setDecodeTimeout(int ms) {
        synchronized (lock) {
            timeoutMs = ms;
        }
    }

    public void w(int ms) {
        setDecodeTimeout(ms);
    }

    public void setFocusDecodeEnable(int enable) {
        focusDecode = enable;
    }

    public void u(int enable) {
        setFocusDecodeEnable(enable);
    }

    /** Calibrates focus decoding, which needs it enabled. */
    public boolean setFocusDecodeCalibration() {
        return focusDecode == 1;
    }

    public void t() {
        setFocusDecodeCalibration();
    }

    public boolean scanEnable() {
        synchronized (lock) {
            enabled = true;
        }
        return true;
    }

    public boolean c() {
        return scanEnable();
    }

    public boolean scanDisable() {
        synchronized (lock) {
            enabled = false;
            generation++;
            lock.notifyAll();
        }
        return true;
    }

    public boolean a() {
        return scanDisable();
    }

    void setOpen(boolean open) {
        synchronized (lock) {
            this.open = open;
            generation++;
            lock.notifyAll();
        }
    }

    /** Starts a scan on the engine's thread; a start while one runs starts it anew. */
    boolean startScan() {
        final int scan;
        synchronized (lock) {
            if (!open || !enabled) {
                return false;
            }
            scan = ++generation;
            lock.notifyAll();
        }
        new Thread(() -> scan(scan), "SoftEngine").start();
        return true;
    }

    void stopScan() {
        synchronized (lock) {
            generation++;
            lock.notifyAll();
        }
    }

    /** Holds a barcode before the camera for half a second: read by a running scan. */
    public void presentBarcode(String aimId, String data) {
        byte[] aim = aimId.getBytes(StandardCharsets.US_ASCII);
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        byte[] buffer = new byte[128 + bytes.length];
        System.arraycopy(aim, 0, buffer, 0, Math.min(aim.length, 127));
        System.arraycopy(bytes, 0, buffer, 128, bytes.length);
        synchronized (lock) {
            if (!awaitScan()) {
                return;
            }
            frame = buffer;
            lock.notifyAll();
        }
    }

    /** Waits up to half a second, holding the lock, for a scan to wait for a barcode. */
    private boolean awaitScan() {
        long deadline = System.currentTimeMillis() + 500;
        long left;
        try {
            while (waiting == 0 && (left = deadline - System.currentTimeMillis()) > 0) {
                lock.wait(left);
            }
        } catch (InterruptedException e) {
            return false;
        }
        return waiting > 0;
    }

    private void scan(int scan) {
        byte[] read;
        synchronized (lock) {
            long deadline = System.currentTimeMillis() + timeoutMs;
            long left;
            waiting++;
            lock.notifyAll();
            try {
                while (generation == scan && frame == null && (left = deadline - System.currentTimeMillis()) > 0) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
                return;
            } finally {
                waiting--;
            }
            if (generation != scan) {
                return; // stopped, or started anew
            }
            read = frame;
            frame = null;
        }
        ScanCallback current = callback;
        if (current != null) {
            if (read == null) {
                current.onScanningCallback(EVENT_TIMEOUT, 0, null, 0);
            } else {
                current.onScanningCallback(EVENT_DECODED, 0, read, read.length);
            }
        }
    }
}
