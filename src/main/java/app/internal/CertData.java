package app.internal;

import android.os.IInterface;

import objectwrap.WrappedObject;

public interface CertData extends IInterface {
    /**
     * Served by transaction code 1.
     */
    WrappedObject getCertData();

    /**
     * Served by transaction code 2.
     */
    int getCertVersion();
}
