// Stand-in for the reader SDK's NotificationParams: a the beep, b the vibration.
package com.cipherlab.barcode.decoderparams;

import android.os.Parcel;

import com.cipherlab.barcode.decoder.BeepType;
import com.cipherlab.barcode.decoder.Enable_State;

public class NotificationParams {
    public BeepType a;
    public Enable_State b;

    public void writeToParcel(Parcel dest, int flags) {
        EnumParcel.write(dest, a);
        EnumParcel.write(dest, b);
    }

    public void a(Parcel in) {
        a = EnumParcel.read(in, BeepType.class);
        b = EnumParcel.read(in, Enable_State.class);
    }
}
