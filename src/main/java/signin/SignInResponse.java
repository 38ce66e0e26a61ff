package signin;

import app.internal.AccountCallbackRequest;

import common.ConnectionResult;

/** Sign-in answer (ParcelCreator type 21). */
public final class SignInResponse {
    public final int version;
    public final ConnectionResult status;
    public final AccountCallbackRequest response;

    public SignInResponse(int version, ConnectionResult status, AccountCallbackRequest response) {
        this.version = version;
        this.status = status;
        this.response = response;
    }
}
