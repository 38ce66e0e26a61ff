/*
 * Stores one Event through the DAO held in the repository's events field. Each path opens an
 * optional child span under the current tracing span and runs its statement inside a database
 * transaction. It then marks the span OK, or records the exception on it and rethrows. Once the
 * transaction has begun, a finally block ends it and finishes the span.
 */
package app.db;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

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
      ISpan span = null;
      SessionRepository store = this.store;
      Event event = this.event;
      switch (kind) {
         case 0: {
            EventStore dao = store.events;
            // Throws NullPointerException if the repository has no event DAO.
            dao.getClass();
            // optional tracing span for this DAO call
            ISpan parentSpan = Sentry.getSpan();
            if(parentSpan != null) {
               span = parentSpan.startChild("db", "pl.beltavia.babymonitor.db.EventDao");
            }

            ((RoomDatabase)dao.database).assertNotSuspendingTransaction();
            ((RoomDatabase)dao.database).beginTransaction();
            // The call just before this try is paired with endTransaction() in the finally block,
            // which runs even when binding or execution throws; setTransactionSuccessful() is
            // reached only after the statement completed.
            try {
               EventInsertAdapter adapter = (EventInsertAdapter)dao.insertAdapter;
               // acquire() hands out the adapter's shared compiled statement. The inner finally
               // returns it even when bind or insert fails, before the transaction ends.
               SupportSQLiteStatement statement = adapter.acquire();
               try {
                  adapter.bind(statement, event);
                  statement.executeInsert();
               } finally {
                  adapter.release(statement);
               }

               ((RoomDatabase)dao.database).setTransactionSuccessful();
               if(span != null) {
                  span.setStatus(SpanStatus.OK);
               }
            } catch (Exception e) {
               if(span != null) {
                  span.setStatus(SpanStatus.INTERNAL_ERROR);
                  span.setThrowable(e);
               }

               // The exception is rethrown unchanged after the span is tagged, so the caller still
               // sees the failure.
               throw e;
            } finally {
               ((RoomDatabase)dao.database).endTransaction();
               if(span != null) {
                  span.finish();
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
            // Booleans become 1 or 0 for binding.
            int image = event.image ? 1 : 0;
            int recording = event.recording ? 1 : 0;
            EventStore dao = store.events;
            dao.getClass();
            // optional tracing span for this DAO call
            ISpan parentSpan = Sentry.getSpan();
            if(parentSpan != null) {
               span = parentSpan.startChild("db", "pl.beltavia.babymonitor.db.EventDao");
            }

            ((RoomDatabase)dao.database).assertNotSuspendingTransaction();
            // Here the statement is acquired and bound before the transaction begins, unlike kind
            // 0.
            SupportSQLiteStatement statement = ((SharedSQLiteStatement)dao.insertIfAbsentQuery).acquire();
            // Device id and timestamp are bound twice. Parameters 1 to 6 fill the new row, and 7
            // and 8 feed the NOT EXISTS check. So if device 3 already has an event at time 1000,
            // inserting another for device 3 at 1000 changes nothing.
            long device = deviceId;
            statement.bindLong(1, device);
            statement.bindLong(2, timestamp);
            statement.bindLong(3, eventType);
            statement.bindLong(4, sessionId);
            statement.bindLong(5, image);
            statement.bindLong(6, recording);
            statement.bindLong(7, device);
            statement.bindLong(8, timestamp);
            ((RoomDatabase)dao.database).beginTransaction();
            try {
               statement.executeInsert();
               ((RoomDatabase)dao.database).setTransactionSuccessful();
               if(span != null) {
                  span.setStatus(SpanStatus.OK);
               }
            } catch (Exception e) {
               if(span != null) {
                  span.setStatus(SpanStatus.INTERNAL_ERROR);
                  span.setThrowable(e);
               }

               throw e;
            } finally {
               ((RoomDatabase)dao.database).endTransaction();
               // The statement is released last, after endTransaction() and after the span is finished.
               if(span != null) {
                  span.finish();
               }

               ((SharedSQLiteStatement)dao.insertIfAbsentQuery).release(statement);
            }

            return;
         }
      }
   }
}
