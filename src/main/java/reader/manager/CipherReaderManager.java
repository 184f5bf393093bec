/*
 * Wraps a barcode reader behind a process-wide singleton that configures and toggles it.
 * initialize stores the application context and calls getInstance, which builds the singleton and
 * the shared BarcodeReaderManager. configure then reads a shared preference and pushes output,
 * user preference and notification settings to the reader, and setActive passes the on or off
 * state to it. The reader, context and instance are static, and release drops the reader so a
 * later getInstance or initReader creates a new one. Each step is written to the app log.
 */
package reader.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.log.LogManager;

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

import reader.BarcodeReaderManager;

public class CipherReaderManager {
    /**
     * Must be set through initialize before a reader can be created; initReader does nothing while
     * it is null.
     */
    private static Context appContext = null;
    private static CipherReaderManager instance = null;
    private static BarcodeReaderManager readerManager = null;
    /**
     * Last keyboard choice given to configure, reused when setActive has to reconfigure.
     */
    private boolean asKeyboard = false;
    /**
     * Value of the scanLazerAlwaysActive preference as read at the last configure, compared by
     * setActive with the current preference.
     */
    private boolean laserAlwaysActive = false;

    private CipherReaderManager() {
    }

    /**
     * Only the four ClResult values tested here are logged; any other result produces no entry.
     */
    private void logResult(ClResult clResult, String fncName) {
        if (ClResult.S_ERR == clResult) {
            LogManager.getInstance().writeLog(1, "CipherReaderManager", fncName + " was failed");
        } else if (ClResult.Err_InvalidParameter == clResult) {
            LogManager.getInstance().writeLog(1, "CipherReaderManager", fncName + " was InvalidParameter");
        } else if (ClResult.Err_NotSupport == clResult) {
            LogManager.getInstance().writeLog(1, "CipherReaderManager", fncName + " was NotSupport");
        } else if (ClResult.S_OK == clResult) {
            LogManager.getInstance().writeLog(1, "CipherReaderManager", fncName + " was successful");
        }
    }

    public static synchronized CipherReaderManager getInstance() {
        LogManager.getInstance().writeLog(1, "CipherReaderManager", "getInstance");
        // The singleton is created only once a context exists, but initReader runs on every call,
        // so getInstance also rebuilds the reader after release.
        if (instance == null && appContext != null) {
            instance = new CipherReaderManager();
        }
        instance.initReader();
        LogManager.getInstance().writeLog(1, "CipherReaderManager", "getInstance OK (mInstance=" + instance + ")");
        return instance;
    }

    public void initReader() {
        LogManager.getInstance().writeLog(1, "CipherReaderManager", "init");
        if (readerManager == null && appContext != null) {
            readerManager = BarcodeReaderManager.initInstance(appContext);
            LogManager.getInstance().writeLog(1, "CipherReaderManager", "initInstance OK (mReaderManager=" + readerManager + ")");
        }
    }

    public void release() {
        LogManager.getInstance().writeLog(1, "CipherReaderManager", "release");
        // Deactivates the reader before releasing it; with no reader the call does nothing beyond
        // logging.
        if (readerManager != null) {
            readerManager.setActive(false);
            readerManager.release();
            readerManager = null;
            LogManager.getInstance().writeLog(1, "CipherReaderManager", "release OK");
        }
    }

    public static void initialize(Context context) {
        appContext = context;
        getInstance();
    }

    public void configure(boolean asKeyboard) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
        if (settings != null) {
            this.laserAlwaysActive = settings.getBoolean("scanLazerAlwaysActive", false);
        }
        LogManager.getInstance().writeLog(1, "CipherReaderManager", "configure (asKeyboard=" + asKeyboard + ")");
        // Each settings group goes get, modify, set on the same object, so fields not assigned
        // here keep what the reader reported. A failing step is only logged, and the later steps
        // still run.
        if (readerManager != null) {
            ReaderOutputConfiguration readerOutputConfiguration = new ReaderOutputConfiguration();
            logResult(readerManager.getReaderOutputConfiguration(readerOutputConfiguration), "Get_ReaderOutputConfiguration");
            // asKeyboard is stored only when a reader exists, so a configure call with no reader
            // leaves the earlier choice in place.
            this.asKeyboard = asKeyboard;
            if (asKeyboard) {
                readerOutputConfiguration.a = KeyboardEmulationType.KeyEvent;
                readerOutputConfiguration.b = OutputEnterWay.SuffixData;
                readerOutputConfiguration.c = OutputEnterChar.Return;
            } else {
                readerOutputConfiguration.a = KeyboardEmulationType.None;
                readerOutputConfiguration.b = OutputEnterWay.Disable;
                readerOutputConfiguration.c = OutputEnterChar.None;
            }
            readerOutputConfiguration.e = Enable_State.FALSE;
            readerOutputConfiguration.d = Enable_State.FALSE;
            readerOutputConfiguration.f = "";
            readerOutputConfiguration.g = "";
            readerOutputConfiguration.h = 0;
            logResult(readerManager.setReaderOutputConfiguration(readerOutputConfiguration), "Set_ReaderOutputConfiguration");
            UserPreference userPreference = new UserPreference();
            logResult(readerManager.getUserPreferences(userPreference), "Get_UserPreferences");
            userPreference.d = InverseType.AutoDetect;
            userPreference.i = 1000;
            // With the preference true the trigger type becomes PresentationMode; with it false or
            // absent it becomes LevelMode.
            if (this.laserAlwaysActive) {
                userPreference.n = TriggerType.PresentationMode;
            } else {
                userPreference.n = TriggerType.LevelMode;
            }
            userPreference.p = Enable_State.TRUE;
            userPreference.o = Enable_State.TRUE;
            userPreference.j = TransmitCodeIDType.None;
            logResult(readerManager.setUserPreferences(userPreference), "Set_UserPreferences");
            NotificationParams notificationParams = new NotificationParams();
            logResult(readerManager.getNotificationParams(notificationParams), "Get_NotificationParams");
            notificationParams.b = Enable_State.FALSE;
            notificationParams.a = BeepType.Mute;
            logResult(readerManager.setNotificationParams(notificationParams), "Set_NotificationParams");
        }
    }

    public void setActive(boolean active) {
        LogManager.getInstance().writeLog(1, "CipherReaderManager", "setActive (" + active + ")");
        if (readerManager != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
            // Reconfigures only when preferences are available and their value differs from the
            // one last applied. For example, configure read false and the user then enables the
            // setting. The next setActive(true) sees true against false and calls configure with
            // the stored asKeyboard, which switches to PresentationMode, and only then activates
            // the reader.
            if (!(settings == null || this.laserAlwaysActive == settings.getBoolean("scanLazerAlwaysActive", false))) {
                configure(this.asKeyboard);
            }
            readerManager.setActive(active);
            LogManager.getInstance().writeLog(1, "CipherReaderManager", "setActive (" + active + ") OK");
        }
    }
}
