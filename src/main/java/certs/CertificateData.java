package certs;

import app.internal.CertDataStub;

/** Certificate data served over ICertData; version is what code 2 returns. */
public abstract class CertificateData extends CertDataStub {
    public final int version;

    public CertificateData(int version) {
        this.version = version;
    }
}
