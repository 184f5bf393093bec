/*
 * Checks the app's cipherlab scanner path under Robolectric. Each test drives the app's reader
 * method channel through Host, then inspects the fake reader service through its binder, the
 * events collected from the event channel, or the app's log. Host binds readerService for the
 * reader intent, so service() sees the settings the app wrote. Log checks go through logged, which
 * reads what the app writes under the LogManager tag. The @After method ends any activity still
 * alive, so each test tears down its app.
 */
package com.ixletix.seescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import barcode.service.IBarcodeReaderService;

import com.cipherlab.barcode.decoder.BeepType;
import com.cipherlab.barcode.decoder.ClResult;
import com.cipherlab.barcode.decoder.Enable_State;
import com.cipherlab.barcode.decoder.InverseType;
import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoder.OutputEnterChar;
import com.cipherlab.barcode.decoder.OutputEnterWay;
import com.cipherlab.barcode.decoder.TransmitCodeIDType;
import com.cipherlab.barcode.decoder.TriggerType;
import com.cipherlab.barcode.decoderparams.NotificationParams;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.cipherlab.barcode.decoderparams.UserPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CipherlabTest {
    static final String READER = "com.ixletix.seescan/scan_reader/reader_manager";
    static final String EVENTS = "com.ixletix.seescan/scan_reader/reader_event";
    /**
     * The type argument every reader call here sends, which selects the cipherlab reader.
     */
    static final Map<String, Object> CIPHERLAB = Map.of("type", "cipherlab");
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh Host whose constructor
     * has set up the bind target and storage before start.
     */
    private final Host host = new Host();

    /** Starts the app, inits and starts the reader, and listens to its events. */
    static List<Object> scanning(Host host, Map<String, Object> type) {
        List<Object> events = new ArrayList<>();
        host.start();
        // initReader must succeed before startReader, and the listener is attached last, so events
        // holds only barcodes presented after the reader started.
        assertEquals("success: Reader initialized", host.call(READER, "initReader", type));
        assertEquals("success: Reader started", host.call(READER, "startReader", type));
        // listen is false when no stream handler is on EVENTS; asserting it makes the test fail
        // here rather than leave events silently empty.
        assertTrue(host.messenger.listen(EVENTS, null, events::add));
        return events;
    }

    static List<String> logged(String tag) {
        // Keeps LogManager messages containing " - TAG - " and returns the text after "TAG - ".
        // For tag MainActivity, "x - MainActivity - ok" gives "ok": the index 4 plus 12 for the
        // tag plus 3 for " - " lands at 19.
        return ShadowLog.getLogsForTag("LogManager").stream().map(item -> item.msg)
                .filter(msg -> msg.contains(" - " + tag + " - ")).map(msg -> msg.substring(msg.indexOf(tag + " - ") + tag.length() + 3))
                .collect(Collectors.toList());
    }

    private IBarcodeReaderService service() {
        // Wraps the fake service with the same Stub.asInterface that the app's manager uses, so
        // values read here are what the app's calls stored.
        return IBarcodeReaderService.Stub.asInterface(host.readerService);
    }

    @After
    public void destroy() {
        // Skips tests that never started the app and tests that already destroyed the activity
        // themselves.
        if (host.controller != null && !host.controller.get().isDestroyed()) {
            host.controller.pause().stop().destroy();
        }
    }

    @Test
    public void initConfiguresTheReaderServiceOnceConnected() throws Exception {
        host.start();
        // Host.call drains the main looper, so callbacks posted during initReader, such as the
        // service connection, have run before the service is read below.
        assertEquals("success: Reader initialized", host.call(READER, "initReader", CIPHERLAB));

        ReaderOutputConfiguration output = new ReaderOutputConfiguration();
        // Returning S_OK's code shows the read reached the service and filled output.
        assertEquals(ClResult.S_OK.code, service().getOutputConfiguration(output));
        assertEquals(KeyboardEmulationType.None, output.a);
        assertEquals(OutputEnterWay.Disable, output.b);
        assertEquals(OutputEnterChar.None, output.c);
        assertEquals(Enable_State.FALSE, output.d);
        assertEquals("", output.f);
        assertEquals("", output.g);
        UserPreference preference = new UserPreference();
        service().getUserPreference(preference);
        assertEquals(InverseType.AutoDetect, preference.d);
        assertEquals(1000, preference.i);
        assertEquals(TriggerType.LevelMode, preference.n);
        assertEquals(Enable_State.TRUE, preference.o);
        assertEquals(TransmitCodeIDType.None, preference.j);
        NotificationParams notification = new NotificationParams();
        service().getNotificationParams(notification);
        assertEquals(BeepType.Mute, notification.a);
        assertEquals(Enable_State.FALSE, notification.b);
        // Only the last configuration step's success is checked in the log; the earlier steps are
        // covered by the values read above.
        assertTrue(logged("CipherReaderManager").contains("Set_NotificationParams was successful"));
    }

    @Test
    public void startedReaderSendsBarcodesUntilStopped() {
        List<Object> events = scanning(host, CIPHERLAB);
        // Host.present runs the main looper for 300 ms, so the event has been delivered by the
        // time of the assertion.
        host.present("cipherlab", "4006381333931");
        assertEquals(List.of("4006381333931"), events);

        assertEquals("success: Reader stopped", host.call(READER, "stopReader", CIPHERLAB));
        host.present("cipherlab", "after stop");
        // A barcode presented after stopReader must add nothing, so the list still holds only the
        // first one.
        assertEquals(List.of("4006381333931"), events);
    }

    @Test
    public void pauseDeactivatesAndResumeReconfiguresAChangedTriggerSetting() throws Exception {
        List<Object> events = scanning(host, CIPHERLAB);
        // Only the activity is paused here; the reader is not stopped through the channel, so no
        // delivery must come from the pause alone.
        host.controller.pause();
        host.present("cipherlab", "while paused");
        assertTrue(events.isEmpty());

        // commit writes synchronously, so the changed setting is in place before resume.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("scanLazerAlwaysActive", true).commit();
        host.controller.resume();
        host.present("cipherlab", "resumed");
        // Only the barcode presented after resume arrives; the one shown while paused was not
        // queued.
        assertEquals(List.of("resumed"), events);
        UserPreference preference = new UserPreference();
        service().getUserPreference(preference);
        // With scanLazerAlwaysActive true, the service holds PresentationMode, whereas the first
        // test expects LevelMode after a default init.
        assertEquals(TriggerType.PresentationMode, preference.n);
    }

    @Test
    public void destroyReleasesTheReader() {
        scanning(host, CIPHERLAB);
        host.controller.pause().stop().destroy();
        host.settle(0);
        // Exactly one unbound connection shows that the app unbound the reader service once on
        // destroy.
        assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
        assertTrue(logged("CipherReaderManager").contains("release OK"));
        host.present("cipherlab", "after destroy");
        // No MainActivity log line mentions the later barcode, so nothing of the destroyed app
        // still handles scans.
        assertTrue(logged("MainActivity").stream().noneMatch(line -> line.contains("after destroy")));
    }

    @Test
    public void everyStatusOfTheServiceIsLoggedAndTheNextStepsStillRun() {
        host.start();
        // From here the fake service answers with NotSupport, and the log must show every
        // configuration step of init, so a failed step does not stop the next.
        host.readerService.answerWith(ClResult.Err_NotSupport);
        host.call(READER, "initReader", CIPHERLAB);
        assertTrue(logged("CipherReaderManager").containsAll(List.of("Get_ReaderOutputConfiguration was NotSupport",
                "Set_UserPreferences was NotSupport", "Set_NotificationParams was NotSupport")));

        // A changed trigger setting configures again at the next start.
        boolean laser = false;
        // The laser setting flips to true and then to false, so each start sees a changed setting
        // and configures again. The first start gets S_ERR and the second InvalidParameter.
        for (ClResult answer : new ClResult[]{ClResult.S_ERR, ClResult.Err_InvalidParameter}) {
            host.readerService.answerWith(answer);
            laser = !laser;
            PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("scanLazerAlwaysActive", laser).commit();
            host.call(READER, "startReader", CIPHERLAB);
        }
        // S_ERR is logged as "failed", while other statuses appear by name, as NotSupport and
        // InvalidParameter show.
        assertTrue(logged("CipherReaderManager").containsAll(List.of("Set_UserPreferences was failed",
                "Set_NotificationParams was failed", "Set_UserPreferences was InvalidParameter")));
    }
}
