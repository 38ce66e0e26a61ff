package signin;

import app.internal.AuthAccountRequest;

/** Sign-in request (ParcelCreator type 20). */
public final class SignInRequest {
    public final int version;
    public final AuthAccountRequest request;

    public SignInRequest(int version, AuthAccountRequest request) {
        this.version = version;
        this.request = request;
    }
}
