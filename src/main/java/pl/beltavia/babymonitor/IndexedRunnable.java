package pl.beltavia.babymonitor;

/**
 * Binds a pairing code to requester.requestCode so the call can run later as a Runnable.
 */
public final class IndexedRunnable implements Runnable {

    public final PairingCodeRequester requester;
    public final int code;

    public IndexedRunnable(PairingCodeRequester requester, int code)
    {
        this.requester = requester;
        this.code = code;
    }

    @Override
    public final void run() {
        this.requester.requestCode(this.code);
    }
}
