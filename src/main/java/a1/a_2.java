package a1;

/**
 * R8's name for androidx.room.migration.Migration as app.db.Dimensions declares it. The first commit
 * has no migrate() body for it and registers none (the database falls back to destructive
 * migration), so only the version pair is kept.
 */
public abstract class a_2 {
    public final int startVersion;
    public final int endVersion;

    public a_2(int startVersion, int endVersion) {
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }
}
