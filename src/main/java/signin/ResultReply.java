package signin;

import app.internal.AccountCallbackRequest;

import common.Status;

/** Sign-in answer (ParcelCreator type 21). */
public final class ResultReply {
    public final int version;
    public final Status status;
    public final AccountCallbackRequest response;

    public ResultReply(int version, Status status, AccountCallbackRequest response) {
        this.version = version;
        this.status = status;
        this.response = response;
    }
}
