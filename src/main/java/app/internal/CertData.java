/*
 * Binder interface returning certificate data as a wrapped object, plus its version.
 */
package app.internal;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface CertData extends IInterface {
    IObjectWrapper getCertData();

    int getCertVersion();
}
