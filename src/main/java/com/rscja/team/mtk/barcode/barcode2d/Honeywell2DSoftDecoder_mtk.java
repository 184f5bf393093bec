/*
 * Drives a Honeywell software barcode decoder through one shared instance. open connects the
 * native decoder library on the main thread, applies exposure settings and starts a background
 * ThreadScan worker. startScan raises the worker's isScaning flag and wakes it. The worker then
 * runs one timed waitForDecode, reads the result and posts a status message to a Handler on the
 * main looper, which turns it into a BarcodeEntity for the registered DecodeCallback. stopScan and
 * close clear that same flag, which BarcodeDecoderListener's callbacks return. close stops the
 * worker, disconnects the library and frees the scan LED.
 */
package com.rscja.team.mtk.barcode.barcode2d;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.barcode.SymbologySettings;

import com.hsm.barcode.DecodeWindowing;
import com.hsm.barcode.Decoder;
import com.hsm.barcode.ImagerProperties;
import com.hsm.barcode.SymbologyConfig;
import com.rscja.barcode.BarcodeDecoder;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.mtk.scanner.led.ScanLedManage_mtk;
import com.rscja.team.mtk.scanner.led.ScanLed_mtk;
import com.rscja.team.mtk.utility.LogUtility_mtk;

import listener.DecodeProgressListener;

import java.util.concurrent.FutureTask;

/**
 * 霍尼韦尔软解算法实现
 */
public class Honeywell2DSoftDecoder_mtk extends BarcodeDecoder {

    /**
     * Created eagerly when the class initializes. getInstance returns this one object, so every
     * caller shares the decoder, worker and settings below.
     */
    private static Honeywell2DSoftDecoder_mtk honeywell2dScanBarcode = new Honeywell2DSoftDecoder_mtk();
    private static String TAG = "Honeywell2DDecoder";
    private Decoder decoder;
    private ThreadScan threadScan;
    private DecodeCallback scanCallbackListener;
    private BarcodeDecoderListener decoderListener;
    private SymbologySettings symbology;
    /**
     * Decode timeout in milliseconds passed to waitForDecode. It is 10000 by default, and
     * setTimeOut keeps it between 1000 and 10000.
     */
    private int timeOut;
    /**
     * Set by the worker just before each waitForDecode. The time elapsed since then becomes the
     * decodeTime reported in every result message.
     */
    private long startTime;
    /**
     * Exposure mode handed to setExposureMode on each successful connect in open.
     */
    private static int g_exposureMode = 2;
    private static boolean bEZDL = false;

    /**
     * Scan LED taken from ScanLedManage_mtk on the first open. It blinks on each successful decode
     * and is freed in close. It may stay null, and every use checks for that.
     */
    private ScanLed_mtk scanLed;

    static {
        // Native libraries are loaded only when DeviceConfiguration_mtk.isLoadLibrary is set: one
        // combined library on Android 9 (API 28) and later, three separate ones before that.
        if (DeviceConfiguration_mtk.isLoadLibrary) {
            LogUtility_mtk.myLogInfo(TAG, "2D library being");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                LogUtility_mtk.myLogInfo(TAG, "HSMDecoderBAPI");
                System.loadLibrary("HSMDecoderBAPI");
            } else {
                System.loadLibrary("HsmKil");
                System.loadLibrary("HHPScanInterface");
                System.loadLibrary("HSMDecoderAPI");
            }
        }else {
            LogUtility_mtk.myLogInfo(TAG, "不加载so");
        }
    }

    /**
     * Private, so the instance returned by getInstance is the only one. No worker is started and
     * no library is connected until open.
     */
    private Honeywell2DSoftDecoder_mtk() {
        decoder = new Decoder();
        threadScan = null;
        scanCallbackListener = null;
        decoderListener = new BarcodeDecoderListener();
        symbology = new SymbologySettings();
        timeOut = 10 * 1000;
        startTime = System.currentTimeMillis();
        scanLed = null;
    }

    static Honeywell2DSoftDecoder_mtk getInstance() {
        return honeywell2dScanBarcode;
    }

    /**
     * Logs the config fields when debug logging is on, then lets SymbologySettings apply the
     * config to the decoder for the given symbology and returns its result.
     */
    public boolean SetSymbologySettings(SymbologySettings.Symbology symbologyId, SymbologyConfig symbolog) {
        if(LogUtility_mtk.isDebug()){
            LogUtility_mtk.myLogDebug(TAG, "SetSymbologySettings()  symbologyID=" + symbologyId);
            LogUtility_mtk.myLogDebug(TAG, "SetSymbologySettings()  symbolog.Flags=" + symbolog.c);
            LogUtility_mtk.myLogDebug(TAG, "SetSymbologySettings()  symbolog.Mask=" + symbolog.b);
            LogUtility_mtk.myLogDebug(TAG, "SetSymbologySettings()  symbolog.MaxLength=" + symbolog.e);
            LogUtility_mtk.myLogDebug(TAG, "SetSymbologySettings()  symbolog.MinLength=" + symbolog.d);
        }
        return symbology.applySymbologyConfig(decoder, symbologyId, symbolog);
    }


    /**
     * Order matters: the worker is told to exit and given time to report its decode before the
     * library is disconnected. With no worker, close only disconnects, marks the decoder closed
     * and frees the LED.
     */
    @Override
    public synchronized void close() {
        LogUtility_mtk.myLogInfo(TAG, "close begin");
        if (threadScan != null) {
            threadScan.exitThread();
            // This waits at most 100 × 10 ms, about 1 s, for any running decode to end. After
            // that the thread reference is dropped anyway.
            for(int k = 0 ; k < 100 ; k ++) {
                LogUtility_mtk.myLogInfo(TAG, "close   k =" + k);
                try {
                    if(!threadScan.decoding) {
                        break;
                    }
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Dropping the reference lets the next open start a fresh worker.
            threadScan = null;
        }else{
            LogUtility_mtk.myLogInfo(TAG, "close threadScan == null");
        }

        if (decoder != null) {
            decoder.disconnectDecoderLibrary();
            LogUtility_mtk.myLogInfo(TAG, "close() succ");
        }else{
            LogUtility_mtk.myLogInfo(TAG, "close decoder == null");
        }

        setOpen(false);
        if(scanLed != null){
            scanLed.free();
        }
        LogUtility_mtk.myLogInfo(TAG, "close end");
    }

    public void getDecodeWindow(DecodeWindowing.DecodeWindow window) {
        LogUtility_mtk.myLogDebug(TAG, "getDecodeWindow(DecodeWindow window)");
        decoder.getDecodeWindow(window);
    }

    public int getDecodeWindowMode() {
        LogUtility_mtk.myLogDebug(TAG, "getDecodeWindowMode()");
        return decoder.getDecodeWindowMode();
    }

    @Override
    public String getDecoderSVersionInfo() {
        // Any exception, including one from the substring calls on a too-short revision string, is
        // returned as text instead of being thrown.
        try {
            String decoderRevision = decoder.getDecoderRevision();
            String controlLogicRevision = decoder.getControlLogicRevision();
            // Keeps the text after the first colon and drops the last character, so "name:1.0;"
            // becomes "1.0". With no colon, indexOf gives -1 and the kept text starts at index 0.
            decoderRevision = decoderRevision.substring(decoderRevision.indexOf(":") + 1, decoderRevision.length() - 1);
            controlLogicRevision = controlLogicRevision.substring(controlLogicRevision.indexOf(":") + 1, controlLogicRevision.length() - 1);
            LogUtility_mtk.myLogDebug(TAG, "Get imager props...");
            ImagerProperties localImagerProps = new ImagerProperties();
            decoder.getImagerProperties(localImagerProps);
            Log.d(TAG, "...Return from imager props");
            return "== Engine Information ==" +
                    "\nEngineID: 0x" + Integer.toHexString(localImagerProps.c) + "("+decoder.getEngineID()+")" +
                    "\nS/N: " + decoder.getEngineSerialNumber() +
                    "\nPSoC Rev: " + decoder.getPSOCMajorRev() + "." + decoder.getPSOCMinorRev() +
                    "\nCols: " + localImagerProps.b + " Rows: " + localImagerProps.a +
                    "\nAimerType: " + localImagerProps.d + " Optics: " + localImagerProps.e +
                    "\n\n== Revision Information ==" +
                    "\nAPI: " + decoder.getAPIRevision() +
                    "\nDecoder: " + decoderRevision +
                    "\nDCL: " + controlLogicRevision +
                    "\nScan Driver: " + decoder.getScanDriverRevision();
        } catch (Exception e) {
            return "getEngineAndVersionInfo ex:" + e.toString();
        }
    }

    public void getSymbologyConfig(SymbologyConfig config) {
        LogUtility_mtk.myLogDebug(TAG, "getSymbologyConfig");
        decoder.getSymbologyConfig(config);

    }

    public void getSymbologyConfigDefaults(SymbologyConfig config) {
        LogUtility_mtk.myLogDebug(TAG, "getSymbologyConfigDefaults");
        decoder.getSymbologyConfigDefaults(config);
    }


    public int getSymbologyMaxRange(int symID) {
        LogUtility_mtk.myLogDebug(TAG, "getSymbologyMaxRange()  symID=" + symID);
        return decoder.getSymbologyMaxRange(symID);
    }

    public int getSymbologyMinRange(int symID) {
        LogUtility_mtk.myLogDebug(TAG, "getSymbologyMinRange()  symID=" + symID);
        return decoder.getSymbologyMinRange(symID);
    }

    /**
     * Returns true at once when already open and false for a null context. Any exception after
     * that, including a connect that fails on the main thread, marks the decoder closed and
     * returns false.
     */
    @Override
    public synchronized boolean open(Context context) {

        if (isOpen()) {
            LogUtility_mtk.myLogInfo(TAG, "open() 扫描头已经打开!");
            return true;
        }
        if (context == null) {
            return false;
        }
        try {

            LogUtility_mtk.myLogInfo(TAG, "HSM open begin");

            // The native connect is always done on the main thread. When open() is called from
            // another thread, the connect is posted there and open() waits for it, so the
            // settings below find the library connected and a failed connect fails the open.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                LogUtility_mtk.myLogInfo(TAG, "HSM MainLooper");
                decoder.connectDecoderLibrary();
            }else{
                LogUtility_mtk.myLogInfo(TAG, "HSM MainLooper --- 2");
                //在子线程中使用mainLooper
                FutureTask<Void> connect = new FutureTask<Void>(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            decoder.connectDecoderLibrary();
                        }catch (Exception e){
                            LogUtility_mtk.myLogInfo(TAG, "HSM ==> connectDecoderLibrary ex=" + e.toString());
                            // Rethrowing makes the FutureTask complete exceptionally, so
                            // connect.get() below throws and the outer catch makes open return
                            // false.
                            throw e;
                        }
                    }
                }, null);
                new Handler(Looper.getMainLooper()).post(connect);
                // Blocks this thread until the main thread has run the connect.
                connect.get();
            }


            // An existing worker is reused. close clears the reference, so an open after close
            // starts a new one.
            if (threadScan == null) {
                threadScan = new ThreadScan(context);
                new Thread(threadScan).start();
            }

            //设置模式
            int[] exposureSettings = new int[2];
            // These two exposure values are applied on every open, before the exposure mode is
            // set.
            exposureSettings[0] = 4;
            exposureSettings[1] = 130;
            decoder.setExposureSettings(exposureSettings);
            decoder.setExposureMode(g_exposureMode);

            LogUtility_mtk.myLogInfo(TAG, "HSM open ok");
            decoder.a(decoderListener);
            // Open is marked only after the connect and settings succeed, because scanBarcode and
            // the worker's loop refuse to decode while isOpen is false.
            setOpen(true);
            if(scanLed == null){
                ScanLedManage_mtk manager = ScanLedManage_mtk.getInstance();
                scanLed = manager.getScanLed();
            }
            if(scanLed != null){
                scanLed.init(context);
            }
            return true;
        } catch (Exception e) {
            setOpen(false);
            LogUtility_mtk.myLogErr(TAG, e.getMessage());
            return false;
        }
    }

    public void setDecodeAttemptLimit(int limit) {
        LogUtility_mtk.myLogDebug(TAG, "setDecodeAttemptLimit()  limit=" + limit);
        decoder.setDecodeAttemptLimit(limit);
    }

    @Override
    public void setDecodeCallback(DecodeCallback scanCallback) {
        scanCallbackListener = scanCallback;
    }

    public void setDecodeParameter(int menutag, int value) {
        LogUtility_mtk.myLogDebug(TAG, "setDecodeParameter()  menutag=" + menutag + "  value=" + value);
        decoder.setDecodeParameter(menutag, value);
    }

    public void setDecodeWindow(DecodeWindowing.DecodeWindow decodeWindow) {
        LogUtility_mtk.myLogDebug(TAG, "setDecodeWindow(DecodeWindow window)");
        decoder.setDecodeWindow(decodeWindow);
    }

    public void setDecodeWindowMode(int nMode) {
        LogUtility_mtk.myLogDebug(TAG, "setDecodeWindowMode()  nMode=" + nMode);
        decoder.setDecodeWindowMode(nMode);
    }

    public void setLightsMode(int Mode) {
        LogUtility_mtk.myLogDebug(TAG, "setLightsMode()  Mode=" + Mode);
        decoder.setLightsMode(Mode);
    }

    public void setShowDecodeWindow(int nMode) {
        LogUtility_mtk.myLogDebug(TAG, "setShowDecodeWindow()  nMode=" + nMode);
        decoder.setShowDecodeWindow(nMode);
    }

    public void setSymbologyConfig(SymbologyConfig config) {
        LogUtility_mtk.myLogDebug(TAG, "setSymbologyConfig");
        decoder.setSymbologyConfig(config);
    }


    /**
     * Takes seconds and stores milliseconds, so 3 becomes 3000. Values outside 1 to 10 throw
     * before timeOut changes. The next waitScanBarcode reads the new value.
     */
    @Override
    public void setTimeOut(int second) {
        LogUtility_mtk.myLogDebug(TAG, "setTimeOut()  timeOut=" + second);
        if (second < 1 || second > 10) {
            throw new IllegalArgumentException("invalid argument!");
        }
        timeOut = second * 1000;
    }


    /**
     * Returns false with no worker (before open or after close) and whenever scanBarcode rejects
     * the request. True only means the worker was woken; the result arrives later through the
     * DecodeCallback.
     */
    @Override
    public synchronized boolean startScan() {

        if (threadScan != null) {
            LogUtility_mtk.myLogDebug(TAG, "startScan()");
            return threadScan.scanBarcode();
        }else{
            LogUtility_mtk.myLogDebug(TAG, "threadScan==null");
            return false;
        }
    }

    /**
     * Only clears the worker's flag and does not wait. A running decode that reads no data is then
     * reported as cancel.
     */
    @Override
    public synchronized void stopScan() {

        if (threadScan != null) {
            LogUtility_mtk.myLogDebug(TAG, "stopScan()");
            threadScan.stopBarcode();
        }else{
            LogUtility_mtk.myLogDebug(TAG, "threadScan==null");
        }
    }



    /**
     * Both callbacks return the worker's isScaning flag, so they turn false once stopScan, close
     * or the end of a decode clears it. With no worker they return true.
     */
    private class BarcodeDecoderListener implements DecodeProgressListener {

        @Override
        public boolean onKeepGoingCallback() {
            if (threadScan != null) {
                LogUtility_mtk.myLogDebug(TAG, "getIsScaning()=" + threadScan.getIsScaning());
                return threadScan.getIsScaning();
            }else{
                return true;
            }

        }

        @Override
        public boolean onMultiReadCallback() {
            if (threadScan != null) {
                LogUtility_mtk.myLogDebug(TAG, "getIsScaning()=" + threadScan.getIsScaning());
                return threadScan.getIsScaning();
            }else{
                return true;
            }
        }
    }

    /**
     * Background loop that runs one decode per startScan and posts the outcome to a main-looper
     * Handler. isScaning is the request flag shared by startScan, stopScan, the decoder callbacks
     * and this worker.
     */
    private class ThreadScan implements Runnable {
        /**
         * Status codes put in message.what. The handler's switch matches their literal values, so
         * changing one here needs the same change there.
         */
        private final int flag_success;
        private final int flag_error;
        private final int flag_timeOut;
        private final int flag_cancel;
        /**
         * Cleared only by exitThread, which ends the run loop.
         */
        private volatile boolean isRuning;
        private volatile boolean isScaning;
        // True from before the worker checks isScaning until its decode has been reported.
        private volatile boolean decoding;
        private Context context;
        private Handler handler;
        /**
         * Monitor the worker waits on. scanBarcode and exitThread notify it.
         */
        private Object object = new Object();

        public ThreadScan(Context context) {
            flag_success = 1;
            flag_error = -2;
            flag_timeOut = 0;
            flag_cancel = -1;
            this.context = context;
            isRuning = true;
            isScaning = false;
            // Results are handled on the context's main thread, so DecodeCallback runs there and
            // the worker never calls it directly.
            handler = new Handler(context.getMainLooper()) {

                @Override
                public void handleMessage(Message message) {
                    int decodeTime = message.arg2;
                    // message.what: 1 success, 0 time out, -1 cancel, -2 error
                    switch (message.what) {
                        case 1:

                            LogUtility_mtk.myLogDebug(TAG, "handler decode success");
                            if (scanCallbackListener != null) {
                                byte barcodeBytes[] = (byte[]) message.obj;
                                int barcodeId = message.arg1;
                                if(LogUtility_mtk.isDebug()){
                                    LogUtility_mtk.myLogDebug(TAG, "handler barcodeId ="+barcodeId);
                                    LogUtility_mtk.myLogDebug(TAG, "handler decodeTime ="+decodeTime);
                                    LogUtility_mtk.myLogDebug(TAG, "handler barcode ="+new String(barcodeBytes));
                                }
                                if(scanLed != null){
                                    scanLed.blink();
                                }
                                BarcodeEntity entity = new BarcodeEntity();
                                entity.setBarcodeBytesData(barcodeBytes);
                                // The text is built with the platform default charset, and the raw
                                // bytes are kept alongside it.
                                entity.setBarcodeData(new String(barcodeBytes, 0, barcodeBytes.length));
                                entity.setDecodeTime(decodeTime);
                                entity.setResultCode(1);
                                entity.setBarcodeSymbology(barcodeId);
                                scanCallbackListener.onDecodeComplete(entity);
                            }else{
                                LogUtility_mtk.myLogDebug(TAG, "handler scanCallbackListener ==  null");
                            }
                            break;

                        case 0:
                            LogUtility_mtk.myLogDebug(TAG, "handler decode fail timeOut   decodeTime=" + decodeTime);
                            if (scanCallbackListener != null) {
                                BarcodeEntity entity = new BarcodeEntity(0, decodeTime);
                                scanCallbackListener.onDecodeComplete(entity);
                            }else{
                                LogUtility_mtk.myLogDebug(TAG, "handler scanCallbackListener ==  null");
                            }
                            break;

                        case -1:
                            LogUtility_mtk.myLogDebug(TAG, "handler decode cancel   decodeTime=" + decodeTime);
                            if (scanCallbackListener != null) {
                                BarcodeEntity entity = new BarcodeEntity(-1, decodeTime);
                                scanCallbackListener.onDecodeComplete(entity);
                            }else{
                                LogUtility_mtk.myLogDebug(TAG, "handler scanCallbackListener ==  null");
                            }
                            break;

                        case -2:
                            LogUtility_mtk.myLogDebug(TAG, "handler decode fail decodeTime=" + decodeTime);
                            if (scanCallbackListener != null) {
                                // An error is reported with result code -3, not with its own flag
                                // value -2.
                                BarcodeEntity entity = new BarcodeEntity(-3, decodeTime);
                                scanCallbackListener.onDecodeComplete(entity);
                            }else{
                                LogUtility_mtk.myLogDebug(TAG, "handler scanCallbackListener ==  null");
                            }
                            break;
                    }
                }
            };
        }

        /**
         * Clears both flags before notifying, so a woken worker finds no scan requested and leaves
         * its loop.
         */
        private void exitThread() {
            LogUtility_mtk.myLogDebug(TAG, "exitThread");
            isScaning = false;
            isRuning = false;
            synchronized (this.object) {
                this.object.notifyAll();
            }
        }

        /**
         * Rejects a request while closed or while a scan is still flagged. Otherwise it raises the
         * flag before notifying, so the worker sees it whether it is waiting or about to check.
         */
        private boolean scanBarcode() {
            LogUtility_mtk.myLogDebug(TAG, "scanBarcode");
            if (!isOpen()) {
                LogUtility_mtk.myLogDebug(TAG, "扫描头未打开");
                return false;
            }
            if (this.isScaning) {
                LogUtility_mtk.myLogDebug(TAG, "还在扫描中!");
                return false;
            }
            this.isScaning = true;
            synchronized (this.object) {
                this.object.notifyAll();
            }
            return true;
        }

        private void stopBarcode() {
            LogUtility_mtk.myLogDebug(TAG, "stopBarcode");
            this.isScaning = false;
        }

        /**
         * Runs at most one decode per wake-up and ends with isScaning false. A wake-up without a
         * flagged scan only logs.
         */
        private void waitScanBarcode() {
            if (isScaning) {
                LogUtility_mtk.myLogInfo(TAG, "decoder timeOut=" + timeOut);
                startTime = System.currentTimeMillis();
                // Blocks this worker for up to timeOut milliseconds. Data, length and code ID are
                // read from the decoder afterwards.
                decoder.waitForDecode(timeOut);
                byte[] resultBuffer = decoder.getBarcodeByteData();
                int resultLen = decoder.getBarcodeLength();
                int codeID = decoder.getBarcodeCodeID();
                LogUtility_mtk.myLogInfo(TAG, "scan resultLeng=" + resultLen);

                Message message = null;
                // A result counts as success only when both the reported length and the buffer are
                // non-empty. Otherwise a cleared flag (stopScan or close) is sent as flag_cancel,
                // a decode that ran the whole timeout as flag_timeOut, and the rest as flag_error.
                if (resultLen > 0 && resultBuffer != null && resultBuffer.length > 0) {
                    if (this.handler != null) {
                        // For example, a decode started at 1000 ms and read at 1350 ms is reported
                        // with decodeTime 350.
                        int decodeTime = (int) (System.currentTimeMillis() - startTime);
                        message = this.handler.obtainMessage();
                        message.what = this.flag_success;
                        message.arg1 = codeID;
                        message.arg2 = decodeTime;
                        message.obj = resultBuffer;
                        this.handler.sendMessage(message);
                    }else{
                        LogUtility_mtk.myLogDebug(TAG, "handler==null");
                    }
                }
                if (message == null && this.handler != null) {
                    int decodeTime = (int) (System.currentTimeMillis() - startTime);
                    Message message1 = this.handler.obtainMessage();
                    // With timeOut 3000: a stop at any time gives cancel. A still-flagged decode
                    // that ends after 3004 ms gives time out. One that ends after 1200 ms without
                    // data gives error.
                    message1.what = !this.isScaning ? this.flag_cancel : decodeTime >= timeOut ? this.flag_timeOut : this.flag_error;
                    message1.arg2 = decodeTime;
                    this.handler.sendMessage(message1);
                }
                // Clearing the flag here lets the next startScan through and makes later decoder
                // callbacks return false.
                this.isScaning = false;
            } else {
                LogUtility_mtk.myLogDebug(TAG, "扫描中!");
            }
        }

        /**
         * Read by BarcodeDecoderListener when the decoder calls back.
         */
        public boolean getIsScaning() {
            return isScaning;
        }


        @Override
        public void run() {
            // Each pass waits on object first, unless a scan or an exit is already pending.
            // Therefore exitThread must notify after clearing isRuning.
            while (this.isRuning) {
                synchronized (this.object) {
                    try {
                        // The wait has no practical limit. It is skipped when a scan or an exit
                        // came before it, so their notification is not lost. A wake-up with
                        // isScaning false only logs and then waits again.
                        if (this.isRuning && !this.isScaning) {
                            this.object.wait(Integer.MAX_VALUE);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                LogUtility_mtk.myLogInfo(TAG, "waitScanBarcode");
                // A wake-up while closed skips the decode.
                if (isOpen()) {
                    // close polls this flag to learn when the decode has been reported.
                    decoding = true;
                    waitScanBarcode();
                    decoding = false;
                } else {
                    LogUtility_mtk.myLogDebug(TAG, "扫描头未打开!");
                }

            }
        }
    }

}
