package pl.beltavia.babymonitor;

/**
 * Binds a server id to requester.requestCode so the call can run later as a Runnable.
 */
public final class IndexedRunnable implements Runnable {

    public final PairingCodeRequester requester;
    public final int serverId;

    public IndexedRunnable(PairingCodeRequester requester, int serverId)
    {
        this.requester = requester;
        this.serverId = serverId;
    }

    @Override
    public final void run() {
        this.requester.requestCode(this.serverId);
    }
}
