/*
 * Client side of the certificate-data binder. Each getter sends an argument-free request under its
 * transaction code and reads one value back.
 */
package app.internal;

import android.os.IBinder;
import android.os.Parcel;

import ipc.BaseProxy;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class CertDataProxy extends BaseProxy implements CertData {
    public CertDataProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final IObjectWrapper getCertData() {
        // Code 1 matches the stub's data branch, and the value is read before the reply is
        // recycled.
        Parcel reply = transactAndReply(obtainData(), 1);
        IObjectWrapper wrapped = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrapped;
    }

    @Override
    public final int getCertVersion() {
        Parcel reply = transactAndReply(obtainData(), 2);
        int version = reply.readInt();
        reply.recycle();
        return version;
    }
}
