package app.db;

import io.sentry.a2_2;
import io.sentry.l0_2;
import io.sentry.m3_2;

import z0.h0_2;
import z0.o0_2;

/**
 * Kind 0 inserts the event through the entity adapter; any other kind inserts it
 * only when no event exists yet for the same device and timestamp.
 */
public final class EventWriteTask implements Runnable {
   public final int kind;
   public final SessionRepository store;
   public final Event event;

   public EventWriteTask(SessionRepository store, Event event, int kind) {
      this.kind = kind;
      this.store = store;
      this.event = event;
   }

   public final void run() {
      int kind = this.kind;
      l0_2 span = null;
      SessionRepository store = this.store;
      Event event = this.event;
      switch (kind) {
         case 0: {
            EventStore dao = store.events;
            dao.getClass();
            // optional tracing span for this DAO call
            l0_2 parentSpan = a2_2.c();
            if(parentSpan != null) {
               // The span exists only when a parent span is active; every later use of it is
               // guarded by a null check.
               span = parentSpan.k("db", "pl.beltavia.babymonitor.db.EventDao");
            }

            ((h0_2)dao.database).b();
            ((h0_2)dao.database).c();
            // The call just before this try is paired with i() in the finally block, which runs
            // even when binding or execution throws; k() is reached only after the statement
            // completed.
            try {
               z0.i_2 adapter = (z0.i_2)dao.insertAdapter;
               d1.h_2 statement = adapter.a();
               try {
                  adapter.d(statement, event);
                  statement.J();
               } finally {
                  // The statement is handed back to the adapter even when binding or execution
                  // fails.
                  adapter.c(statement);
               }

               ((h0_2)dao.database).k();
               if(span != null) {
                  span.d(m3_2.OK);
               }
            } catch (Exception e) {
               if(span != null) {
                  span.d(m3_2.INTERNAL_ERROR);
                  span.p(e);
               }

               // Rethrown unchanged after the span is marked, so the caller still sees the
               // failure.
               throw e;
            } finally {
               ((h0_2)dao.database).i();
               if(span != null) {
                  span.o();
               }
            }

            return;
         }
         default: {
            store.getClass();
            long sessionId = event.sessionId;
            int eventType = event.eventType;
            long timestamp = event.timestamp;
            int deviceId = event.deviceId;
            int image = event.image ? 1 : 0;
            int recording = event.recording ? 1 : 0;
            EventStore dao = store.events;
            dao.getClass();
            // optional tracing span for this DAO call
            l0_2 parentSpan = a2_2.c();
            if(parentSpan != null) {
               // Same optional span as in kind 0.
               span = parentSpan.k("db", "pl.beltavia.babymonitor.db.EventDao");
            }

            ((h0_2)dao.database).b();
            d1.h_2 statement = ((o0_2)dao.insertIfAbsentQuery).a();
            // Order must follow the column list device_id, timestamp, event_type, session_id,
            // image, recording; the device id and timestamp are bound again as 7 and 8 for the NOT
            // EXISTS check.
            long device = deviceId;
            statement.r(1, device);
            statement.r(2, timestamp);
            statement.r(3, eventType);
            statement.r(4, sessionId);
            statement.r(5, image);
            statement.r(6, recording);
            statement.r(7, device);
            statement.r(8, timestamp);
            ((h0_2)dao.database).c();
            try {
               statement.J();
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
               // The statement is released last, after i() and after the span is finished.
               if(span != null) {
                  span.o();
               }

               ((o0_2)dao.insertIfAbsentQuery).c(statement);
            }

            return;
         }
      }
   }
}
