package session;

/**
 * The archive's note of the last events sync: the parents' session it was for and the newest
 * timestamp the baby's reply covered. The next request for that session starts from there.
 */
public final class EventsSyncState {
    public long sessionId;
    public long lastTimestamp;
}
