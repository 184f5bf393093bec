/*
 * Robolectric tests for the Eagle barcode decoders that BarcodeFactory hands out once host.eagle
 * has picked a platform (qcom or mtk) and an engine (honeywell or dl). Some tests drive a decoder
 * through the app's reader method channel with initReader, startReader and stopReader, then check
 * the event channel and the MainActivity log. Others open the factory decoder directly and gather
 * its callbacks in results, reading them back by index. Each test gets a fresh Host and results
 * list, and close tears down any live activity and closes the factory decoder after every test.
 */
package com.ixletix.seescan;

import static com.ixletix.seescan.CipherlabTest.READER;
import static com.ixletix.seescan.CipherlabTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.barcode.SymbologySettings.Symbology;

import com.dawn.decoderapijni.SoftEngine;
import com.hsm.barcode.DecodeOptions;
import com.hsm.barcode.DecodeWindowing.DecodeWindow;
import com.hsm.barcode.SymbologyConfig;
import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.BarcodeFactory;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.mtk.barcode.barcode2d.DL2DSoftDecoder_mtk;
import com.rscja.team.mtk.barcode.barcode2d.Honeywell2DSoftDecoder_mtk;
import com.rscja.team.qcom.honeywell.Honeywell2DDecoder;
import com.rscja.team.qcom.honeywell.SoftDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EagleTest {
    /**
     * Argument map passed to every reader channel call in this class; its type value is "eagle".
     */
    static final Map<String, Object> EAGLE = Map.of("type", "eagle");
    /**
     * MainActivity log line that must appear after a scan runs out its timeout, and must not
     * appear after the activity is destroyed mid-scan.
     */
    static final String ERROR = "scanReaderMethodChannel : Error on decode barcode on Eagle device";
    private final Host host = new Host();
    /**
     * Decode callbacks from opened and softDecoderNamesTheSymbology land here in arrival order;
     * tests read them by index, so they rely on JUnit building a new instance, and so an empty
     * list, for each test.
     */
    private final List<BarcodeEntity> results = new ArrayList<>();

    @After
    public void close() {
        // Only a controller that exists and is not yet destroyed is torn down, since tests such as
        // destroyStopsTheScan destroy it themselves.
        if (host.controller != null && !host.controller.get().isDestroyed()) {
            host.controller.pause().stop().destroy();
        }
        // Closes the factory's decoder whether or not the test built an activity, because the
        // direct-decoder tests only open it and never go through the app.
        BarcodeFactory.getInstance().getBarcodeDecoder().close();
        host.settle(0);
    }

    /** Through MainActivity: a read barcode, a scan that times out, and a stopped scan. */
    private BarcodeDecoder scansThroughTheApp(String platform, String engine, Class<?> decoderClass) throws Exception {
        // The platform and engine must be set before the factory lookup, since the asserted class
        // depends on them: qcom with honeywell gives Honeywell2DDecoder, mtk with dl gives
        // DL2DSoftDecoder_mtk.
        host.eagle(platform, engine);
        BarcodeDecoder decoder = BarcodeFactory.getInstance().getBarcodeDecoder();
        assertEquals(decoderClass, decoder.getClass());
        List<Object> events = new ArrayList<>();
        host.start();
        // After initReader answers success the decoder reports itself open, without the test
        // opening it.
        assertEquals("success: Reader initialized", host.call(READER, "initReader", EAGLE));
        assertTrue(decoder.isOpen());
        host.call(READER, "startReader", EAGLE);
        // The listener is added after startReader, so the only event it can see is the barcode
        // presented next.
        host.messenger.listen(CipherlabTest.EVENTS, null, events::add);
        host.present("eagle", "ABC-123");
        assertEquals(List.of("ABC-123"), events);

        // Lowering the timeout on the factory's decoder reaches the app because both hold the same
        // instance, as the last check confirms; the next scan then runs past its timeout within
        // the 1500 ms settle and ERROR is logged.
        decoder.setTimeOut(1);
        host.call(READER, "startReader", EAGLE);
        host.settle(1500);
        assertTrue(logged("MainActivity").contains(ERROR));

        // A scan ended through stopReader delivers nothing: the barcode presented afterwards
        // leaves events holding only the first value.
        host.call(READER, "startReader", EAGLE);
        host.call(READER, "stopReader", EAGLE);
        host.settle(100);
        host.present("eagle", "after stop");
        assertEquals(List.of("ABC-123"), events);
        assertTrue(BarcodeFactory.getInstance().getBarcodeDecoder() == decoder);
        return decoder;
    }

    @Test
    public void qcomImagerDecoderScans() throws Exception {
        scansThroughTheApp("qcom", "honeywell", Honeywell2DDecoder.class);
    }

    @Test
    public void mtkImagerDecoderScans() throws Exception {
        scansThroughTheApp("mtk", "honeywell", Honeywell2DSoftDecoder_mtk.class);
    }

    /** The soft decoders also name the symbology from the AIM id. */
    private void softDecoderNamesTheSymbology(BarcodeDecoder decoder) {
        decoder.setDecodeCallback(results::add);
        assertTrue(decoder.startScan());
        // ]E4 is the AIM identifier for EAN-8, so this read comes back with result code 1, the
        // data unchanged, symbology number 3 and the name EAN-8.
        SoftEngine.getInstance().presentBarcode("]E4", "96385074");
        host.settle(200);
        assertEquals(1, results.get(0).getResultCode());
        assertEquals("96385074", results.get(0).getBarcodeData());
        assertEquals(3, results.get(0).getBarcodeSymbology());
        assertEquals("EAN-8", results.get(0).getBarcodeName());
    }

    @Test
    public void qcomSoftDecoderScans() throws Exception {
        softDecoderNamesTheSymbology(scansThroughTheApp("qcom", "dl", SoftDecoder.class));
    }

    @Test
    public void mtkSoftDecoderScans() throws Exception {
        softDecoderNamesTheSymbology(scansThroughTheApp("mtk", "dl", DL2DSoftDecoder_mtk.class));
    }

    @Test
    public void destroyStopsTheScan() throws Exception {
        host.eagle("mtk", "dl");
        List<Object> events = CipherlabTest.scanning(host, EAGLE);
        host.controller.pause().stop().destroy();
        host.present("eagle", "after destroy");
        assertTrue(events.isEmpty());
        assertFalse(logged("MainActivity").contains(ERROR));
    }

    /**
     * Opens the factory decoder straight on the application, bypassing the reader channel, and
     * sends its callbacks into results.
     */
    private BarcodeDecoder opened(String platform, String engine) {
        host.eagle(platform, engine);
        BarcodeDecoder decoder = BarcodeFactory.getInstance().getBarcodeDecoder();
        decoder.open(host.app);
        decoder.setDecodeCallback(results::add);
        return decoder;
    }

    /**
     * Fills a, c, d and e from the id, flags, min and max arguments; b keeps its default unless a
     * test sets it by hand.
     */
    private static SymbologyConfig config(int id, int flags, int min, int max) {
        SymbologyConfig config = new SymbologyConfig();
        config.a = id;
        config.c = flags;
        config.d = min;
        config.e = max;
        return config;
    }

    /**
     * Compares only the flags and both lengths; the id field is skipped, so a config built for a
     * write can be checked against one filled by a read.
     */
    private static void assertConfig(SymbologyConfig expected, SymbologyConfig actual) {
        assertEquals(Arrays.asList(expected.c, expected.d, expected.e), Arrays.asList(actual.c, actual.d, actual.e));
    }

    @Test
    public void imagerDecodersApplySymbologySettingsByGroup() {
        Honeywell2DDecoder qcom = (Honeywell2DDecoder) opened("qcom", "honeywell");
        Honeywell2DSoftDecoder_mtk mtk = (Honeywell2DSoftDecoder_mtk) opened("mtk", "honeywell");
        // Code 128 (engine id 3) takes flags and the positive lengths, EAN-13 (10) only flags.
        assertTrue(qcom.SetSymbologySettings(Symbology.SYM_CODE128, config(0, 0, 2, 0)));
        assertTrue(mtk.SetSymbologySettings(Symbology.SYM_EAN13, config(0, 0, 9, 9)));
        // Trace of the qcom write: a min of 2 and a max of 0 read back as 2 and 48, so the zero
        // max left the held value in place. The mtk EAN-13 write of 9 and 9 reads back as 4 and
        // 48, so neither length was taken.
        SymbologyConfig read = config(3, 0, 0, 0);
        qcom.getSymbologyConfig(read);
        assertConfig(config(3, 0, 2, 48), read);
        read.a = 10;
        mtk.getSymbologyConfig(read);
        assertConfig(config(10, 0, 4, 48), read);
        // A null config and Grid Matrix are both refused with false.
        assertFalse(qcom.SetSymbologySettings(Symbology.SYM_CODE39, null));
        assertFalse(mtk.SetSymbologySettings(Symbology.SYM_GRIDMATRIX, config(0, 0, 2, 9)));
        mtk.close();
    }

    @Test
    public void imagerDecodersPassTheirSettingsToTheEngine() {
        // The same settings go to both platforms in turn; only the qcom decoder takes
        // DecodeOptions, so the multiReadCount check runs in that branch alone.
        for (String platform : new String[]{"qcom", "mtk"}) {
            BarcodeDecoder decoder = opened(platform, "honeywell");
            DecodeWindow window = new DecodeWindow();
            window.left = 10;
            window.bottom = 40;
            DecodeOptions options = new DecodeOptions();
            options.multiReadCount = 3;
            // Symbology 4 is written with flags 0, min 6, max 30 and b set to 7; the read back
            // must match it in flags and lengths.
            SymbologyConfig config = config(4, 0, 6, 30);
            config.b = 7;
            if (decoder instanceof Honeywell2DDecoder) {
                Honeywell2DDecoder qcom = (Honeywell2DDecoder) decoder;
                qcom.setDecodeWindow(window);
                qcom.setDecodeWindowMode(2);
                qcom.setShowDecodeWindow(1);
                qcom.setLightsMode(3);
                qcom.setDecodeParameter(0x1a, 1);
                qcom.setDecodeAttemptLimit(5);
                qcom.setDecodeOptions(options);
                qcom.setSymbologyConfig(config);
                // A fresh window is read into, so the final left and bottom check proves the
                // decoder hands back the stored 10 and 40 rather than the object passed in.
                window = new DecodeWindow();
                qcom.getDecodeWindow(window);
                assertEquals(2, qcom.getDecodeWindowMode());
                options = new DecodeOptions();
                qcom.getDecodeOptions(options);
                SymbologyConfig read = config(4, 0, 0, 0);
                qcom.getSymbologyConfig(read);
                assertConfig(config, read);
                // Defaults for symbology 4 read as flags 1, min 4, max 48, apart from the 6 and 30
                // just written, and its allowed length range is 1 to 80.
                qcom.getSymbologyConfigDefaults(read);
                assertConfig(config(4, 1, 4, 48), read);
                assertEquals(Arrays.asList(1, 80), Arrays.asList(qcom.getSymbologyMinRange(4), qcom.getSymbologyMaxRange(4)));
                assertEquals(3, options.multiReadCount);
            } else {
                Honeywell2DSoftDecoder_mtk mtk = (Honeywell2DSoftDecoder_mtk) decoder;
                mtk.setDecodeWindow(window);
                mtk.setDecodeWindowMode(2);
                mtk.setShowDecodeWindow(1);
                mtk.setLightsMode(3);
                mtk.setDecodeParameter(0x1a, 1);
                mtk.setDecodeAttemptLimit(5);
                mtk.setSymbologyConfig(config);
                window = new DecodeWindow();
                mtk.getDecodeWindow(window);
                assertEquals(2, mtk.getDecodeWindowMode());
                SymbologyConfig read = config(4, 0, 0, 0);
                mtk.getSymbologyConfig(read);
                assertConfig(config, read);
                mtk.getSymbologyConfigDefaults(read);
                assertConfig(config(4, 1, 4, 48), read);
                assertEquals(Arrays.asList(1, 80), Arrays.asList(mtk.getSymbologyMinRange(4), mtk.getSymbologyMaxRange(4)));
            }
            assertEquals(Arrays.asList(10, 40), Arrays.asList(window.left, window.bottom));
            decoder.close();
        }
    }

    @Test
    public void imagerDecodersReportVersionsTimeOutsAndRefuseASecondScan() throws Exception {
        for (String platform : new String[]{"qcom", "mtk"}) {
            host.eagle(platform, "honeywell");
            BarcodeDecoder decoder = BarcodeFactory.getInstance().getBarcodeDecoder();
            // Before open, the version query returns the text of an IllegalStateException instead
            // of throwing it.
            assertTrue(decoder.getDecoderSVersionInfo().startsWith("getEngineAndVersionInfo ex:java.lang.IllegalStateException"));
            // open runs on its own thread while this thread keeps settling in 10 ms steps until
            // the task is done; get then returns its boolean or rethrows what it threw, wrapped.
            FutureTask<Boolean> open = new FutureTask<>(() -> decoder.open(host.app));
            new Thread(open).start();
            while (!open.isDone()) {
                host.settle(10);
            }
            assertTrue(open.get());
            decoder.setDecodeCallback(results::add);
            // After open the info names the engine id and lists the Decoder and DCL versions on
            // separate lines.
            String info = decoder.getDecoderSVersionInfo();
            assertTrue(info, info.contains("EngineID: 0x17(23)") && info.contains("Decoder: 3.1.0\nDCL: 2.4.1"));

            // setTimeOut rejects 0 and 11 with IllegalArgumentException and accepts 1.
            assertThrows(IllegalArgumentException.class, () -> decoder.setTimeOut(0));
            assertThrows(IllegalArgumentException.class, () -> decoder.setTimeOut(11));
            decoder.setTimeOut(1);
            assertTrue(decoder.startScan());
            // A second start while the first scan runs is refused; after the 1500 ms settle the
            // first has ended and a new scan is allowed.
            assertFalse(decoder.startScan());
            host.settle(1500);
            assertTrue(decoder.startScan());
            host.settle(100);
            // Closing ends the running decode, which reads nothing after it.
            decoder.close();
            host.present("eagle", "after close");
            // Exactly two callbacks arrive, in order: result code 0 from the scan that ran through
            // the settle, then -1 from the scan ended by close; the barcode presented after close
            // adds none.
            assertEquals(Arrays.asList(0, -1), Arrays.asList(results.remove(0).getResultCode(), results.remove(0).getResultCode()));
            assertTrue(results.isEmpty());
            // A closed decoder refuses to start a scan.
            assertFalse(decoder.startScan());
        }
    }

    @Test
    public void qcomImagerSavesTheLastFrameAsPng() throws Exception {
        Honeywell2DDecoder decoder = (Honeywell2DDecoder) opened("qcom", "honeywell");
        // The path has no extension and the test never creates the frames folder; saveLastImage
        // adds .png and makes the folder itself.
        File png = new File(host.app.getCacheDir(), "frames/last");
        decoder.startScan();
        host.present("eagle", "frame");
        assertTrue(decoder.saveLastImage(png.getPath()));
        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath() + ".png");
        // The saved frame decodes as a 64 by 16 bitmap.
        assertEquals(Arrays.asList(64, 16), Arrays.asList(bitmap.getWidth(), bitmap.getHeight()));
        // An empty path is refused with false.
        assertFalse(decoder.saveLastImage(""));
        // Under a file, where no folder can be made
        assertFalse(decoder.saveLastImage(png.getPath() + ".png/last"));
    }

    @Test
    public void softDecodersPassTheirCallsToTheEngine() throws Exception {
        // The qcom soft decoder instance is taken before any Eagle setup; while it is not open,
        // enabling and disabling both return false.
        SoftDecoder qcom = SoftDecoder.getInstance();
        assertFalse(qcom.scanEnable());
        assertFalse(qcom.scanDisable());
        host.eagle("qcom", "dl");
        opened("qcom", "dl");
        // Only known groups can be set: QR is accepted and Nothing refused, and setting QR Enable
        // to 0 keeps QR out of the 2D list read below.
        assertTrue(qcom.ScanSet("QR", "Enable", "0"));
        assertFalse(qcom.ScanSet("Nothing", "Enable", "0"));
        assertEquals("0", qcom.ScanGet("QR", "Enable"));
        assertEquals(List.of("DataMatrix", "PDF417"), qcom.get2DCodeEnableList());
        assertEquals(List.of("Code128", "Code39", "EAN13", "EAN8"), qcom.get1DCodeEnableList());
        assertEquals(List.of(), qcom.getOtherCodeEnableList());
        assertEquals(List.of("Group", "Enable", "MinLen", "MaxLen"), qcom.getAttrHelpsBeans("QR"));
        // scanUpdate accepts a length equal to the array's 4 bytes and refuses 5.
        assertTrue(qcom.scanUpdate(new byte[4], 4));
        assertFalse(qcom.scanUpdate(new byte[4], 5));
        qcom.setFocusDecodeEnable(true);
        qcom.setFocusDecodeCalibration();
        assertTrue(qcom.getDecoderSVersionInfo().startsWith("SoftEngine"));
        // While disabled the decoder refuses to scan; once enabled, a first start succeeds and a
        // second, during the running scan, fails.
        assertTrue(qcom.scanDisable());
        assertFalse(qcom.startScan());
        assertTrue(qcom.scanEnable());
        qcom.setTimeOut(1);
        assertTrue(qcom.startScan());
        assertFalse(qcom.startScan());
        qcom.close();

        // The mtk decoder reads QR Enable as 0 at first; enabling it puts QR at the head of its 2D
        // list.
        DL2DSoftDecoder_mtk mtk = (DL2DSoftDecoder_mtk) opened("mtk", "dl");
        assertEquals("0", mtk.ScanGet("QR", "Enable"));
        assertTrue(mtk.ScanSet("QR", "Enable", "1"));
        assertEquals(List.of("QR", "DataMatrix", "PDF417"), mtk.get2DCodeEnableList());
        assertEquals(4, mtk.get1DCodeEnableList().size());
        assertEquals(List.of(), mtk.getOtherCodeEnableList());
        assertEquals(4, mtk.getAttrHelpsBeans("EAN8").size());
        // updateFirmware succeeds for a file that exists and fails for a path that does not.
        File firmware = StartTest.write(new File(host.app.getCacheDir(), "engine.bin"), "firmware");
        assertTrue(mtk.updateFirmware(firmware.getPath()));
        assertFalse(mtk.updateFirmware(firmware.getPath() + ".missing"));
        // An empty array with a length of 0 is accepted.
        assertTrue(mtk.scanUpdate(new byte[0], 0));
        mtk.setFocusDecodeEnable(false);
        mtk.setFocusDecodeCalibration();
        assertTrue(mtk.scanDisable() && mtk.scanEnable());
        mtk.setTimeOut(1);
        // Here a second start during the running scan is also accepted, unlike the qcom soft
        // decoder above.
        assertTrue(mtk.startScan());
        assertTrue(mtk.startScan());
    }

    @Test
    public void softDecodersReportShortFramesAndFailedScans() {
        for (String platform : new String[]{"qcom", "mtk"}) {
            BarcodeDecoder decoder = opened(platform, "dl");
            decoder.setTimeOut(1);
            assertTrue(decoder.startScan());
            // An empty payload with AIM id ]C0 gives the first callback: error code 7, result code
            // -2 and null data. The second scan sees no barcode and, after the 1500 ms settle,
            // gives error code -1 and result code -2.
            SoftEngine.getInstance().presentBarcode("]C0", "");
            host.settle(200);
            assertTrue(decoder.startScan());
            host.settle(1500);
            assertEquals(Arrays.asList(7, -2, -1, -2), Arrays.asList(results.get(0).getErrCode(), results.get(0).getResultCode(),
                    results.get(1).getErrCode(), results.get(1).getResultCode()));
            assertNull(results.get(0).getBarcodeData());
            // results is cleared before the next platform so its indexes start at 0 again.
            results.clear();
            decoder.close();
        }
    }
}
