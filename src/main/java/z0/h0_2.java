package z0;

import android.database.Cursor;

import androidx.room.RoomDatabase;

/** R8's name for androidx.room.RoomDatabase as the app's DAO code calls it; AppDatabase extends it. */
public abstract class h0_2 extends RoomDatabase {
    public void b() {
        assertNotSuspendingTransaction();
    }

    public void c() {
        beginTransaction();
    }

    public void k() {
        setTransactionSuccessful();
    }

    public void i() {
        endTransaction();
    }

    public Cursor j(k0_2 query) {
        return query(query.query);
    }
}
