/*
 * Wraps a native soft-decode engine behind the BarcodeDecoder API as one shared instance. open
 * prepares the engine with a private app directory, registers ScanningCallback and sets up a scan
 * LED. startScan and stopScan drive the engine through SoftDecoderManager, while an atomic flag
 * tracks whether a scan is pending. The engine reports events to ScanningCallback, which splits
 * the buffer into an AIM id and barcode bytes, measures the decode time and posts a Message to a
 * main-looper Handler. That handler turns each message code into a BarcodeEntity for the listener
 * set through setDecodeCallback, so listeners always run on the main thread.
 */
package com.rscja.team.mtk.barcode.barcode2d;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dawn.decoderapijni.SoftDecoderManager;
import com.dawn.decoderapijni.SoftEngine;
import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.BarcodeSymbolUtility;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.mtk.barcode.symbol.DlBarcodeSymbol_mtk;
import com.rscja.team.mtk.scanner.led.ScanLedManage_mtk;
import com.rscja.team.mtk.scanner.led.ScanLed_mtk;
import com.rscja.team.mtk.utility.LogUtility_mtk;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DL2DSoftDecoder_mtk extends BarcodeDecoder {
    private String TAG = "DL2DSoftDecoder";
    /**
     * Receives every BarcodeEntity built by the handler; while it is null, the handler builds no
     * entity and the result is dropped.
     */
    private DecodeCallback scanCallbackListener = null;

    private static volatile DL2DSoftDecoder_mtk dl2DSoftDecoder = null;
    /**
     * Set to true only after a successful startScan; stopScan, close and every engine callback
     * event clear it.
     */
    private AtomicBoolean isScanning = new AtomicBoolean(false);

    /**
     * Reset by each startScan; the callback subtracts it from the current time to get the decode
     * time in milliseconds.
     */
    private long decodeStartTime = System.currentTimeMillis();

    /**
     * Fetched lazily in open and may stay null if the manager has no LED, so every use is
     * null-checked.
     */
    private ScanLed_mtk scanLed = null;

    private DL2DSoftDecoder_mtk() {
    }

    /**
     * Double-checked lazy singleton. The field is volatile, so the outer null check sees only a
     * fully constructed decoder.
     */
    public static DL2DSoftDecoder_mtk getInstance() {
        if (dl2DSoftDecoder == null) {
            synchronized (DL2DSoftDecoder_mtk.class) {
                if (dl2DSoftDecoder == null) {
                    dl2DSoftDecoder = new DL2DSoftDecoder_mtk();
                }
            }
        }
        return dl2DSoftDecoder;
    }

    /**
     * Posts a text-only message whose code picks the handler branch; it is called here with 7 and
     * -1, which both reach the default branch and are reported as that errCode with resultCode -2.
     */
    private void sendMsg(String msg, int msgCode) {
        LogUtility_mtk.myLogDebug(TAG, "sendMsg  data=" + msg);
        Message message = new Message();
        Bundle b = new Bundle();// 存放数据
        b.putString("msg_str", msg);
        message.setData(b);
        message.what = msgCode;
        handler.sendMessage(message);
    }


    public String ScanGet(String Id, String Param1) {
        LogUtility_mtk.myLogDebug(TAG, "ScanGet  Id=" + Id + "  Param1=" + Param1);
        return SoftEngine.getInstance().scanGet(Id, Param1);
    }


    public boolean ScanSet(String Id, String Param1, String Param2) {
        LogUtility_mtk.myLogDebug(TAG, "ScanSet  Id=" + Id + "  Param1=" + Param1 + "  Param2=" + Param2);
        // The engine returns an int status where a negative value means failure, so 0 or any
        // positive value maps to true.
        int ret = SoftEngine.getInstance().scanSet(Id, Param1, Param2);
        return ret >= 0;
    }


    @Override
    public void close() {
        LogUtility_mtk.myLogDebug(TAG, "close()");
        // Closes the engine first, then marks the decoder closed and clears the pending-scan flag
        // before releasing the LED.
        SoftDecoderManager.getInstance().close();
        setOpen(false);
        isScanning.set(false);
        if (scanLed != null) {
            scanLed.free();
        }
    }


    public List<Object> get1DCodeEnableList() {
        return SoftDecoderManager.getInstance().get1DCodeEnableList();
    }


    public List<Object> get2DCodeEnableList() {
        return SoftDecoderManager.getInstance().get2DCodeEnableList();
    }


    public List<Object> getAttrHelpsBeans(String codetype) {
        return SoftDecoderManager.getInstance().getAttrHelpsBeans(codetype);
    }


    @Override
    public String getDecoderSVersionInfo() {
        LogUtility_mtk.myLogDebug(TAG, "getDecoderSVersionInfo()");
        return SoftEngine.getInstance().getDecoderVersion();
    }


    public List<Object> getOtherCodeEnableList() {
        return SoftDecoderManager.getInstance().getOtherCodeEnableList();
    }


    @Override
    public boolean open(Context context) {
        // getDir returns a private directory named "nlscan", creating it if needed, and its
        // absolute path becomes the engine's data path.
        String dataPath = context.getDir("nlscan", Context.MODE_PRIVATE).getAbsolutePath();
        SoftDecoderManager.getInstance().init(dataPath);
        boolean isOpened = true;
        LogUtility_mtk.myLogDebug(TAG, "open() result=" + isOpened);
        setOpen(true);
        // Registered after init so that decode events from the engine reach ScanningCallback.
        SoftEngine.getInstance().setScanCallback(new ScanningCallback());
        // The LED is fetched only on the first open that finds it null; later opens only call init
        // on the same instance again.
        if (scanLed == null) {
            scanLed = ScanLedManage_mtk.getInstance().getScanLed();
        }
        if (scanLed != null) {
            scanLed.init(context);
        }
        return true;
    }


    public boolean scanDisable() {
        // Requires a prior open; when closed it returns false without calling the engine.
        if (!isOpen()) {
            LogUtility_mtk.myLogInfo(TAG, "scanDisable()   isOpen()=false");
            return false;
        }
        LogUtility_mtk.myLogInfo(TAG, "scanDisable() begin ");
        boolean flag = SoftEngine.getInstance().scanDisable();
        LogUtility_mtk.myLogInfo(TAG, "scanDisable() end nRet: " + flag);
        return flag;
    }


    public boolean scanEnable() {
        // Same open check as scanDisable: returns false without reaching the engine.
        if (!isOpen()) {
            LogUtility_mtk.myLogInfo(TAG, "scanEnable()   isOpen()=false");
            return false;
        }
        LogUtility_mtk.myLogInfo(TAG, "scanEnable() begin ");
        boolean flag = SoftEngine.getInstance().scanEnable();
        LogUtility_mtk.myLogInfo(TAG, "scanEnable() end reuslt: " + flag);
        return flag;
    }

    public boolean scanUpdate(byte[] bytes, int len) {
        LogUtility_mtk.myLogDebug(TAG, "scanUpdate()  data=" + len);
        LogUtility_mtk.myLogDebug(TAG, "scanUpdate() result=" + 0);
        return true;
    }


    @Override
    public void setDecodeCallback(DecodeCallback cb) {
        this.scanCallbackListener = cb;
    }


    public void setFocusDecodeCalibration() {
        LogUtility_mtk.myLogDebug(TAG, "setFocusDecodeCalibration");
        SoftEngine.getInstance().setFocusDecodeCalibration();
    }


    public void setFocusDecodeEnable(boolean enable) {
        LogUtility_mtk.myLogDebug(TAG, "setFocusDecodeEnable =" + enable);
        // The engine takes an int flag, so true becomes 1 and false becomes 0.
        SoftEngine.getInstance().setFocusDecodeEnable(enable ? 1 : 0);
    }


    @Override
    public void setTimeOut(int time) {
        LogUtility_mtk.myLogDebug(TAG, "setTimeOut()  timeOut=" + time);
        // Converts seconds to milliseconds for the engine; for example, 5 becomes 5000.
        SoftEngine.getInstance().setDecodeTimeout(1000 * time);
    }


    @Override
    public boolean startScan() {
        if (isScanning.get()) {
            LogUtility_mtk.myLogDebug(TAG, "startScan()  还在扫描中");
        }
        // Recorded before the engine starts, so the reported decode time includes engine start-up.
        decodeStartTime = System.currentTimeMillis();
        boolean isSucc = SoftDecoderManager.getInstance().startScan();
        LogUtility_mtk.myLogDebug(TAG, "startScan()  result=" + isSucc);
        // Only a successful start marks a scan as pending; a failed start leaves the flag
        // unchanged.
        if (isSucc) {
            isScanning.set(true);
        }
        return isSucc;
    }


    @Override
    public void stopScan() {
        LogUtility_mtk.myLogDebug(TAG, "stopScan()");
        SoftDecoderManager.getInstance().stopScan();
        isScanning.set(false);
    }


    public boolean updateFirmware(String path) {
        LogUtility_mtk.myLogDebug(TAG, "updateFirmware()  Path=" + path);
        return SoftDecoderManager.getInstance().updateFirmware(path);
    }

    /**
     * Engine callback for scan events; it returns 0 for every event.
     */
    private class ScanningCallback implements SoftEngine.ScanCallback {
        public int onScanningCallback(int eventCode, int extra, byte[] data,
                                      int data_length) {
            LogUtility_mtk.myLogDebug(TAG,
                    "onScanningCallback  eventCode=" + eventCode + "  length="
                            + data_length);
            int result = 0;
            // Any event, whether a decode or an error, ends the pending scan.
            isScanning.set(false);
            // Event 1 carries decoded data; any other event code is reported to the handler as
            // message -1.
            if (eventCode == 0x01) {
                if (data == null) {
                    sendMsg("onScanningCallback data==null ", 7);
                    return result;
                }
                // The buffer must hold data_length bytes and at least 129 bytes, so offset 128,
                // where barcode bytes start, exists.
                if (data.length < data_length || data.length < 129) {
                    sendMsg("onScanningCallback 数据长度不够 ", 7);
                    return result;
                }
                // The AIM id is a zero-terminated string at the start; barcode data begins at offset 128
                int aimIdLength;
                // Advances until the first zero byte, leaving aimIdLength equal to the number of
                // id bytes before it.
                for (aimIdLength = 0; data[aimIdLength] != 0; aimIdLength++) {
                }
                if (scanLed != null) {
                    scanLed.blink();
                }
                // Elapsed time since startScan; for example, a start at 1000 ms and a callback at
                // 1250 ms give 250, which is stored as an int.
                long decodeCost = System.currentTimeMillis() - decodeStartTime;
                // The AIM id is the bytes before the terminator, decoded with the platform
                // charset. If data[0] is zero, aimIdLength stays 0 and the id is the empty string.
                String aimId = new String(data, 0, aimIdLength);
                // Copies from offset 128 up to data_length, exclusive; for example, data_length
                // 140 yields 12 barcode bytes.
                byte[] barcodeBytesData = Arrays.copyOfRange(data, 128, data_length);
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putInt("decodeTime", (int) decodeCost);
                b.putString("aimId", aimId);
                b.putByteArray("msgBytes", barcodeBytesData);
                msg.setData(b);
                // Code 1 selects the handler's success branch, which reads the three bundle keys
                // set above.
                msg.what = 1;
                handler.sendMessage(msg);
            } else {
                // The event code is carried only in the text; the message code -1 falls to the
                // default branch, which reports errCode -1 with resultCode -2.
                sendMsg("onScanningCallback event code:" + eventCode, -1);
            }
            return result;
        }
    }

    /**
     * Bound to the main looper, so handleMessage and the listener run on the main thread whichever
     * thread posted the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes 0 to 6 map to fixed results: errCode equals the code, resultCode is -2 for
                // 0, 3, 5 and 6, -1 for 2, and 0 for 4.
                case 0:
                    if (scanCallbackListener != null) {
                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setErrCode(0);
                        entity.setResultCode(-2);
                        scanCallbackListener.onDecodeComplete(entity);
                    }
                    break;
                case 1:
                    byte[] barcodeBytesData = msg.getData().getByteArray("msgBytes");
                    String aimId = msg.getData().getString("aimId");
                    int decodeTime = msg.getData().getInt("decodeTime");
                    // The text uses the platform default charset; the raw bytes are passed on as
                    // well, so callers can decode them another way.
                    String barcodeData = new String(barcodeBytesData);
                    LogUtility_mtk.myLogDebug(TAG, "aimId:" + aimId + " data:" + barcodeData);
                    if (scanCallbackListener != null) {
                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setResultCode(1);
                        entity.setBarcodeData(barcodeData);
                        entity.setBarcodeBytesData(barcodeBytesData);
                        // The symbology id comes from the AIM id, and the name is looked up from
                        // that id, so both depend on the AIM mapping.
                        entity.setBarcodeSymbology(DlBarcodeSymbol_mtk.getInstance().getSymbolIdByAIM(aimId));
                        entity.setBarcodeName(BarcodeSymbolUtility.getInstance().getBarcodeName(entity.getBarcodeSymbology()));
                        entity.setAimId(aimId);
                        entity.setDecodeTime(decodeTime);
                        scanCallbackListener.onDecodeComplete(entity);
                    }
                    break;
                case 2:
                    if (scanCallbackListener != null) {
                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setErrCode(2);
                        entity.setResultCode(-1);
                        scanCallbackListener.onDecodeComplete(entity);
                    }
                    break;
                case 3:
                    if (scanCallbackListener != null) {
                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setErrCode(3);
                        entity.setResultCode(-2);
                        scanCallbackListener.onDecodeComplete(entity);
                    }
                    break;
                case 4:
                    if (scanCallbackListener != null) {
                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setErrCode(4);
                        entity.setResultCode(0);
                        scanCallbackListener.onDecodeComplete(entity);
                    }
                    break;
                case 5:
                    if (scanCallbackListener != null) {
                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setErrCode(5);
                        entity.setResultCode(-2);
                        scanCallbackListener.onDecodeComplete(entity);
                    }
                    break;
                case 6:
                    if (scanCallbackListener != null) {
                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setErrCode(6);
                        entity.setResultCode(-2);
                        scanCallbackListener.onDecodeComplete(entity);
                    }
                    break;
                // Any other code, including 7 and -1 from sendMsg, becomes the errCode with
                // resultCode -2.
                default:
                    if (scanCallbackListener != null) {
                        BarcodeEntity entity = new BarcodeEntity();
                        entity.setErrCode(msg.what);
                        entity.setResultCode(-2);
                        scanCallbackListener.onDecodeComplete(entity);
                    }
                    break;
            }
        }


    };


}
