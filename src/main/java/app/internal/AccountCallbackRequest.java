package app.internal;

import android.os.IBinder;
import android.os.Parcelable;

import common.Status;

/** Answer to an account request (ParcelCreator type 3). */
public final class AccountCallbackRequest {
    public static final Parcelable.Creator<AccountCallbackRequest> CREATOR = new ParcelCreator(3);
    public final int version;
    public final IBinder accountAccessor;
    public final Status status;
    public final boolean saveDefaultAccount;
    public final boolean fromCrossClientAuth;

    public AccountCallbackRequest(int version, IBinder accountAccessor, Status status, boolean saveDefaultAccount, boolean fromCrossClientAuth) {
        this.version = version;
        this.accountAccessor = accountAccessor;
        this.status = status;
        this.saveDefaultAccount = saveDefaultAccount;
        this.fromCrossClientAuth = fromCrossClientAuth;
    }
}
