/*
 * Immutable pair of a version number and the ResolveAccountRequest it carries, both fixed in the
 * constructor.
 */
package signin;

import app.internal.ResolveAccountRequest;

/** Sign-in request (ParcelCreator type 20). */
public final class SignInRequest {
    public final int version;
    public final ResolveAccountRequest request;

    public SignInRequest(int version, ResolveAccountRequest request) {
        this.version = version;
        this.request = request;
    }
}
