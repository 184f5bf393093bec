// Stand-in for the reader SDK's UserPreference, with the fields the app sets.
package com.cipherlab.barcode.decoderparams;

import android.os.Parcel;

import com.cipherlab.barcode.decoder.Enable_State;
import com.cipherlab.barcode.decoder.InverseType;
import com.cipherlab.barcode.decoder.TransmitCodeIDType;
import com.cipherlab.barcode.decoder.TriggerType;

public class UserPreference {
    public InverseType d;
    public int i;
    public TransmitCodeIDType j;
    public TriggerType n;
    public Enable_State o;
    public Enable_State p;

    public void writeToParcel(Parcel dest, int flags) {
        EnumParcel.write(dest, d);
        dest.writeInt(i);
        EnumParcel.write(dest, j);
        EnumParcel.write(dest, n);
        EnumParcel.write(dest, o);
        EnumParcel.write(dest, p);
    }

    public void a(Parcel in) {
        d = EnumParcel.read(in, InverseType.class);
        i = in.readInt();
        j = EnumParcel.read(in, TransmitCodeIDType.class);
        n = EnumParcel.read(in, TriggerType.class);
        o = EnumParcel.read(in, Enable_State.class);
        p = EnumParcel.read(in, Enable_State.class);
    }
}
