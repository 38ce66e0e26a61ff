package util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Field reads of the tagged safe-parcel layout that SafeParcelReader lacks: a nested object built
 * by any creator, and a size check.
 */
public final class SafeParcelFields {
    private SafeParcelFields() {
    }

    /** The field's object built by the creator, or null for an empty field. */
    public static <T> T createParcelable(Parcel in, int header, Parcelable.Creator<T> creator) {
        int size = SafeParcelReader.readSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(in);
        in.setDataPosition(start + size);
        return value;
    }

    /** Refuses a field whose size is not the expected one. */
    public static void checkSize(Parcel in, int size, int expected) {
        if (size != expected) {
            String hex = Integer.toHexString(size);
            throw new SafeParcelReader.ParseException("Expected size " + expected + " got " + size + " (0x" + hex + ")", in);
        }
    }
}
