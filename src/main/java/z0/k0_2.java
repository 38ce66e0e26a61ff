package z0;

import androidx.room.RoomSQLiteQuery;

/** R8's name for androidx.room.RoomSQLiteQuery: x(argc, sql) acquires, r binds a long, z a null, N releases. */
public final class k0_2 {
    public final RoomSQLiteQuery query;

    private k0_2(RoomSQLiteQuery query) {
        this.query = query;
    }

    public static k0_2 x(int argCount, String sql) {
        return new k0_2(RoomSQLiteQuery.acquire(sql, argCount));
    }

    public void r(int index, long value) {
        query.bindLong(index, value);
    }

    public void z(int index) {
        query.bindNull(index);
    }

    public void N() {
        query.release();
    }
}
