/*
 * Drives a Honeywell 2D imager through the com.hsm.barcode Decoder and turns each scan into a
 * BarcodeEntity for a registered callback. open connects the decoder library, starts one
 * background ScanThread and starts a ScanController. startScan wakes that thread, which blocks in
 * waitForDecode for up to timeOut milliseconds and posts the outcome to a Handler on the main
 * looper, where decodeCallback receives it. The volatile scanning flag is shared by startScan,
 * stopScan, close, the keep-going callback and the thread; it decides whether a new scan is
 * accepted and how an unfinished decode is classified. Most other public methods pass settings
 * straight to the Decoder.
 */
package com.rscja.team.qcom.honeywell;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.barcode.SymbologySettings;

import com.hsm.barcode.DecodeOptions;
import com.hsm.barcode.DecodeWindowing.DecodeWindow;
import com.hsm.barcode.Decoder;
import com.hsm.barcode.ImageAttributes;
import com.hsm.barcode.ImagerProperties;
import com.hsm.barcode.SymbologyConfig;
import com.rscja.barcode.BarcodeDecoder;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.control.scan.ScanController;
import com.rscja.team.qcom.control.scan.ScanControllerFactory;
import com.rscja.team.qcom.log.DecoderLog;
import listener.DecodeProgressListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A single shared instance whose inherited open flag gates both scan requests and the thread's
 * decode step.
 */
public class Honeywell2DDecoder extends BarcodeDecoder {

    static String TAG = "Honeywell2DDecoder";

    /**
     * One Decoder for the life of the singleton. close disconnects its library but keeps the
     * object, so a later open reconnects the same one.
     */
    private Decoder decoder = new Decoder();

    /**
     * Created by open only when null and set back to null by close, so at most one scan thread is
     * referenced at a time. While it is null, startScan returns false.
     */
    private ScanThread scanThread = null;

    /**
     * Read on the main thread by the result handler. While it is null, every outcome is logged and
     * dropped.
     */
    private DecodeCallback decodeCallback = null;
    private KeepGoingCallback keepGoingCallback = new KeepGoingCallback();
    /**
     * Holds the symbology rules that SetSymbologySettings applies to decoder.
     */
    private SymbologySettings symbologies = new SymbologySettings();

    /**
     * Decode timeout in milliseconds, read by the scan thread at the start of each decode.
     * setTimeOut stores seconds times 1000, so the default is 10 seconds.
     */
    private int timeOut = 10000;
    /**
     * Start of the current decode. It is reset in decodeBarcode and subtracted from the finish
     * time to give the decodeTime carried by every message.
     */
    private long decodeStartTime = System.currentTimeMillis();

    /**
     * Obtained from ScanControllerFactory on the first successful open. close releases it but
     * keeps the reference, so the next open calls init and start on the same object.
     */
    private ScanController scanController = null;

    private Honeywell2DDecoder() {
    }

    /**
     * Static initializers run in textual order, so this instance, with its Decoder and
     * SymbologySettings, is created before the static block below loads any native library.
     */
    private static Honeywell2DDecoder instance = new Honeywell2DDecoder();

    static {
        // Native libraries load only when DeviceConfiguration_qcom.isLoadLibrary is true. Android
        // 9 (API 28) and later load one library; older releases load three, in the order shown.
        if (DeviceConfiguration_qcom.isLoadLibrary) {
            DecoderLog.info(TAG, "2D library being");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DecoderLog.info(TAG, "HSMDecoderBAPI");
                System.loadLibrary("HSMDecoderBAPI");
            } else {
                System.loadLibrary("HsmKil");
                System.loadLibrary("HHPScanInterface");
                System.loadLibrary("HSMDecoderAPI");
            }
        } else {
            DecoderLog.info(TAG, "不加载so");
        }
    }

    /**
     * Package-private, so only code in this package can hand out the singleton.
     */
    static Honeywell2DDecoder getInstance() {
        return instance;
    }

    /**
     * 关闭扫描头
     */
    @Override
    public synchronized void close() {
        DecoderLog.info(TAG, "close begin");
        // exitThread clears scanning and running and wakes the thread. The loop then polls
        // decoding up to 100 times at 10 ms, so close waits at most about one second before going
        // on, even if a decode is still running.
        if (scanThread != null) {
            scanThread.exitThread();
            // 等待扫描线程结束当前扫描
            for (int k = 0; k < 100; k++) {
                DecoderLog.info(TAG, "close   k =" + k);
                try {
                    if (!scanThread.decoding) {
                        break;
                    }
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            scanThread = null;
        } else {
            DecoderLog.info(TAG, "close threadScan == null");
        }
        // The library is disconnected after that wait, so a decode that ends within it is finished
        // before disconnectDecoderLibrary runs.
        if (this.decoder != null) {
            this.decoder.disconnectDecoderLibrary();
            DecoderLog.info(TAG, "close() succ");
        } else {
            DecoderLog.info(TAG, "close decoder == null");
        }
        // Once marked closed, scanBarcode returns false, and the old thread skips decoding if it
        // wakes again.
        this.setOpen(false);
        if (scanController != null) {
            scanController.release();
        }
        DecoderLog.info(TAG, "close end");
    }

    /**
     * 获取当前解码窗口区域范围
     *
     * @param window
     */
    public void getDecodeWindow(DecodeWindow window) {
        DecoderLog.debug(TAG, "getDecodeWindow(DecodeWindow window)");
        this.decoder.getDecodeWindow(window);
    }

    /**
     * 描述：获取解码时的解码窗口模式。
     *
     * @return 解码窗口的解码模式
     */
    public int getDecodeWindowMode() {
        DecoderLog.debug(TAG, "getDecodeWindowMode()");
        return this.decoder.getDecodeWindowMode();
    }

    /**
     * @return 获取解码引擎版本等信息
     */
    @Override
    public String getDecoderSVersionInfo() {
        // Builds a multi-line report from the decoder and imager properties. Any exception, for
        // example a null revision string, comes back as text starting with getEngineAndVersionInfo
        // ex: instead of being thrown.
        StringBuilder sb = new StringBuilder();
        String BAPI_revision;
        String DCL_revision;
        String newLine = "\n";
        try {
            // A : DECODER
            BAPI_revision = this.decoder.getDecoderRevision();
            // Keeps the text after the first colon and drops the last character. For a revision
            // shaped like X:1.2) the result is 1.2; with no colon, indexOf gives -1, so only the
            // last character is removed.
            BAPI_revision = BAPI_revision.substring(BAPI_revision.indexOf(":") + 1, BAPI_revision.length() - 1);

            // B : DCL
            DCL_revision = this.decoder.getControlLogicRevision();
            DCL_revision = DCL_revision.substring(DCL_revision.indexOf(":") + 1, DCL_revision.length() - 1);

            // Imager
            DecoderLog.debug(TAG, "Get imager props...");
            ImagerProperties imagerProperties = new ImagerProperties();
            this.decoder.getImagerProperties(imagerProperties);
            Log.d(TAG, "...Return from imager props");

            sb.append("== Engine Information ==").append(newLine);
            sb.append("EngineID: ");
            sb.append("0x").append(Integer.toHexString(imagerProperties.c));
            sb.append("(").append(this.decoder.getEngineID()).append(")").append(newLine);
            sb.append("S/N: ").append(this.decoder.getEngineSerialNumber()).append(newLine);
            sb.append("PSoC Rev: ").append(this.decoder.getPSOCMajorRev()).append(".").append(this.decoder.getPSOCMinorRev()).append(newLine);
            sb.append("Cols: ").append(imagerProperties.b).append(" Rows: ").append(imagerProperties.a).append(newLine);
            sb.append("AimerType: ").append(imagerProperties.d).append(" Optics: ").append(imagerProperties.e).append(newLine);
            sb.append(newLine);
            sb.append("== Revision Information ==").append(newLine);
            sb.append("API: ").append(this.decoder.getAPIRevision()).append(newLine);
            sb.append("Decoder: ").append(BAPI_revision).append(newLine);
            sb.append("DCL: ").append(DCL_revision).append(newLine);
            sb.append("Scan Driver: ").append(this.decoder.getScanDriverRevision());

            return sb.toString();
        } catch (Exception e) {
            return "getEngineAndVersionInfo ex:" + e.toString();
        }

    }

    /**
     * Fills the caller's SymbologyConfig from the decoder. Like the other pass-through getters and
     * setters here, it does not check whether the scanner is open.
     */
    public void getSymbologyConfig(SymbologyConfig symbolog) {
        DecoderLog.debug(TAG, "getSymbologyConfig");
        this.decoder.getSymbologyConfig(symbolog);
    }

    /**
     * Same as getSymbologyConfig, but fills in the decoder's defaults.
     */
    public void getSymbologyConfigDefaults(SymbologyConfig symbolog) {
        DecoderLog.debug(TAG, "getSymbologyConfigDefaults");
        this.decoder.getSymbologyConfigDefaults(symbolog);
    }

    /**
     * @param symID 条码类型ID
     * @return 获取对应条码的最大码长
     */
    public int getSymbologyMaxRange(int symID) {
        DecoderLog.debug(TAG, "getSymbologyMaxRange()  symID=" + symID);
        return this.decoder.getSymbologyMaxRange(symID);
    }

    /**
     * @param symID 条码类型ID
     * @return 获取对应条码的最小码长
     */
    public int getSymbologyMinRange(int symID) {
        DecoderLog.debug(TAG, "getSymbologyMinRange()  symID=" + symID);
        return this.decoder.getSymbologyMinRange(symID);
    }

    /**
     * 打开扫描头
     *
     * @return true:打开成功   false:打开失败
     */
    @Override
    public synchronized boolean open(Context context) {
        // Calling open again while already open returns true and keeps the existing thread and
        // scan controller.
        if (this.isOpen()) {
            DecoderLog.info(TAG, "open() 扫描头已经打开!");
            return true;
        }
        // A null context fails before anything is connected, since both ScanThread's Handler and
        // the scan controller are built from it.
        if (context == null) {
            return false;
        }

        try {
            DecoderLog.info(TAG, "open begin");
            // Connecting comes first. If it throws, the catch below leaves the scanner closed and
            // no thread is started.
            this.decoder.connectDecoderLibrary();

            // A thread kept from an earlier attempt is reused rather than started a second time.
            if (scanThread == null) {
                scanThread = new ScanThread(context);
                new Thread(scanThread).start();
            }

            DecoderLog.info(TAG, "open ok");

            this.decoder.a(keepGoingCallback);
            // From here isOpen is true, so the scan thread may decode as soon as startScan wakes
            // it.
            this.setOpen(true);

            if (null == scanController) {
                scanController = ScanControllerFactory.getInstance().getController();
            }

            if (scanController != null) {
                scanController.init(context);
                scanController.start();
            }

            return true;
        } catch (Exception e) {
            // Any exception leaves isOpen false, so scanBarcode refuses new scans and the thread
            // skips decoding.
            this.setOpen(false);
            DecoderLog.error(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * @param attemptLimit 尝试限制的次数
     */
    public void setDecodeAttemptLimit(int attemptLimit) {
        DecoderLog.debug(TAG, "setDecodeAttemptLimit()  limit=" + attemptLimit);
        this.decoder.setDecodeAttemptLimit(attemptLimit);
    }

    /**
     * 设置结果监听
     *
     * @param listener
     */
    @Override
    public void setDecodeCallback(DecodeCallback listener) {
        // The handler reads this field when each message is handled, not when the scan starts.
        this.decodeCallback = listener;
    }

    /**
     * @param tag   解码标签
     * @param value 设定的值
     */
    public void setDecodeParameter(int tag, int value) {
        DecoderLog.debug(TAG, "setDecodeParameter()  menutag=" + tag + "  value=" + value);
        this.decoder.setDecodeParameter(tag, value);
    }

    /**
     * 设置解码窗口
     *
     * @param window
     */
    public void setDecodeWindow(DecodeWindow window) {
        DecoderLog.debug(TAG, "setDecodeWindow(DecodeWindow window)");
        this.decoder.setDecodeWindow(window);
    }

    /**
     * 描述：设置解码时的解码窗口模式。
     *
     * @param mode 解码窗口模式
     */
    public void setDecodeWindowMode(int mode) {
        DecoderLog.debug(TAG, "setDecodeWindowMode()  nMode=" + mode);
        this.decoder.setDecodeWindowMode(mode);
    }

    /**
     * @param mode Illumination lights mode
     */
    public void setLightsMode(int mode) {
        DecoderLog.debug(TAG, "setLightsMode()  Mode=" + mode);
        this.decoder.setLightsMode(mode);
    }

    public void setShowDecodeWindow(int mode) {
        DecoderLog.debug(TAG, "setShowDecodeWindow()  nMode=" + mode);
        this.decoder.setShowDecodeWindow(mode);
    }

    public void setSymbologyConfig(SymbologyConfig symbolog) {
        DecoderLog.debug(TAG, "setSymbologyConfig");
        this.decoder.setSymbologyConfig(symbolog);
    }

    /**
     * 设置超时时长
     *
     * @param second 1~10 单位:秒
     */
    @Override
    public void setTimeOut(int second) {
        DecoderLog.debug(TAG, "setTimeOut()  timeOut=" + second);
        // The range is 1 to 10 seconds inclusive. For example, 3 becomes 3000 ms, while 0 or 11
        // throws IllegalArgumentException and leaves the stored value unchanged.
        if ((second < 1) || (second > 10))
            throw new IllegalArgumentException(
                    "invalid argument!");
        this.timeOut = second * 1000;
    }

    /**
     * 开始扫描
     *
     * @return true:已开始扫描   false:未能开始扫描
     */
    @Override
    public synchronized boolean startScan() {
        // Returns false when open has not run or close has dropped the thread; otherwise
        // scanBarcode decides.
        if (scanThread != null) {
            DecoderLog.debug(TAG, "startScan()");
            return scanThread.scanBarcode();
        }
        DecoderLog.debug(TAG, "threadScan==null");
        return false;
    }

    /**
     * 停止扫描
     */
    @Override
    public synchronized void stopScan() {
        // Only clears the scanning flag. The running decode still reports: a read that arrives is
        // posted as a success, and an empty one is posted as MSG_CANCEL.
        if (scanThread != null) {
            DecoderLog.debug(TAG, "stopScan()");
            scanThread.stopBarcode();
        } else {
            DecoderLog.debug(TAG, "threadScan==null");
        }
    }

    public boolean SetSymbologySettings(SymbologySettings.Symbology symbology, SymbologyConfig symbologyConfig) {
        if (DecoderLog.isDebug()) {
            DecoderLog.debug(TAG, "SetSymbologySettings()  symbologyID=" + symbology);
            DecoderLog.debug(TAG, "SetSymbologySettings()  symbolog.Flags=" + symbologyConfig.c);
            DecoderLog.debug(TAG, "SetSymbologySettings()  symbolog.Mask=" + symbologyConfig.b);
            DecoderLog.debug(TAG, "SetSymbologySettings()  symbolog.MaxLength=" + symbologyConfig.e);
            DecoderLog.debug(TAG, "SetSymbologySettings()  symbolog.MinLength=" + symbologyConfig.d);
        }
        // Returns whatever applySymbologyConfig reports for applying symbologyConfig to this
        // decoder.
        return this.symbologies.applySymbologyConfig(this.decoder, symbology, symbologyConfig);
    }

    public void setDecodeOptions(DecodeOptions dco) {
        DecoderLog.debug(TAG, "setDecodeOptions()");
        this.decoder.setDecodeOptions(dco);
    }

    /**
     * Passed to the decoder in open. Both methods answer with the scan thread's scanning flag,
     * which turns false once stopScan, close or the end of decodeBarcode clears it. Both answer
     * true when no thread exists.
     */
    private class KeepGoingCallback implements DecodeProgressListener {

        @Override
        public boolean onKeepGoingCallback() {
            if (scanThread != null) {
                DecoderLog.debug(TAG, "getIsScaning()=" + scanThread.isScanning());
                return scanThread.isScanning();
            }
            return true;
        }

        @Override
        public boolean onMultiReadCallback() {
            if (scanThread != null) {
                DecoderLog.debug(TAG, "getIsScaning()=" + scanThread.isScanning());
                return scanThread.isScanning();
            }
            return true;
        }

    }

    /**
     * run parks on lock until scanBarcode or exitThread notifies it, runs one decodeBarcode per
     * wake, and posts each outcome to handler. running ends the loop, scanning marks a requested
     * or active scan, and decoding lets close wait for a decode in progress.
     */
    private class ScanThread implements Runnable {
        private volatile boolean running;
        private volatile boolean scanning;
        // True from before the thread checks scanning until its decode has been posted.
        private volatile boolean decoding;
        private Object lock = new Object();
        private Context context;
        private Handler handler;

        public ScanThread(Context context) {
            this.context = context;
            running = true;
            scanning = false;
            // Bound to the context's main looper, so handleMessage and every decodeCallback call
            // run on the main thread rather than on the scan thread.
            handler = new Handler(context.getMainLooper()) {
                public void handleMessage(Message msg) {
                    // arg2 carries the elapsed milliseconds for every outcome; arg1 and obj are
                    // set only for a success.
                    final int decodeTime = msg.arg2;
                    switch (msg.what) {
                        case MSG_SUCCESS:
                            DecoderLog.debug(TAG, "handler decode success");
                            if (decodeCallback != null) {
                                final byte bytesData[] = (byte[]) msg.obj;
                                final int barcodeID = msg.arg1;
                                if (DecoderLog.isDebug()) {
                                    DecoderLog.debug(TAG, "handler barcodeId =" + barcodeID);
                                    DecoderLog.debug(TAG, "handler decodeTime =" + decodeTime);
                                    DecoderLog.debug(TAG, "handler barcode =" + new String(bytesData));
                                }
                                // The controller is told of the success before the listener
                                // receives the entity.
                                if (scanController != null) {
                                    scanController.onDecodeSuccess();
                                }
                                BarcodeEntity result = new BarcodeEntity();
                                result.setBarcodeBytesData(bytesData);
                                // The string uses the platform default charset; the unchanged
                                // bytes are kept through setBarcodeBytesData.
                                result.setBarcodeData(new String(bytesData, 0, bytesData.length));
                                result.setDecodeTime(decodeTime);
                                result.setResultCode(1);
                                result.setBarcodeSymbology(barcodeID);
                                decodeCallback.onDecodeComplete(result);
                            } else {
                                DecoderLog.debug(TAG, "handler scanCallbackListener ==  null");
                            }
                            break;
                        case MSG_FAIL:
                            DecoderLog.debug(TAG, "handler decode fail decodeTime=" + decodeTime);
                            if (decodeCallback != null) {
                                // A failed decode reaches the listener with result code -3, not
                                // the -2 used as its message code. Timeout and cancel keep 0 and
                                // -1, and success uses 1.
                                BarcodeEntity result = new BarcodeEntity(-3, decodeTime);
                                decodeCallback.onDecodeComplete(result);
                            } else {
                                DecoderLog.debug(TAG, "handler scanCallbackListener ==  null");
                            }
                            break;
                        case MSG_TIMEOUT:
                            DecoderLog.debug(TAG, "handler decode fail timeOut   decodeTime=" + decodeTime);
                            if (decodeCallback != null) {
                                BarcodeEntity result = new BarcodeEntity(0, decodeTime);
                                decodeCallback.onDecodeComplete(result);
                            } else {
                                DecoderLog.debug(TAG, "handler scanCallbackListener ==  null");
                            }
                            break;
                        case MSG_CANCEL:
                            DecoderLog.debug(TAG, "handler decode cancel   decodeTime=" + decodeTime);
                            if (decodeCallback != null) {
                                BarcodeEntity result = new BarcodeEntity(-1, decodeTime);
                                decodeCallback.onDecodeComplete(result);
                            } else {
                                DecoderLog.debug(TAG, "handler scanCallbackListener ==  null");
                            }
                            break;
                    }
                }
            };
        }

        /**
         * The four codes only need to be distinct for the switch in handleMessage.
         */
        private final int MSG_SUCCESS = 1;
        private final int MSG_FAIL = -2;
        private final int MSG_TIMEOUT = 0;
        private final int MSG_CANCEL = -1;

        /**
         * Does not notify lock. It only changes what the keep-going callback returns and how the
         * outcome of the current decode is classified.
         */
        private void stopBarcode() {
            DecoderLog.debug(TAG, "stopBarcode");
            scanning = false;
        }

        private void decodeBarcode() {

            // A wake with no pending scan, for example from exitThread, returns here without
            // posting anything.
            if (!scanning) {
                DecoderLog.debug(TAG, "扫描中!");
                return;
            }

            DecoderLog.info(TAG, "decoder timeOut=" + timeOut);
            decodeStartTime = System.currentTimeMillis();

            // Blocks this thread for up to timeOut ms. The result getters below are read only
            // after it returns.
            decoder.waitForDecode(timeOut);
            final byte bytesData[] = decoder.getBarcodeByteData();
            int resLen = decoder.getBarcodeLength();
            final byte barcodeID = decoder.getBarcodeCodeID();
            DecoderLog.info(TAG, "scan resultLeng=" + resLen);
            Message msg = null;
            // A read counts as a success only when the reported length is positive and the byte
            // array is non-empty. Otherwise a cleared flag (stopScan or close) is posted as
            // MSG_CANCEL, a decode that ran the whole timeout as MSG_TIMEOUT, and the rest as
            // MSG_FAIL.
            if (resLen > 0 && bytesData != null && bytesData.length > 0) {

                if (handler != null) {
                    int decodeTime = (int) (System.currentTimeMillis() - decodeStartTime);
                    msg = handler.obtainMessage();
                    msg.what = MSG_SUCCESS;
                    msg.arg1 = barcodeID;
                    msg.arg2 = decodeTime;
                    msg.obj = bytesData;
                    handler.sendMessage(msg);
                } else {
                    DecoderLog.debug(TAG, "handler==null");
                }
            }
            if (msg == null) {
                if (handler != null) {
                    int decodeTime = (int) (System.currentTimeMillis() - decodeStartTime);
                    msg = handler.obtainMessage();
                    // Worked example with timeOut 3000: stopScan at 1200 ms gives MSG_CANCEL
                    // whatever the elapsed time. A run that returns empty at 3004 ms with scanning
                    // still set gives MSG_TIMEOUT, and one that returns empty at 800 ms gives
                    // MSG_FAIL.
                    msg.what = !scanning ? MSG_CANCEL : decodeTime >= timeOut ? MSG_TIMEOUT : MSG_FAIL;
                    msg.arg2 = decodeTime;
                    handler.sendMessage(msg);
                }

            }
            // Cleared only after the result is posted. This lets scanBarcode accept the next scan.
            scanning = false;
        }

        @Override
        public void run() {
            // After exitThread wakes the thread, the rest of the body still runs once, and
            // decodeBarcode returns at once because scanning is false. The loop then sees running
            // is false and ends.
            while (running) {
                synchronized (lock) {
                    try {
                        // The wait is effectively unbounded, and skipped when a scan or an exit
                        // came before it, so their notification is not lost. scanning is set
                        // before notifyAll, so by the time the thread wakes, the flag shows why.
                        if (running && !scanning) {
                            lock.wait(Integer.MAX_VALUE);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                DecoderLog.info(TAG, "waitScanBarcode");
                // A wake while the scanner is closed skips decoding and goes back to the loop
                // check.
                if (isOpen()) {
                    // decoding spans the whole decode, including posting the result, and is what
                    // close polls.
                    decoding = true;
                    decodeBarcode();
                    decoding = false;
                } else {
                    DecoderLog.debug(TAG, "扫描头未打开!");
                }

            }
        }

        /**
         * Clears both flags before notifying under lock, so a thread parked in wait wakes, and a
         * thread about to wait sees running false and skips the wait.
         */
        private void exitThread() {
            DecoderLog.debug(TAG, "exitThread");
            scanning = false;
            running = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        /**
         * Refuses when closed or while a scan is still marked active, so overlapping startScan
         * calls get false until decodeBarcode clears the flag after posting.
         */
        private boolean scanBarcode() {
            DecoderLog.debug(TAG, "scanBarcode");
            if (!isOpen()) {
                DecoderLog.debug(TAG, "扫描头未打开");
                return false;
            }
            if (scanning) {
                DecoderLog.debug(TAG, "还在扫描中!");
                return false;
            }
            // The flag is set before notifyAll. A request landing after decodeBarcode cleared the
            // flag, but before the thread re-enters wait, is still seen: the run loop finds
            // scanning set and skips the wait.
            scanning = true;
            synchronized (lock) {
                lock.notifyAll();
            }
            return true;
        }

        public boolean isScanning() {
            return scanning;
        }

    }

    public void getDecodeOptions(DecodeOptions dco) {
        DecoderLog.debug(TAG, "getDecodeOptions()");
        this.decoder.getDecodeOptions(dco);
    }

    // 保存最后一帧图像为 png
    public boolean saveLastImage(String fileName) {
        // Always saves as PNG at quality 100, and storeByteImage appends the extension, so
        // scan/last becomes scan/last.png. Returns false for a null or empty name, or when
        // getLastImage returns null.
        if (fileName == null || fileName.isEmpty()) {
            DecoderLog.error(TAG, "filePath$name is null ");
            return false;
        }

        ImageAttributes ia = new ImageAttributes();
        byte image[] = this.decoder.getLastImage(ia);
        if (image == null) {
            DecoderLog.error(TAG, "getLastImage image==null ");
            return false;
        }

        String ext = "png";
        return this.storeByteImage(image, 100, fileName, ext);
    }

    /**
     * Writes imageData to expName plus an extension chosen by imgType. raw writes the bytes
     * unchanged, pgm adds a binary grayscale header, png converts to a Bitmap, and any other type
     * returns false.
     */
    private boolean storeByteImage(byte imageData[], int quality, String expName,
                                   String imgType) {

        DecoderLog.debug(TAG, "StoreByteImage filePath$name=" + expName + "   expName=" + imgType);
        File file = new File(expName);

        File file_parent = file.getParentFile();
        // The mkdirs result is not checked. A parent that cannot be created surfaces as
        // FileNotFoundException when the stream opens, which returns false.
        if (file_parent != null && (!file_parent.exists())) {
            DecoderLog.debug(TAG, "创建父目录： " + file_parent.toString());
            file_parent.mkdirs();
        }

        BufferedOutputStream bos = null;
        try {
            // Width and height come from the decoder, not from imageData, and size both the pgm
            // header and the png bitmap. imageData is indexed row by row, width bytes per row.
            int width = this.decoder.getImageWidth();
            int height = this.decoder.getImageHeight();
            Bitmap bitmap;

            if (imgType.equals("raw")) {
                expName = expName + ".raw";
                FileOutputStream output = new FileOutputStream(expName);
                bos = new BufferedOutputStream(output);
                bos.write(imageData);
                DecoderLog.debug(TAG, "RAW file save success! filePath$name=" + expName);
            } else if (imgType.equals("pgm")) {
                expName = expName + ".pgm";
                FileOutputStream output = new FileOutputStream(expName);
                bos = new BufferedOutputStream(output);

                // For a 640 by 480 image the header reads P5, a comment line, 640 480 and a
                // maximum gray of 255, each ending in a newline, followed by the pixel bytes.
                bos.write("P5".getBytes());
                bos.write("\n".getBytes());
                bos.write("# last image sent to decoder".getBytes());
                bos.write("\n".getBytes());
                bos.write(Integer.toString(width).getBytes());
                bos.write(" ".getBytes());
                bos.write(Integer.toString(height).getBytes());
                bos.write("\n".getBytes());
                bos.write("255".getBytes());
                bos.write("\n".getBytes());

                bos.write(imageData);
                DecoderLog.debug(TAG, "PGM file save success! filePath$name=" + expName);
            } else if (imgType.equals("png")) {
                bitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.RGB_565);
                int[] RGBData = new int[width * height * 2];
                int ID = 0;
                int pixel = 0;
                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width; j++) {
                        // gray value copied into the R, G and B bytes
                        pixel = imageData[i * width + j] * 65793;
                        RGBData[ID++] = pixel;
                    }
                }
                bitmap.setPixels(RGBData, 0, width, 0, 0, width, height);
                expName = expName + ".png";
                FileOutputStream output = new FileOutputStream(expName);
                bos = new BufferedOutputStream(output);
                // PNG is lossless, so Android ignores the quality value here.
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
            } else {
                DecoderLog.debug(TAG, "!! invalid image save type !!");
                return false;
            }

            // true is returned only after flush and close. FileNotFoundException and IOException
            // return false, and finally closes the stream if an exception skipped the close above.
            bos.flush();
            bos.close();

        } catch (FileNotFoundException e) {
            DecoderLog.debug(TAG, "Image save was unsuccessful FileNotFoundException =" + e.toString());
            return false;
        } catch (IOException e) {
            DecoderLog.debug(TAG, "Image save was unsuccessful IOException =" + e.toString());
            return false;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return true;
    }
}
