package app.db;

import io.sentry.a2_2;
import io.sentry.l0_2;
import io.sentry.m3_2;

import z0.h0_2;
import z0.o0_2;

/**
 * Empties one table. Kind 0 clears events and any other kind clears sessions. Neither statement
 * has a placeholder, so nothing is bound.
 */
public final class ClearTablesTask implements Runnable {
    public final SessionRepository repository;
    public final int kind;

    public ClearTablesTask(SessionRepository repository, int kind) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public void run() {
        l0_2 span = null;
        l0_2 parentSpan;
        switch (this.kind) {
            case 0:
                // Delete all events
                EventStore eventDao = this.repository.events;
                eventDao.getClass();
                parentSpan = a2_2.c();
                if (parentSpan != null) {
                    span = parentSpan.k("db", "pl.beltavia.babymonitor.db.EventDao");
                }

                ((h0_2)eventDao.database).b();
                // The statement is handed back in the finally block whether or not the delete
                // succeeds.
                d1.h_2 eventStatement = ((o0_2)eventDao.deleteAllQuery).a();
                ((h0_2)eventDao.database).c();

                try {
                    eventStatement.u();
                    ((h0_2)eventDao.database).k();
                    if (span != null) {
                        span.d(m3_2.OK);
                    }
                } catch (Exception e) {
                    if (span != null) {
                        span.d(m3_2.INTERNAL_ERROR);
                        span.p(e);
                    }

                    // The error is recorded on the span before rethrowing, and the span is still
                    // ended in the finally block.
                    throw e;
                } finally {
                    ((h0_2)eventDao.database).i();
                    if (span != null) {
                        span.o();
                    }

                    ((o0_2)eventDao.deleteAllQuery).c(eventStatement);
                }

                return;
            // Every kind other than 0 lands here, so an unexpected kind also clears the sessions
            // table.
            default:
                // Delete all sessions
                ComponentContainer sessionDao = this.repository.sessions;
                sessionDao.getClass();
                parentSpan = a2_2.c();
                if (parentSpan != null) {
                    span = parentSpan.k("db", "pl.beltavia.babymonitor.db.SessionDao");
                }

                ((h0_2)sessionDao.requiredDeps).b();
                d1.h_2 sessionStatement = ((o0_2)sessionDao.deleteAllStatement).a();
                ((h0_2)sessionDao.requiredDeps).c();

                try {
                    sessionStatement.u();
                    ((h0_2)sessionDao.requiredDeps).k();
                    if (span != null) {
                        span.d(m3_2.OK);
                    }
                } catch (Exception e) {
                    if (span != null) {
                        span.d(m3_2.INTERNAL_ERROR);
                        span.p(e);
                    }

                    throw e;
                } finally {
                    ((h0_2)sessionDao.requiredDeps).i();
                    if (span != null) {
                        span.o();
                    }

                    ((o0_2)sessionDao.deleteAllStatement).c(sessionStatement);
                }

        }
    }
}
