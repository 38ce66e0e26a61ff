package app.db;

import z0.h0_2;

/**
 * Kind 0 binds Event rows into events; any other kind binds SessionRecord rows into sessions. The
 * entity must match the kind or the cast fails.
 */
public final class EventInsertAdapter extends z0.i_2 {
   public final int kind;
   public final Object store;

   public EventInsertAdapter(Object store, h0_2 database, int kind) {
      super(database);
      this.kind = kind;
      this.store = store;
   }

   @Override
   public String b() {
      switch (this.kind) {
         case 0:
            // A nonzero eventId is inserted as given, and OR ABORT fails when that id already
            // exists.
            return "INSERT OR ABORT INTO `events` (`event_id`,`session_id`,`device_id`,`timestamp`,`event_type`,`image`,`recording`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
         default:
            return "INSERT OR ABORT INTO `sessions` (`session_id`,`start`,`local`) VALUES (nullif(?, 0),?,?)";
      }
   }

   @Override
   public void d(d1.h_2 statement, Object entity) {
      switch (this.kind) {
         case 0:
            Event event = (Event)entity;
            statement.r(1, event.eventId);
            statement.r(2, event.sessionId);
            statement.r(3, (long)event.deviceId);
            statement.r(4, event.timestamp);
            statement.r(5, (long)event.eventType);
            // Booleans are stored as 1 or 0.
            statement.r(6, (long)(event.image ? 1 : 0));
            statement.r(7, (long)(event.recording ? 1 : 0));
            break;
         default:
            SessionRecord session = (SessionRecord)entity;
            // Throws NullPointerException for a null entity before anything is bound.
            session.getClass();
            // 0 becomes NULL through nullif(), so the session id is generated
            statement.r(1, 0L);
            statement.r(2, session.start);
            statement.r(3, (long)(session.local ? 1 : 0));
      }

   }
}
