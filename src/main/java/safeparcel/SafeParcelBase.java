package safeparcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/** A parcelable written in the tagged safe-parcel layout. */
public abstract class SafeParcelBase extends AbstractSafeParcelable {
}
