/*
 * Pairs a string key with a binder value and two boolean flags, all final and assigned directly
 * from the constructor arguments.
 */
package common;

import android.os.IBinder;

/** Certificate query callback (ParcelCreator type 12). */
public final class CertificateQueryCallback {
    public final String key;
    public final IBinder value;
    public final boolean init;
    public final boolean once;

    public CertificateQueryCallback(String key, IBinder value, boolean init, boolean once) {
        this.key = key;
        this.value = value;
        this.init = init;
        this.once = once;
    }
}
