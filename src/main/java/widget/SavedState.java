package widget;

import android.os.Parcel;
import state.ParcelableState;

/** A widget's saved state read from a parcel: a Bundle (ParcelCreator type 23). */
public class SavedState extends ParcelableState {
    public SavedState(Parcel in) {
        super(in);
    }
}
