package app.db;

import io.sentry.a2_2;
import io.sentry.l0_2;
import io.sentry.m3_2;

import z0.h0_2;
import z0.o0_2;

/**
 * Sets the image flag on every event with the given timestamp and device id; local is always true,
 * so image becomes 1.
 */
public final class SessionUpdateTask implements Runnable {
   public final long sessionId;
   public final int deviceId;
   public final boolean local;
   public final SessionRepository store;

   public SessionUpdateTask(SessionRepository store, long sessionId, int deviceId) {
      this.store = store;
      this.sessionId = sessionId;
      this.deviceId = deviceId;
      this.local = true;
   }

   public final void run() {
      SessionRepository store = this.store;
      EventStore dao = store.events;
      dao.getClass();
      // optional tracing span for this DAO call
      l0_2 parentSpan = a2_2.c();
      l0_2 span = null;
      if(parentSpan != null) {
         span = parentSpan.k("db", "pl.beltavia.babymonitor.db.EventDao");
      }

      ((h0_2)dao.database).b();
      d1.h_2 statement = ((o0_2)dao.updateImageQuery).a();
      // parameters: image flag, event timestamp, device id
      statement.r(1, (long)(this.local ? 1 : 0));
      // The field named sessionId fills the timestamp placeholder, so it must hold the event's
      // timestamp for any row to match.
      statement.r(2, this.sessionId);
      statement.r(3, (long)this.deviceId);
      ((h0_2)dao.database).c();
      try {
         statement.u();
         ((h0_2)dao.database).k();
         if(span != null) {
            span.d(m3_2.OK);
         }
      } catch (Exception e) {
         if(span != null) {
            span.d(m3_2.INTERNAL_ERROR);
            span.p(e);
         }

         throw e;
      } finally {
         ((h0_2)dao.database).i();
         if(span != null) {
            span.o();
         }

         ((o0_2)dao.updateImageQuery).c(statement);
      }
   }
}
