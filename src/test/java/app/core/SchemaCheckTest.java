/*
 * Checks DataHelper.processColumns, which validates an open database against the expected tables
 * and returns Room's ValidationResult. An in-memory AppDatabase built under Robolectric passes the
 * check; after one index is dropped, it fails with a message that starts with the events table and
 * its entity class.
 */
package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.room.Room;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.beltavia.babymonitor.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchemaCheckTest {
    @Test
    public void acceptsTheVersion7TablesAndReportsAMissingIndex() {
        // allowMainThreadQueries lets the test open and query the database on its own thread
        // without tripping Room's main-thread check.
        AppDatabase database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class).allowMainThreadQueries().build();
        try {
            SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
            assertTrue(DataHelper.processColumns(db).isValid);
            db.execSQL("DROP INDEX index_events_session_id");
            RoomOpenHelper.ValidationResult result = DataHelper.processColumns(db);
            assertFalse(result.isValid);
            assertTrue(result.expectedFoundMsg.startsWith("events(pl.beltavia.babymonitor.db.Event)."));
        } finally {
            database.close();
        }
    }
}
