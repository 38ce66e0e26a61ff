/*
 * Runs the DAO's shared update statement for one device and timestamp inside a transaction,
 * reporting the outcome on an optional child of the current tracing span.
 */
package app.db;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Sets the image flag on every event with the given timestamp and device id; image is always true,
 * so the column becomes 1.
 */
public final class SessionUpdateTask implements Runnable {
   public final long timestamp;
   public final int deviceId;
   public final boolean image;
   public final SessionRepository store;

   public SessionUpdateTask(SessionRepository store, long timestamp, int deviceId) {
      this.store = store;
      this.timestamp = timestamp;
      this.deviceId = deviceId;
      this.image = true;
   }

   public final void run() {
      SessionRepository store = this.store;
      EventStore dao = store.events;
      dao.getClass();
      // optional tracing span for this DAO call
      ISpan parentSpan = Sentry.getSpan();
      ISpan span = null;
      if(parentSpan != null) {
         span = parentSpan.startChild("db", "pl.beltavia.babymonitor.db.EventDao");
      }

      ((RoomDatabase)dao.database).assertNotSuspendingTransaction();
      // Acquired before the transaction and returned in the finally block after it ends, so a
      // failing update still releases it.
      SupportSQLiteStatement statement = ((SharedSQLiteStatement)dao.updateImageQuery).acquire();
      // parameters: image flag, event timestamp, device id
      statement.bindLong(1, this.image ? 1 : 0);
      statement.bindLong(2, this.timestamp);
      statement.bindLong(3, this.deviceId);
      ((RoomDatabase)dao.database).beginTransaction();
      try {
         // The affected-row count is discarded. With no event at that device and timestamp, zero
         // rows change, the transaction still commits and the span is marked OK.
         statement.executeUpdateDelete();
         ((RoomDatabase)dao.database).setTransactionSuccessful();
         if(span != null) {
            span.setStatus(SpanStatus.OK);
         }
      } catch (Exception e) {
         if(span != null) {
            span.setStatus(SpanStatus.INTERNAL_ERROR);
            span.setThrowable(e);
         }

         // On failure the span records INTERNAL_ERROR and the exception, endTransaction runs
         // without a successful mark so the work is rolled back, and the exception propagates.
         throw e;
      } finally {
         ((RoomDatabase)dao.database).endTransaction();
         if(span != null) {
            span.finish();
         }

         ((SharedSQLiteStatement)dao.updateImageQuery).release(statement);
      }
   }
}
