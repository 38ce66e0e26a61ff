/*
 * Supplies the SQL text for the session DAO's shared delete statements, one per kind; callers bind
 * any placeholder before executing.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SessionDeleteStatement extends SharedSQLiteStatement {
    public final int kind;

    public SessionDeleteStatement(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public String createQuery() {
        String query = null;
        switch (this.kind) {
            case 0:
                query = "DELETE FROM sessions";
                break;
            case 1:
                query = "DELETE FROM sessions WHERE session_id = ?";
                break;
            case 2:
                query = "DELETE FROM sessions WHERE start < ?";
                break;
            default:
                // Every kind other than 0, 1 and 2 uses this query, and ComponentContainer creates
                // it with kind 3.
                query = "DELETE FROM sessions WHERE start < ? AND NOT EXISTS (SELECT 1 FROM events WHERE sessions.session_id = events.session_id);";
        }

        return query;
    }
}
