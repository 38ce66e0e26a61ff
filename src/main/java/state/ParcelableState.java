package state;

import android.os.Parcel;

/** Saved state read from a parcel: a Bundle (ParcelCreator type 22). */
public class ParcelableState {
    public final android.os.Bundle state;

    public ParcelableState(Parcel in) {
        this.state = in.readBundle(getClass().getClassLoader());
    }
}
