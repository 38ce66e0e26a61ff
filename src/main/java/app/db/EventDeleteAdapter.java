/*
 * Room deletion adapter whose kind picks the target. Kind 0 deletes an event by event_id; any
 * other kind deletes a session by session_id. Each query has one placeholder.
 */
package app.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class EventDeleteAdapter extends EntityDeletionOrUpdateAdapter {
   public final int kind;
   public final Object store;

   public EventDeleteAdapter(Object store, RoomDatabase database, int kind) {
      super(database);
      this.kind = kind;
      this.store = store;
   }

   @Override
   public String createQuery() {
      switch (this.kind) {
         case 0:
            return "DELETE FROM `events` WHERE `event_id` = ?";
         default:
            return "DELETE FROM `sessions` WHERE `session_id` = ?";
      }
   }

   @Override
   public void bind(SupportSQLiteStatement statement, Object entity) {
      // The entity's runtime class must match kind, or the cast throws ClassCastException.
      statement.bindLong(1, this.kind == 0 ? ((Event)entity).eventId : ((SessionRow)entity).sessionId);
   }
}
