/*
 * Server side of the certificate-data binder. Dispatch maps code 1 to the wrapped data and code 2
 * to the version, and reports any other code as unhandled by returning false.
 */
package app.internal;

import android.os.Parcel;

import binderstub.BaseStub;
import binderstub.ParcelHelper;
import certs.CertificateData;
import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class CertDataStub extends BaseStub implements CertData {
    public static final int defaultCode = 0;

    public CertDataStub() {
        super("com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final boolean dispatch(int code, Parcel in, Parcel out) {
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            // Both branches cast this to CertificateData, so a subclass that is not one fails here
            // with ClassCastException.
            int version = ((CertificateData) this).version;
            out.writeNoException();
            out.writeInt(version);
        } else {
            IObjectWrapper wrapped = ((CertificateData) this).getCertData();
            out.writeNoException();
            ParcelHelper.writeInterface(out, wrapped);
        }
        return true;
    }
}
