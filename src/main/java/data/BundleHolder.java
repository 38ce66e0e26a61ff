package data;

import android.os.Bundle;

/** A message whose contents are a Bundle (ParcelCreator default type). */
public final class BundleHolder {
    public final Bundle bundle;

    public BundleHolder(Bundle bundle) {
        this.bundle = bundle;
    }
}
