/*
 * Holds static parcel-writing helpers; a null interface is written as a null binder, which the
 * reading side gets back as null.
 */
package binderstub;

import android.os.IInterface;
import android.os.Parcel;

public final class ParcelHelper {
    private ParcelHelper() {
    }

    /** Writes the interface's binder, or null. */
    public static void writeInterface(Parcel out, IInterface value) {
        out.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
