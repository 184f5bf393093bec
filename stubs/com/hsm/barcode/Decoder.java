// Stand-in for the Honeywell imager of "eagle" devices: waitForDecode reads the barcode in front
// of the imager (present), asks the progress listener whether to go on while it waits, and gives
// up at the timeout; every call but connect needs the library connected. Settings that change
// nothing here (lights, exposure, decode parameters, attempt limit) are only checked for that.
package com.hsm.barcode;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import listener.DecodeProgressListener;

public class Decoder {
    private static final int WIDTH = 64;
    private static final int HEIGHT = 16;
    private static final Object lock = new Object();
    private static byte[] inFront;
    private static byte inFrontCodeId;
    private static int waiting = 0;

    private volatile boolean connected = false;
    private DecodeProgressListener listener;
    private byte[] barcode;
    private byte codeId;
    private byte[] lastImage;
    private final Map<Integer, SymbologyConfig> configs = new HashMap<>();
    private final DecodeWindowing.DecodeWindow window = new DecodeWindowing.DecodeWindow();
    private int windowMode = 0;
    private int multiReadCount = 1;

    /** Holds a barcode with its code id before the imager for half a second: read by a decode. */
    public static void present(String text, char codeId) {
        synchronized (lock) {
            if (!awaitDecode()) {
                return;
            }
            inFront = text.getBytes(StandardCharsets.UTF_8);
            inFrontCodeId = (byte) codeId;
            lock.notifyAll();
        }
    }

    /** Waits up to half a second, holding the lock, for a decode to wait for a barcode. */
    private static boolean awaitDecode() {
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

    private void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("decoder library is not connected");
        }
    }

    public void connectDecoderLibrary() {
        connected = true;
    }

    public void disconnectDecoderLibrary() {
        connected = false;
    }

    public void a(DecodeProgressListener progressListener) {
        listener = progressListener;
    }

    public void waitForDecode(int timeout) {
        checkConnected();
        barcode = null;
        codeId = 0;
        long deadline = System.currentTimeMillis() + timeout;
        synchronized (lock) {
            waiting++;
            lock.notifyAll();
            try {
                long left;
                while (inFront == null && (left = deadline - System.currentTimeMillis()) > 0) {
                    if (listener != null && !listener.onKeepGoingCallback()) {
                        return;
                    }
                    lock.wait(Math.min(left, 20));
                }
            } catch (InterruptedException e) {
                return;
            } finally {
                waiting--;
            }
            if (inFront == null) {
                return;
            }
            barcode = inFront;
            codeId = inFrontCodeId;
            inFront = null;
        }
        // The frame the imager saw: the barcode's bits as black and white bars.
        lastImage = new byte[WIDTH * HEIGHT];
        for (int i = 0; i < HEIGHT; i++) {
            for (int j = 0; j < WIDTH; j++) {
                int bit = (barcode[j / 8 % barcode.length] >> (j % 8)) & 1;
                lastImage[i * WIDTH + j] = (byte) (bit == 0 ? 0x7F : 0);
            }
        }
    }

    public byte[] getBarcodeByteData() {
        return barcode;
    }

    public int getBarcodeLength() {
        return barcode == null ? 0 : barcode.length;
    }

    public byte getBarcodeCodeID() {
        return codeId;
    }

    public byte[] getLastImage(ImageAttributes attributes) {
        checkConnected();
        return lastImage;
    }

    public int getImageWidth() {
        return WIDTH;
    }

    public int getImageHeight() {
        return HEIGHT;
    }

    public String getDecoderRevision() {
        checkConnected();
        return "Decoder:3.1.0)";
    }

    public String getControlLogicRevision() {
        checkConnected();
        return "DCL:2.4.1)";
    }

    public void getImagerProperties(ImagerProperties properties) {
        checkConnected();
        properties.a = HEIGHT;
        properties.b = WIDTH;
        properties.c = 0x17;
        properties.d = 1;
        properties.e = 2;
    }

    public int getEngineID() {
        checkConnected();
        return 0x17;
    }

    public String getEngineSerialNumber() {
        checkConnected();
        return "SN0001";
    }

    public int getPSOCMajorRev() {
        checkConnected();
        return 1;
    }

    public int getPSOCMinorRev() {
        checkConnected();
        return 2;
    }

    public String getAPIRevision() {
        checkConnected();
        return "1.0";
    }

    public String getScanDriverRevision() {
        checkConnected();
        return "1.0";
    }

    private SymbologyConfig config(int id) {
        return configs.computeIfAbsent(id, key -> defaults(key));
    }

    private static SymbologyConfig defaults(int id) {
        SymbologyConfig config = new SymbologyConfig();
        config.a = id;
        config.c = 1;
        config.d = 4;
        config.e = 48;
        return config;
    }

    private static void fill(SymbologyConfig target, SymbologyConfig source) {
        target.c = source.c;
        target.d = source.d;
        target.e = source.e;
    }

    public void getSymbologyConfig(SymbologyConfig symbology) {
        checkConnected();
        fill(symbology, config(symbology.a));
    }

    public void getSymbologyConfigDefaults(SymbologyConfig symbology) {
        checkConnected();
        fill(symbology, defaults(symbology.a));
    }

    /** Applies the fields the mask names. */
    public void setSymbologyConfig(SymbologyConfig symbology) {
        checkConnected();
        SymbologyConfig config = config(symbology.a);
        if ((symbology.b & 1) != 0) {
            config.c = symbology.c;
        }
        if ((symbology.b & 2) != 0) {
            config.d = symbology.d;
        }
        if ((symbology.b & 4) != 0) {
            config.e = symbology.e;
        }
    }

    public int getSymbologyMinRange(int id) {
        checkConnected();
        return 1;
    }

    public int getSymbologyMaxRange(int id) {
        checkConnected();
        return 80;
    }

    public void getDecodeWindow(DecodeWindowing.DecodeWindow target) {
        checkConnected();
        target.left = window.left;
        target.top = window.top;
        target.right = window.right;
        target.bottom = window.bottom;
    }

    public void setDecodeWindow(DecodeWindowing.DecodeWindow source) {
        checkConnected();
        window.left = source.left;
        window.top = source.top;
        window.right = source.right;
        window.bottom = source.bottom;
    }

    public int getDecodeWindowMode() {
        checkConnected();
        return windowMode;
    }

    public void setDecodeWindowMode(int mode) {
        checkConnected();
        windowMode = mode;
    }

    public void setShowDecodeWindow(int mode) {
        checkConnected();
    }

    public void setLightsMode(int mode) {
        checkConnected();
    }

    public void setDecodeParameter(int tag, int value) {
        checkConnected();
    }

    public void setDecodeAttemptLimit(int limit) {
        checkConnected();
    }

    public void getDecodeOptions(DecodeOptions options) {
        checkConnected();
        options.multiReadCount = multiReadCount;
    }

    public void setDecodeOptions(DecodeOptions options) {
        checkConnected();
        multiReadCount = options.multiReadCount;
    }

    public void setExposureSettings(int[] settings) {
        checkConnected();
    }

    public void setExposureMode(int mode) {
        checkConnected();
    }
}
