package z0;

import androidx.room.RoomDatabase;

/** R8's name for Room's entity insertion / deletion adapters: d() binds the entity to the statement. */
public abstract class i_2 extends o0_2 {
    public i_2(RoomDatabase database) {
        super(database);
    }

    public abstract void d(d1.h_2 statement, Object entity);
}
