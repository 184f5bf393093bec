// Stand-in for the iMin scanner service: a USB scanner that tells the apps when it is plugged
// in or out and broadcasts what it reads while plugged in.
package com.imin.scanner;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

public class IminScannerService {
    private final Context context;
    private boolean connected = true;

    public IminScannerService(Context context) {
        this.context = context;
    }

    public void connect() {
        connected = true;
        context.sendBroadcast(new Intent("com.imin.scanner.api.DEVICE_CONNECTION"));
        context.sendBroadcast(new Intent("com.imin.scanner.api.CONNECTION_RESULT").putExtra("com.imin.scanner.api.status", 1));
    }

    public void disconnect() {
        connected = false;
        context.sendBroadcast(new Intent("com.imin.scanner.api.DEVICE_DISCONNECTION"));
        context.sendBroadcast(new Intent("com.imin.scanner.api.CONNECTION_RESULT").putExtra("com.imin.scanner.api.status", 0));
    }

    public void present(String text) {
        if (connected) {
            context.sendBroadcast(new Intent("com.imin.scanner.api.RESULT_ACTION")
                    .putExtra("decode_data_str", text)
                    .putExtra("decode_data", text.getBytes(StandardCharsets.UTF_8)));
        }
    }
}
