package j2;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

/** R8's static holder; c0 is androidx.room.util.CursorUtil.getColumnIndexOrThrow. */
public final class d0_2 {
    public static int c0(Cursor cursor, String name) {
        return CursorUtil.getColumnIndexOrThrow(cursor, name);
    }
}
