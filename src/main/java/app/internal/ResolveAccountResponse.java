/*
 * Holds the answer to an account request: a version, the account accessor binder, a
 * ConnectionResult status and two boolean flags, all final and set once by the constructor.
 */
package app.internal;

import android.os.IBinder;
import android.os.Parcelable;

import common.ConnectionResult;

/** Answer to an account request (ParcelCreator type 3). */
public final class ResolveAccountResponse {
    public static final Parcelable.Creator<ResolveAccountResponse> CREATOR = new ParcelCreator(3);
    public final int version;
    /**
     * Kept as a raw IBinder rather than a typed interface, so a caller has to wrap it before
     * making calls on it.
     */
    public final IBinder accountAccessor;
    public final ConnectionResult status;
    public final boolean saveDefaultAccount;
    public final boolean fromCrossClientAuth;

    public ResolveAccountResponse(int version, IBinder accountAccessor, ConnectionResult status, boolean saveDefaultAccount, boolean fromCrossClientAuth) {
        this.version = version;
        this.accountAccessor = accountAccessor;
        this.status = status;
        this.saveDefaultAccount = saveDefaultAccount;
        this.fromCrossClientAuth = fromCrossClientAuth;
    }
}
