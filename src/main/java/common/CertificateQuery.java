/*
 * Groups a certificate query's name, three boolean switches and a binder context as final fields
 * set once; null values are stored without checks.
 */
package common;

import android.os.IBinder;

/** Certificate query settings (ParcelCreator type 10). */
public final class CertificateQuery {
    public final String name;
    public final boolean hidden;
    public final boolean visible;
    public final IBinder context;
    public final boolean sticky;

    public CertificateQuery(String name, boolean hidden, boolean visible, IBinder context, boolean sticky) {
        this.name = name;
        this.hidden = hidden;
        this.visible = visible;
        this.context = context;
        this.sticky = sticky;
    }
}
