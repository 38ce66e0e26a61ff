/*
 * Holds an account-resolution request's version, account, session id and sign-in account as final
 * fields, assigned directly from the constructor.
 */
package app.internal;

import android.accounts.Account;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** Request to resolve an account (ParcelCreator type 2). */
public final class ResolveAccountRequest {
    /**
     * Android's Parcelable machinery finds the static CREATOR field by name when it rebuilds an
     * instance from a Parcel.
     */
    public static final Parcelable.Creator<ResolveAccountRequest> CREATOR = new ParcelCreator(2);
    public final int version;
    public final Account account;
    public final int sessionId;
    public final GoogleSignInAccount signInAccount;

    public ResolveAccountRequest(int version, Account account, int sessionId, GoogleSignInAccount signInAccount) {
        this.version = version;
        this.account = account;
        this.sessionId = sessionId;
        this.signInAccount = signInAccount;
    }
}
