/*
 * Immutable sign-in answer holding a version, a ConnectionResult status and a
 * ResolveAccountResponse, each fixed in the constructor and never reassigned.
 */
package signin;

import app.internal.ResolveAccountResponse;

import common.ConnectionResult;

/** Sign-in answer (ParcelCreator type 21). */
public final class SignInResponse {
    public final int version;
    public final ConnectionResult status;
    public final ResolveAccountResponse response;

    public SignInResponse(int version, ConnectionResult status, ResolveAccountResponse response) {
        this.version = version;
        this.status = status;
        this.response = response;
    }
}
