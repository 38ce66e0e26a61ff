package pl.beltavia.babymonitor;

/**
 * Binds a pairing code to requester.requestCode so the request can be retried later.
 */
public final class CodeRetryTask implements Runnable {

    public final PairingCodeRequester requester;
    public final int code;

    public CodeRetryTask(PairingCodeRequester requester, int code)
    {
        this.requester = requester;
        this.code = code;
    }

    @Override
    public final void run() {
        this.requester.requestCode(this.code);
    }
}
