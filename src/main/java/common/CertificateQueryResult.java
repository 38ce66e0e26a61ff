/*
 * Immutable record of two int codes, an id string and one flag, all assigned directly by the
 * constructor.
 */
package common;

/** Certificate query result (ParcelCreator type 11). */
public final class CertificateQueryResult {
    public final int type;
    public final int code;
    public final String id;
    public final boolean flag;

    public CertificateQueryResult(int type, int code, String id, boolean flag) {
        this.type = type;
        this.code = code;
        this.id = id;
        this.flag = flag;
    }
}
