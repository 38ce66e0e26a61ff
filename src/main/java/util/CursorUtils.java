package util;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads the tagged safe-parcel layout: each field is a header (number and size), then its data. */
public final class CursorUtils {
    private CursorUtils() {
    }

    public static int validateObjectHeader(Parcel in) {
        return SafeParcelReader.validateObjectHeader(in);
    }

    public static int readInt(Parcel in, int header) {
        return SafeParcelReader.readInt(in, header);
    }

    public static int readSize(Parcel in, int header) {
        return SafeParcelReader.readSize(in, header);
    }

    public static long readLong(Parcel in, int header) {
        return SafeParcelReader.readLong(in, header);
    }

    public static String createString(Parcel in, int header) {
        return SafeParcelReader.createString(in, header);
    }

    public static boolean readBoolean(Parcel in, int header) {
        return SafeParcelReader.readBoolean(in, header);
    }

    public static IBinder readIBinder(Parcel in, int header) {
        return SafeParcelReader.readIBinder(in, header);
    }

    public static Bundle createBundle(Parcel in, int header) {
        return SafeParcelReader.createBundle(in, header);
    }

    /** The field's object built by the creator, or null for an empty field. */
    public static <T> T createParcelable(Parcel in, int header, Parcelable.Creator<T> creator) {
        int size = readSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(in);
        in.setDataPosition(start + size);
        return value;
    }

    public static <T> T[] createTypedArray(Parcel in, int header, Parcelable.Creator<T> creator) {
        return SafeParcelReader.createTypedArray(in, header, creator);
    }

    public static void skipUnknownField(Parcel in, int header) {
        SafeParcelReader.skipUnknownField(in, header);
    }

    public static void ensureAtEnd(Parcel in, int end) {
        SafeParcelReader.ensureAtEnd(in, end);
    }

    /** Refuses a field whose size is not the expected one. */
    public static void checkSize(Parcel in, int size, int expected) {
        if (size != expected) {
            String hex = Integer.toHexString(size);
            throw new SafeParcelReader.ParseException("Expected size " + expected + " got " + size + " (0x" + hex + ")", in);
        }
    }
}
