/*
 * Room insertion adapter that writes an Event (kind 0) or a SessionRecord (any other kind) with
 * INSERT OR ABORT, so a constraint conflict fails the statement rather than replacing or skipping
 * the row. The first column goes through nullif(?, 0), so a bound id of 0 is stored as NULL.
 */
package app.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class EventInsertAdapter extends EntityInsertionAdapter {
   public final int kind;
   public final Object store;

   public EventInsertAdapter(Object store, RoomDatabase database, int kind) {
      super(database);
      this.kind = kind;
      this.store = store;
   }

   @Override
   public String createQuery() {
      switch (this.kind) {
         case 0:
            return "INSERT OR ABORT INTO `events` (`event_id`,`session_id`,`device_id`,`timestamp`,`event_type`,`image`,`recording`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
         default:
            return "INSERT OR ABORT INTO `sessions` (`session_id`,`start`,`local`) VALUES (nullif(?, 0),?,?)";
      }
   }

   @Override
   public void bind(SupportSQLiteStatement statement, Object entity) {
      switch (this.kind) {
         case 0:
            Event event = (Event)entity;
            // A freshly built Event still has eventId 0, which nullif turns into NULL.
            statement.bindLong(1, event.eventId);
            statement.bindLong(2, event.sessionId);
            statement.bindLong(3, event.deviceId);
            statement.bindLong(4, event.timestamp);
            statement.bindLong(5, event.eventType);
            // Booleans are stored as 1 or 0.
            statement.bindLong(6, event.image ? 1 : 0);
            statement.bindLong(7, event.recording ? 1 : 0);
            break;
         default:
            SessionRecord session = (SessionRecord)entity;
            // Throws NullPointerException for a null entity before anything is bound.
            session.getClass();
            // 0 becomes NULL through nullif(), so the session id is generated
            statement.bindLong(1, 0L);
            statement.bindLong(2, session.start);
            statement.bindLong(3, session.local ? 1 : 0);
      }

   }
}
