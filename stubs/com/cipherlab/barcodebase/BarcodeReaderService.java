// Stand-in for the device's barcode reader service: a Binder answering the transactions of
// barcode.service.IBarcodeReaderService's Proxy, keeping what is set, and broadcasting a
// presented barcode while the reader is active.
package com.cipherlab.barcodebase;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import com.cipherlab.barcode.decoder.ClResult;
import com.cipherlab.barcode.decoder.Enable_State;
import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoder.OutputEnterChar;
import com.cipherlab.barcode.decoder.OutputEnterWay;
import com.cipherlab.barcode.decoder.TriggerType;
import com.cipherlab.barcode.decoderparams.NotificationParams;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.cipherlab.barcode.decoderparams.UserPreference;

public class BarcodeReaderService extends Binder {
    public static final String DESCRIPTOR = "com.cipherlab.barcodebase.IBarcodeReaderServiceInterface";

    private final Context context;
    private final NotificationParams notificationParams = new NotificationParams();
    private final ReaderOutputConfiguration outputConfiguration = new ReaderOutputConfiguration();
    private final UserPreference userPreference = new UserPreference();
    private boolean active = false;
    private ClResult answer = ClResult.S_OK;

    /** Starts with the device's own settings: keyboard output with Return, beeping. */
    public BarcodeReaderService(Context context) {
        this.context = context;
        outputConfiguration.a = KeyboardEmulationType.KeyEvent;
        outputConfiguration.b = OutputEnterWay.SuffixData;
        outputConfiguration.c = OutputEnterChar.Return;
        outputConfiguration.f = "<";
        outputConfiguration.g = ">";
        userPreference.n = TriggerType.LevelMode;
        notificationParams.b = Enable_State.TRUE;
    }

    /** The status the get and set calls answer with, as a reader in that state does. */
    public void answerWith(ClResult answer) {
        this.answer = answer;
    }

    /** A barcode in front of the reader: sent to the apps only while the reader is active. */
    public void present(String text) {
        if (active) {
            context.sendBroadcast(new Intent("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP").putExtra("Decoder_Data", text));
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        switch (code) {
            case 3:
                active = data.readInt() != 0;
                return true;
            case 1:
            case 5:
            case 11:
                // A set carries a presence flag, then the object; a missing object is invalid.
                ClResult result = data.readInt() == 0 ? ClResult.Err_InvalidParameter : answer;
                if (result == ClResult.S_OK) {
                    if (code == 1) {
                        notificationParams.a(data);
                    } else if (code == 5) {
                        outputConfiguration.a(data);
                    } else {
                        userPreference.a(data);
                    }
                }
                reply.writeInt(result.code);
                return true;
            case 2:
            case 6:
            case 12:
                // A get answers the status, a presence flag, then the object's fields.
                reply.writeInt(answer.code);
                reply.writeInt(1);
                if (code == 2) {
                    notificationParams.writeToParcel(reply, 0);
                } else if (code == 6) {
                    outputConfiguration.writeToParcel(reply, 0);
                } else {
                    userPreference.writeToParcel(reply, 0);
                }
                return true;
            default:
                return false;
        }
    }
}
