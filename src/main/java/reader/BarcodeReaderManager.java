/*
 * Binds to the reader service in initInstance and keeps its proxy in a field that the connection
 * callbacks set and clear. Every reader call goes through call(), which turns the service's int
 * status into a ClResult. Calls made before onServiceConnected, after a disconnect, or after
 * release return S_ERR without reaching the service, so callers should wait for the
 * SERVICE_CONNECTED broadcast. release unbinds and drops the proxy, and nothing here binds again.
 */
package reader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import barcode.service.IBarcodeReaderService;

import com.cipherlab.barcode.decoder.ClResult;
import com.cipherlab.barcode.decoderparams.NotificationParams;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.cipherlab.barcode.decoderparams.UserPreference;

/**
 * Client of the device's barcode reader service: binds to it, announces the connection with the
 * SERVICE_CONNECTED broadcast and reaches it only through IBarcodeReaderService's Proxy.
 */
public class BarcodeReaderManager {
    public static final String SERVICE_ACTION = "com.cipherlab.barcodebase.IBarcodeReaderServiceInterface";
    public static final String SERVICE_PACKAGE = "com.cipherlab.barcodebase";
    private static final String TAG = "BarcodeReaderManager";

    private final Context context;
    private IBarcodeReaderService service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The broadcast is sent only after service is set, so a receiver of SERVICE_CONNECTED
            // can use the manager at once.
            service = IBarcodeReaderService.Stub.asInterface(binder);
            context.sendBroadcast(new Intent("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED"));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later calls return S_ERR until Android connects the service again and
            // onServiceConnected sets it anew.
            service = null;
        }
    };

    private BarcodeReaderManager(Context context) {
        this.context = context;
    }

    public static BarcodeReaderManager initInstance(Context context) {
        BarcodeReaderManager manager = new BarcodeReaderManager(context);
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // When the system cannot bind, the failure is only logged and the manager is still
        // returned, so every call on it yields S_ERR.
        if (!context.bindService(intent, manager.connection, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "reader service not found");
        }
        return manager;
    }

    private interface ServiceCall {
        int run(IBarcodeReaderService service) throws RemoteException;
    }

    /**
     * S_ERR while the service is not connected or the call fails.
     */
    private ClResult call(ServiceCall serviceCall) {
        // The field is read once, so a disconnect on another thread between the null check and the
        // call cannot cause a null dereference.
        IBarcodeReaderService current = service;
        if (current == null) {
            return ClResult.S_ERR;
        }
        try {
            return ClResult.fromCode(serviceCall.run(current));
        } catch (RemoteException e) {
            Log.e(TAG, "reader service call failed", e);
            return ClResult.S_ERR;
        }
    }

    public ClResult getReaderOutputConfiguration(ReaderOutputConfiguration config) {
        return call(s -> s.getOutputConfiguration(config));
    }

    public ClResult setReaderOutputConfiguration(ReaderOutputConfiguration config) {
        return call(s -> s.setOutputConfiguration(config));
    }

    public ClResult getUserPreferences(UserPreference preference) {
        return call(s -> s.getUserPreference(preference));
    }

    public ClResult setUserPreferences(UserPreference preference) {
        return call(s -> s.setUserPreference(preference));
    }

    public ClResult getNotificationParams(NotificationParams params) {
        return call(s -> s.getNotificationParams(params));
    }

    public ClResult setNotificationParams(NotificationParams params) {
        return call(s -> s.setNotificationParams(params));
    }

    public void setActive(boolean active) {
        // The service's setActive returns nothing, so the lambda reports S_OK itself. Because the
        // result is discarded, a missing service passes silently and a RemoteException shows up
        // only in the log.
        call(s -> {
            s.setActive(active);
            return ClResult.S_OK.code;
        });
    }

    public void release() {
        // Call release only once: unbindService throws IllegalArgumentException for a connection
        // that is no longer bound.
        context.unbindService(connection);
        // Cleared here as well because unbinding does not call onServiceDisconnected; without
        // this, later calls would still reach the old proxy.
        service = null;
    }
}
