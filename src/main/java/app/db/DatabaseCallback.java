package app.db;

import androidx.room.RoomDatabase;

/**
 * Added to the database builder; the app needs nothing beyond Room's own create and open steps.
 */
public final class DatabaseCallback extends RoomDatabase.Callback {
}
