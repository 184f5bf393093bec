// Part of the reader SDK stand-in: writes an enum field as its ordinal, -1 for null.
package com.cipherlab.barcode.decoderparams;

import android.os.Parcel;

final class EnumParcel {
    static void write(Parcel dest, Enum<?> value) {
        dest.writeInt(value == null ? -1 : value.ordinal());
    }

    static <E extends Enum<E>> E read(Parcel in, Class<E> type) {
        int ordinal = in.readInt();
        return ordinal < 0 ? null : type.getEnumConstants()[ordinal];
    }
}
