/*
 * Room shared statements over the events table, chosen by kind. Kind 0 deletes events older than a
 * timestamp and 1 deletes them all. Kind 2 inserts one event unless that device already has one at
 * that timestamp. Any other kind sets the image flag for a device and timestamp.
 */
package app.db;

import pl.beltavia.babymonitor.db.AppDatabase;

import androidx.room.SharedSQLiteStatement;

public final class EventQueries extends SharedSQLiteStatement {
   public final int kind;

   public EventQueries(AppDatabase database, int kind) {
      super(database);
      this.kind = kind;
   }

   @Override
   public String createQuery() {
      switch (this.kind) {
         case 0:
            return "DELETE FROM events WHERE timestamp < ?";
         case 1:
            return "DELETE FROM events";
         case 2:
            return "INSERT INTO events (device_id, timestamp, event_type, session_id, image, recording) SELECT ?, ?, ?, ?, ?, ? WHERE NOT EXISTS    (SELECT device_id, timestamp FROM events        WHERE device_id = ? AND timestamp = ?)";
         default:
            return "UPDATE events SET image = ? WHERE timestamp = ? AND device_id = ?";
      }
   }
}
