/*
 * Keeps one lazily created camera holder with a fixed height of 800 and width of 1280, logging
 * each getInstance call.
 */
package camera;

import android.util.Log;

public class ScanCamera {
    private static final String TAG = "com.dawn.decoderapijni.ScanCamera";
    private static ScanCamera instance = null;
    int height = 800;
    int width = 1280;

    public static ScanCamera getInstance() {
        Log.d(TAG, "Camera getInstance .... ");
        if (instance == null) {
            instance = new ScanCamera();
        }
        return instance;
    }
}
