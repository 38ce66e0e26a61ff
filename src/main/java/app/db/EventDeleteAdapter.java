package app.db;

import z0.h0_2;

/**
 * Kind 0 deletes one event by event_id; any other kind deletes one session by session_id. The only
 * parameter is that key.
 */
public final class EventDeleteAdapter extends z0.i_2 {
   public final int kind;
   public final Object store;

   public EventDeleteAdapter(Object store, h0_2 database, int kind) {
      super(database);
      this.kind = kind;
      this.store = store;
   }

   @Override
   public String b() {
      switch (this.kind) {
         case 0:
            return "DELETE FROM `events` WHERE `event_id` = ?";
         default:
            return "DELETE FROM `sessions` WHERE `session_id` = ?";
      }
   }

   @Override
   public void d(d1.h_2 statement, Object entity) {
      statement.r(1, this.kind == 0 ? ((Event)entity).eventId : ((SessionRow)entity).sessionId);
   }
}
