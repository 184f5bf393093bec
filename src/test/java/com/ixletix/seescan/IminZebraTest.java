/*
 * Robolectric tests for the iMin and Zebra reader types and for reader channel calls with an
 * unknown type or method, all driven through Host. They check events, the DataWedge profile that a
 * Zebra initReader creates, toasts, and the MainActivity log. The last test checks which broadcast
 * receivers fail to unregister when the activity is destroyed.
 */
package com.ixletix.seescan;

import static com.ixletix.seescan.CipherlabTest.READER;
import static com.ixletix.seescan.CipherlabTest.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IminZebraTest {
    /**
     * Argument map for reader channel calls whose type value is "zebra".
     */
    static final Map<String, Object> ZEBRA = Map.of("type", "zebra");
    private final Host host = new Host();

    @Test
    public void iminScannerSendsBarcodesAndConnectionChanges() {
        List<Object> events = CipherlabTest.scanning(host, Map.of("type", "imin"));
        host.present("imin", "9780201379624");
        assertEquals(List.of("9780201379624"), events);

        // Disconnecting and then reconnecting the iMin scanner logs each USB change, each followed
        // by the connection state: false after the drop, true after the return.
        host.iminScanner.disconnect();
        host.iminScanner.connect();
        host.settle(0);
        assertTrue(logged("MainActivity").containsAll(List.of(
                "Imin BroadcastReceiver DEVICE_DISCONNECTION : USB disconnect",
                "Imin BroadcastReceiver CONNECTION_BACK_ACTION : device isConnection is : false",
                "Imin BroadcastReceiver DEVICE_CONNECTION : USB Connect",
                "Imin BroadcastReceiver CONNECTION_BACK_ACTION : device isConnection is : true")));
    }

    @Test
    public void zebraInitCreatesTheDataWedgeProfileThatRoutesBarcodesToTheApp() {
        List<Object> events = CipherlabTest.scanning(host, ZEBRA);
        Bundle profile = host.dataWedge.getProfile("Seescan");
        // The profile is enabled for this package on every activity and sends scans as an intent
        // with the app's action; the delivery setting is stored as the string 2.
        assertEquals("true", profile.getString("PROFILE_ENABLED"));
        Bundle app = (Bundle) profile.getParcelableArray("APP_LIST")[0];
        assertEquals("com.ixletix.seescan", app.getString("PACKAGE_NAME"));
        assertArrayEquals(new String[]{"*"}, app.getStringArray("ACTIVITY_LIST"));
        Bundle output = profile.getBundle("INTENT");
        assertEquals("com.ixletix.seescan.ACTION", output.getString("intent_action"));
        assertEquals("2", output.getString("intent_delivery"));
        assertEquals("Created profile.  Check DataWedge app UI.", ShadowToast.getTextOfLatestToast());

        host.present("zebra", "012345678905");
        assertEquals(List.of("012345678905"), events);
        assertTrue(logged("MainActivity").contains("Scanner status: SCANNING, profile: Seescan"));
    }

    @Test
    public void zebraSecondInitShowsDataWedgesError() {
        host.start();
        host.call(READER, "initReader", ZEBRA);
        // The second initReader asks DataWedge to create the same profile again, and the failure
        // result it reports is shown as a toast.
        host.call(READER, "initReader", ZEBRA);
        assertTrue(ShadowToast.showedToast("Error Resulted. Command:com.symbol.datawedge.api.CREATE_PROFILE\n"
                + "Result: FAILURE\nResult Info: RESULT_CODE: PROFILE_ALREADY_EXISTS\n"));
    }

    @Test
    public void unknownTypesStartNothingAndUnknownMethodsAreNotImplemented() {
        host.start();
        Map<String, Object> other = Map.of("type", "other");
        // An unknown type still answers success to init and start but only logs that nothing was
        // set up; an unknown method answers not implemented.
        assertEquals("success: Reader initialized", host.call(READER, "initReader", other));
        assertEquals("success: Reader started", host.call(READER, "startReader", other));
        assertTrue(logged("MainActivity").contains("scanReaderMethodChannel : Unknown device - No init"));
        assertEquals("not implemented", host.call(READER, "scan", other));
    }

    @Test
    public void destroyUnregistersTheReceiversAndLogsTheOnesNeverRegistered() {
        List<Object> events = CipherlabTest.scanning(host, Map.of("type", "imin"));
        // On destroy the iMin receiver registered by this scan is removed without error and no
        // more events arrive, while the Cipherlab and Zebra receivers, not registered in an iMin
        // run, each log an unregister error.
        host.controller.pause().stop().destroy();
        host.present("imin", "after destroy");
        assertTrue(events.isEmpty());
        List<String> lines = logged("MainActivity");
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("unregistered Cipherlab receiver error : java.lang.IllegalArgumentException")));
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("unregistered Zebra receiver error : ")));
        assertTrue(lines.stream().noneMatch(line -> line.startsWith("unregistered iMin receiver error")));
    }
}
