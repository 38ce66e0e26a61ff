package measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.internal.ParcelCreator;

import io.sentry.instrumentation.file.d_2;

import safeparcel.SafeParcelBase;

/** Event parameters: field 2 holds the Bundle (ParcelCreator type 14). */
public final class Payload extends SafeParcelBase {
    public static final Parcelable.Creator<Payload> CREATOR = new ParcelCreator(14);
    public final Bundle bundle;

    public Payload(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = d_2.x0(parcel, 20293);
        d_2.n0(parcel, 2, bundle);
        d_2.F0(parcel, start);
    }
}
