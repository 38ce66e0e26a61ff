package widget;

import android.os.Parcel;

/** A widget's saved state read from a parcel: a Bundle (ParcelCreator type 23). */
public class SavedState {
    public final android.os.Bundle state;

    public SavedState(Parcel in) {
        this.state = in.readBundle(getClass().getClassLoader());
    }
}
