// Stand-in for the reader SDK's ReaderOutputConfiguration, with the fields the app sets.
package com.cipherlab.barcode.decoderparams;

import android.os.Parcel;

import com.cipherlab.barcode.decoder.Enable_State;
import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoder.OutputEnterChar;
import com.cipherlab.barcode.decoder.OutputEnterWay;

public class ReaderOutputConfiguration {
    public KeyboardEmulationType a;
    public OutputEnterWay b;
    public OutputEnterChar c;
    public Enable_State d;
    public Enable_State e;
    public String f;
    public String g;
    public int h;

    public void writeToParcel(Parcel dest, int flags) {
        EnumParcel.write(dest, a);
        EnumParcel.write(dest, b);
        EnumParcel.write(dest, c);
        EnumParcel.write(dest, d);
        EnumParcel.write(dest, e);
        dest.writeString(f);
        dest.writeString(g);
        dest.writeInt(h);
    }

    public void a(Parcel in) {
        a = EnumParcel.read(in, KeyboardEmulationType.class);
        b = EnumParcel.read(in, OutputEnterWay.class);
        c = EnumParcel.read(in, OutputEnterChar.class);
        d = EnumParcel.read(in, Enable_State.class);
        e = EnumParcel.read(in, Enable_State.class);
        f = in.readString();
        g = in.readString();
        h = in.readInt();
    }
}
