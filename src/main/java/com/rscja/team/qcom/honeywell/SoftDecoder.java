/*
 * Wraps a native soft decoding engine as a singleton BarcodeDecoder. Configuration and version
 * calls go straight to SoftEngine.j() or a_2.m(), while open, startScan, stopScan and close drive
 * a scan session. A successful open registers ScanCallback with the engine and starts a
 * ScanController, and startScan stamps startTime and sets the scanning flag so that overlapping
 * starts are refused. The engine reports each result through ScanCallback, which parses the raw
 * buffer and posts a Message to a main-looper Handler. That handler turns the message code into a
 * BarcodeEntity for the DecodeCallback, so results reach the caller on the main thread.
 */
package com.rscja.team.qcom.honeywell;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dawn.decoderapijni.SoftEngine;
import com.dawn.decoderapijni.a_2;
import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.BarcodeSymbolUtility;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.qcom.barcode.symbol.SymbolMapper;
import com.rscja.team.qcom.control.scan.ScanController;
import com.rscja.team.qcom.control.scan.ScanControllerFactory;
import com.rscja.team.qcom.log.DecoderLog;
import com.rscja.utility.StringUtility;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoftDecoder extends BarcodeDecoder {
    private static volatile SoftDecoder instance;
    /**
     * Fetched from ScanControllerFactory on the first successful open and kept afterwards. Close
     * releases it but keeps the reference, so later opens reuse the same controller.
     */
    private ScanController scanController = null;
    private String tag = "DL2DSoftDecoder";
    private DecodeCallback callback;

    /**
     * Set by a successful startScan and cleared by the engine callback, stopScan or close. While
     * it is set, startScan refuses to begin.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * Stamped at each accepted startScan. The callback subtracts it from the current time to get
     * decodeTime.
     */
    private long startTime = System.currentTimeMillis();

    private SoftDecoder() {
        callback = null;
    }

    public String ScanGet(String Id, String param1) {
        DecoderLog.debug(tag, "ScanGet  Id=" + Id + "  Param1=" + param1);
        return SoftEngine.j().d(Id, param1);
    }

    public boolean ScanSet(String Id, String param1, String param2) {
        DecoderLog.debug(tag, "ScanSet  Id=" + Id + "  Param1=" + param1 + "  Param2=" + param2);
        // Any non-negative engine result counts as success, so 0 and positive codes both give
        // true.
        return SoftEngine.j().e(Id, param1, param2) >= 0;
    }

    @Override
    public void close() {
        DecoderLog.debug(tag, "close()");
        if (scanController != null) {
            // The controller is released before the engine call. Clearing scanning afterwards
            // means a later startScan is not refused after a reopen.
            scanController.release();
        }
        a_2.m().g();
        setOpen(false);
        scanning.set(false);
    }

    @Override
    public String getDecoderSVersionInfo() {
        DecoderLog.debug(tag, "getDecoderSVersionInfo()");
        return SoftEngine.j().i();
    }

    public List<Object> getOtherCodeEnableList() {
        return a_2.m().n();
    }

    public List<Object> get1DCodeEnableList() {
        return a_2.m().h();
    }

    public List<Object> get2DCodeEnableList() {
        return a_2.m().i();
    }

    public List<Object> getAttrHelpsBeans(String param1) {
        return a_2.m().j(param1);
    }

    @Override
    public boolean open(Context context) {
        // setOpen records the result before anything else, so isOpen also reflects a failed open.
        boolean result = a_2.m().s();
        DecoderLog.debug(tag, "open() result=" + result);
        setOpen(result);
        // The engine callback is registered whether or not the open succeeded.
        SoftEngine.j().x(new ScanCallback());

        if (result) {
            if (scanController == null) {
                scanController = ScanControllerFactory.getInstance().getController();
            }
            if (scanController != null) {
                // init and start run on every successful open, including opens that reuse an
                // existing controller.
                scanController.init(context);
                scanController.start();
            }
        }

        return result;
    }


    /**
     * Engine-side listener. Event 1 carries decoded data, and any other event is forwarded as an
     * error whose code becomes the Message what.
     */
    class ScanCallback implements SoftEngine.b_2 {

        @Override
        public int onScanningCallback(int event, int param1, byte[] param2, int len) {
            DecoderLog.debug(tag, "onScanningCallback  eventCode=" + event + "  length=" + len);
            // Cleared first on every event, so both failed and successful reads let the next
            // startScan proceed.
            scanning.set(false);
            if (event != 1) {
                // The handler has no case for -1, so its default branch reports errCode -1 with
                // resultCode -2.
                sendMsg("onScanningCallback event code:" + event, -1);
            } else {
                if (param2 == null) {
                    // Code 7 also falls to the default branch and arrives as errCode 7 with
                    // resultCode -2.
                    sendMsg("onScanningCallback data==null ", 7);
                    return 0;
                } else {
                    DecoderLog.debug(tag, "原始数据 param2 =" + StringUtility.bytesHexString(param2, len));
                }
                // The buffer must cover len and hold at least the 128-byte prefix plus one data
                // byte.
                if (param2.length < len || param2.length < 129) {
                    sendMsg("onScanningCallback 数据长度不够 ", 7);
                    return 0;
                }
                // the AIM id is the zero-terminated prefix, the barcode data starts at offset 128
                int index = -1;
                // index ends at the last byte before the first zero. For example, three nonzero
                // bytes followed by 0 give index 2 and a 3-byte aimId, while a zero first byte
                // leaves index -1 and an empty aimId.
                for (int i = 0; param2[i] != 0; i++) {
                    index = i;
                }
                // For example, a startScan at 1000 ms and a callback at 1350 ms give a decodeTime
                // of 350.
                int decodeTime = (int) (System.currentTimeMillis() - startTime);
                String aimId = new String(param2, 0, index + 1);
                // For example, len 140 yields the 12 bytes at offsets 128 through 139.
                byte[] mMsgBytes = Arrays.copyOfRange(param2, 128, len);

                Message message = new Message();
                Bundle b = new Bundle();
                b.putInt("decodeTime", decodeTime);
                b.putString("aimId", aimId);
                b.putByteArray("msgBytes", mMsgBytes);
                message.setData(b);
                message.what = 1;
                // The result is posted rather than handled here, so the DecodeCallback runs on the
                // main thread.
                handler.sendMessage(message);
            }
            return 0;
        }
    }

    public boolean scanUpdate(byte[] param1, int len) {
        DecoderLog.debug(tag, "scanUpdate()  data=" + len);
        // Only an engine result of 0 gives true.
        int ret = a_2.m().o(param1, len);
        DecoderLog.debug(tag, "scanUpdate() result=" + ret);
        return ret == 0;
    }

    @Override
    public boolean startScan() {
        // A second start while a scan is pending returns false without calling the engine.
        if (scanning.get()) {
            DecoderLog.debug(tag, "startScan()  还在扫描中");
            return false;
        }
        startTime = System.currentTimeMillis();

        boolean ret = a_2.m().t();
        DecoderLog.debug(tag, "startScan()  result=" + ret);
        // The flag is raised only when the engine accepts the start, so a failed start does not
        // block the next one.
        if(ret){
            scanning.set(true);
        }
        return ret;
    }

    @Override
    public void stopScan() {
        DecoderLog.debug(tag, "stopScan()");
        a_2.m().u();
        // The flag is cleared whatever the engine call does.
        scanning.set(false);
    }

    @Override
    public void setDecodeCallback(DecodeCallback decodeCallback) {
        callback = decodeCallback;
    }

    @Override
    public void setTimeOut(int time) {
        DecoderLog.debug(tag, "setTimeOut()  timeOut=" + time);
        // Converts seconds to milliseconds, so 5 becomes 5000.
        SoftEngine.j().w(time * 1000);
    }

    /**
     * 开启聚焦解码
     */
    public void setFocusDecodeEnable(boolean enable) {
        DecoderLog.debug(tag, "setFocusDecodeEnable =" + enable);
        // The boolean is passed to the engine as 1 or 0.
        SoftEngine.j().u(enable ? 1 : 0);
    }

    /**
     * 聚焦解码校准
     */
    public void setFocusDecodeCalibration() {
        DecoderLog.debug(tag, "setFocusDecodeCalibration");
        SoftEngine.j().t();
    }

    /**
     * Double-checked creation on a volatile field.
     */
    public static SoftDecoder getInstance() {
        // The unlocked first check skips locking once the instance exists. The second check under
        // the lock stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (SoftDecoder.class) {
                if (instance == null) {
                    instance = new SoftDecoder();
                }
            }
        }
        return instance;
    }

    public boolean scanDisable() {
        // Without an open decoder, the method returns false and does not call the engine.
        if (!isOpen()) {
            DecoderLog.info(tag, "scanDisable()   isOpen()=false");
            return false;
        }
        DecoderLog.info(tag, "scanDisable() begin ");
        boolean nRet = SoftEngine.j().a();
        DecoderLog.info(tag, "scanDisable() end nRet: " + nRet);
        return nRet;
    }

    public boolean scanEnable() {
        if (!isOpen()) {
            DecoderLog.info(tag, "scanEnable()   isOpen()=false");
            return false;
        }
        DecoderLog.info(tag, "scanEnable() begin ");
        boolean nRet = SoftEngine.j().c();
        DecoderLog.info(tag, "scanEnable() end reuslt: " + nRet);
        return nRet;
    }

    /**
     * Runs handleMessage on the main thread. Code 1 yields resultCode 1 with data, code 4 yields
     * resultCode 0, code 2 yields -1, and every other code yields -2, with errCode set to the
     * code.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // With no callback set, the message is dropped.
                    if (callback != null) {
                        BarcodeEntity scanResult = new BarcodeEntity();
                        scanResult.setErrCode(0);
                        scanResult.setResultCode(-2);
                        callback.onDecodeComplete(scanResult);
                    }
                    break;
                case 1:
                    // The controller is notified of success even when no DecodeCallback is
                    // registered.
                    if (scanController != null) {
                        scanController.onDecodeSuccess();
                    }
                    byte[] bytes = msg.getData().getByteArray("msgBytes");
                    String aimId = msg.getData().getString("aimId");
                    int decodeTime = msg.getData().getInt("decodeTime");

                    // The text is built with the platform default charset, and the raw bytes are
                    // stored alongside it unchanged.
                    String data = new String(bytes);
                    DecoderLog.debug(tag, "aimId:" + aimId + " data:" + data);
                    if (callback != null) {
                        BarcodeEntity scanResult = new BarcodeEntity();
                        scanResult.setResultCode(1);
                        scanResult.setBarcodeData(data);
                        scanResult.setBarcodeBytesData(bytes);
                        // The symbology comes from the aimId through SymbolMapper, and the display
                        // name is then looked up from that symbology.
                        scanResult.setBarcodeSymbology(SymbolMapper.getInstance().fromAimId(aimId));
                        String name = BarcodeSymbolUtility.getInstance().getBarcodeName(scanResult.getBarcodeSymbology());
                        scanResult.setBarcodeName(name);
                        scanResult.setAimId(aimId);
                        scanResult.setDecodeTime(decodeTime);
                        callback.onDecodeComplete(scanResult);
                    }
                    break;
                case 2:
                    if (callback != null) {
                        BarcodeEntity scanResult = new BarcodeEntity();
                        scanResult.setErrCode(2);
                        scanResult.setResultCode(-1);
                        callback.onDecodeComplete(scanResult);
                    }
                    break;
                case 3:
                    if (callback != null) {
                        BarcodeEntity scanResult = new BarcodeEntity();
                        scanResult.setErrCode(3);
                        scanResult.setResultCode(-2);
                        callback.onDecodeComplete(scanResult);
                    }
                    break;
                case 4:
                    if (callback != null) {
                        BarcodeEntity scanResult = new BarcodeEntity();
                        scanResult.setErrCode(4);
                        scanResult.setResultCode(0);
                        callback.onDecodeComplete(scanResult);
                    }
                    break;
                case 5:
                    if (callback != null) {
                        BarcodeEntity scanResult = new BarcodeEntity();
                        scanResult.setErrCode(5);
                        scanResult.setResultCode(-2);
                        callback.onDecodeComplete(scanResult);
                    }
                    break;
                case 6:
                    if (callback != null) {
                        BarcodeEntity scanResult = new BarcodeEntity();
                        scanResult.setErrCode(6);
                        scanResult.setResultCode(-2);
                        callback.onDecodeComplete(scanResult);
                    }
                    break;
                default:
                    if (callback != null) {
                        BarcodeEntity scanResult = new BarcodeEntity();
                        scanResult.setErrCode(msg.what);
                        scanResult.setResultCode(-2);
                        callback.onDecodeComplete(scanResult);
                    }
                    break;
            }
        }
    };

    /**
     * The text is only logged and stored under msg_str. The handler reads nothing but what, so err
     * alone decides the reported result.
     */
    private void sendMsg(String data, int err) {
        DecoderLog.debug(tag, "sendMsg  data=" + data);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("msg_str", data);
        msg.setData(bundle);
        msg.what = err;
        handler.sendMessage(msg);
    }


}
