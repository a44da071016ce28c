/*
 * Writes and reads nullable values in a Parcel as an int presence flag, 0 for null and 1
 * otherwise, followed by the value only when it is present. Each read must pair with the matching
 * write in the same order, or later fields are read from the wrong position.
 */
package com.quatefen.dprofiler.util;

import android.os.Parcel;

public final class ParcelUtils {
    public static void writeNullableString(Parcel parcel, String value) {
        parcel.writeInt(value == null ? 0 : 1);
        if (value != null) {
            parcel.writeString(value);
        }
    }

    public static void writeNullableInt(Parcel parcel, Integer value) {
        parcel.writeInt(value == null ? 0 : 1);
        if (value != null) {
            parcel.writeInt(value);
        }
    }

    public static void writeNullableLong(Parcel parcel, Long value) {
        parcel.writeInt(value == null ? 0 : 1);
        if (value != null) {
            parcel.writeLong(value);
        }
    }


    public static String readNullableString(Parcel parcel) {
        // A null parcel also yields null; a flag of 0 means no value follows, so nothing more is
        // read.
        if (parcel == null || parcel.readInt() == 0) {
            return null;
        }
        return parcel.readString();
    }

    public static Integer readNullableInt(Parcel parcel) {
        if (parcel == null || parcel.readInt() == 0) {
            return null;
        }
        return parcel.readInt();
    }

    public static Long readNullableLong(Parcel parcel) {
        if (parcel == null || parcel.readInt() == 0) {
            return null;
        }
        return parcel.readLong();
    }
}
