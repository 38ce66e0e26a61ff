/*
 * Holds a sign-in result as three final public fields, a version, a code and an Intent, each set
 * once by the constructor.
 */
package signin;

import android.content.Intent;

/** Sign-in result with its intent (ParcelCreator type 18). */
public final class SignInResult {
    public final int version;
    public final int code;
    public final Intent intent;

    public SignInResult(int version, int code, Intent intent) {
        this.version = version;
        this.code = code;
        this.intent = intent;
    }
}
