package d1;

import androidx.sqlite.db.SupportSQLiteStatement;

/** R8's name for androidx.sqlite.db.SupportSQLiteStatement: r binds a long, u updates/deletes, J inserts. */
public final class h_2 {
    public final SupportSQLiteStatement statement;

    public h_2(SupportSQLiteStatement statement) {
        this.statement = statement;
    }

    public void r(int index, long value) {
        statement.bindLong(index, value);
    }

    public int u() {
        return statement.executeUpdateDelete();
    }

    public long J() {
        return statement.executeInsert();
    }
}
