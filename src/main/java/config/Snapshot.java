package config;

/** A count taken with the settings it applies to. */
public final class Snapshot {
    public final int count;
    public final Defaults defaults;

    public Snapshot(int count, Defaults defaults) {
        this.count = count;
        this.defaults = defaults;
    }
}
