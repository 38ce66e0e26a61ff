package z0;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/** R8's name for androidx.room.SharedSQLiteStatement: b() gives the SQL, a() acquires, c() releases. */
public abstract class o0_2 extends SharedSQLiteStatement {
    public o0_2(RoomDatabase database) {
        super(database);
    }

    public abstract String b();

    @Override
    protected String createQuery() {
        return b();
    }

    public d1.h_2 a() {
        return new d1.h_2(acquire());
    }

    public void c(d1.h_2 statement) {
        release(statement.statement);
    }
}
