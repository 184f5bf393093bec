package com.rscja.barcode;

import android.content.Context;

import com.rscja.deviceapi.entity.BarcodeEntity;

/**
 * Base of the device's barcode decoders; BarcodeFactory hands out the one this device has.
 */
public abstract class BarcodeDecoder {
    /**
     * Volatile, so a state change made on one thread is seen by isOpen on another.
     */
    private volatile boolean open = false;

    public abstract boolean open(Context context);

    public abstract void close();

    public abstract boolean startScan();

    public abstract void stopScan();

    public abstract void setDecodeCallback(DecodeCallback decodeCallback);

    public abstract void setTimeOut(int time);

    public abstract String getDecoderSVersionInfo();

    public boolean isOpen() {
        return open;
    }

    /**
     * Subclasses set this as they open and close; isOpen only reports it.
     */
    protected void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Receives every scan's result on the main thread: resultCode 1 is a barcode.
     */
    public interface DecodeCallback {
        void onDecodeComplete(BarcodeEntity barcodeEntity);
    }
}
