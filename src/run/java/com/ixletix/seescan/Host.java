package com.ixletix.seescan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.Toast;

import com.cipherlab.barcodebase.BarcodeReaderService;
import com.hsm.barcode.Decoder;
import com.dawn.decoderapijni.SoftEngine;
import com.imin.scanner.IminScannerService;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.symbol.datawedge.DataWedge;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import reader.BarcodeReaderManager;

/**
 * The device and the Flutter side of a run under Robolectric: the host's part that Robolectric does
 * not do by itself (mounted external storage, the reader service to bind to, the scanner services,
 * no native engine libraries), then MainActivity started as Android starts it.
 */
public class Host {
    /**
     * These fakes exist before any activity starts, so they are in place when MainActivity binds
     * and registers.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final BarcodeReaderService readerService = new BarcodeReaderService(app);
    public final DataWedge dataWedge = DataWedge.install(app);
    public final IminScannerService iminScanner = new IminScannerService(app);
    public ActivityController<MainActivity> controller;
    public BinaryMessenger messenger;
    private int logsSeen = 0;
    private int toastsSeen = 0;

    /**
     * Must run before start() and before any decoder is asked for.
     */
    public Host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Keeps the decoders from loading native engine libraries, which do not exist in this run.
        DeviceConfiguration_qcom.isLoadLibrary = false;
        DeviceConfiguration_mtk.isLoadLibrary = false;
        // Only an intent with exactly this action and package, as BarcodeReaderManager builds it,
        // binds to readerService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BarcodeReaderManager.SERVICE_ACTION).setPackage(BarcodeReaderManager.SERVICE_PACKAGE),
                new ComponentName(BarcodeReaderManager.SERVICE_PACKAGE, "BarcodeReaderService"), readerService);
    }

    /** The "eagle" device's facts: platform qcom or mtk, scan engine honeywell or dl. */
    public void eagle(String platform, String engine) {
        // "mt6765" starts with "mt", so BarcodeFactory picks mtk; any other platform gives "qcom".
        ShadowBuild.setHardware(platform.equals("mtk") ? "mt6765" : "qcom");
        // Takes effect at the next getBarcodeDecoder call.
        ShadowSystemProperties.override("ro.scanner.engine", engine);
    }

    public MainActivity start() {
        // Create, start and resume is the order in which Android brings up a launched activity.
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        messenger = controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // Handles what the activity posted to the main looper while starting.
        settle(0);
        return controller.get();
    }

    /** The Flutter side's invokeMethod; the reply as "success: …", "error: …" or "not implemented". */
    public String call(String channel, String method, Map<String, Object> arguments) {
        List<String> reply = new ArrayList<>();
        messenger.invokeMethod(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                reply.add("success: " + result);
            }

            public void error(String code, String message, Object details) {
                reply.add("error: " + code + (message == null ? "" : " " + message));
            }

            public void notImplemented() {
                reply.add("not implemented");
            }
        });
        // Replies posted to the main looper arrive only once it runs; if none has come by then,
        // "no reply" is returned.
        settle(0);
        // Only the first reply counts.
        return reply.isEmpty() ? "no reply" : reply.get(0);
    }

    /** A barcode in front of the scanner of a device type. */
    public void present(String type, String text) {
        switch (type) {
            case "cipherlab":
                readerService.present(text);
                break;
            case "imin":
                iminScanner.present(text);
                break;
            case "zebra":
                dataWedge.present(text);
                break;
            case "eagle":
                // As Code 128: the soft engine reads its AIM id with it, the imager its code id.
                if ("dl".equals(SystemProperties.get("ro.scanner.engine"))) {
                    // "]C0" starts with "]C", which BarcodeSymbolUtility maps to id 2.
                    SoftEngine.getInstance().presentBarcode("]C0", text);
                } else {
                    Decoder.present(text, 'j');
                }
                break;
            default:
                throw new IllegalArgumentException("no scanner of type " + type);
        }
        // The 300 ms give scanner threads time to post their results to the main looper before it
        // runs.
        settle(300);
    }

    /** Runs the main looper for a while, so that what other threads post gets handled. */
    public void settle(long millis) {
        // With 0, the loop idles the looper once and then once more after it; for example,
        // settle(300) idles it about every 20 ms for 300 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Keeps the interrupt status set for the caller.
                    Thread.currentThread().interrupt();
                }
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The log lines and toasts since the last call. */
    public List<String> news() {
        List<String> lines = new ArrayList<>();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // logsSeen and toastsSeen carry over between calls, so each line is reported once.
        for (; logsSeen < logs.size(); logsSeen++) {
            lines.add("log " + logs.get(logsSeen).tag + ": " + logs.get(logsSeen).msg);
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The toast's text is read from its shadow.
            lines.add("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
        }
        return lines;
    }
}
