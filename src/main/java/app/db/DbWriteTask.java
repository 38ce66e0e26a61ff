package app.db;

import io.sentry.a2_2;
import io.sentry.l0_2;
import io.sentry.m3_2;

import pl.beltavia.babymonitor.BabyMonitorLib;

import z0.h0_2;
import z0.o0_2;

/**
 * Runs one write chosen by kind. threshold is a session id for kind 0 and a time cutoff for kinds
 * 1 and 2.
 */
public final class DbWriteTask implements Runnable {
    public final Object payload;
    public final long threshold;
    public final int kind;

    public DbWriteTask(int kind, long threshold, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.threshold = threshold;
    }

    @Override
    public void run() {
        l0_2 span = null;
        l0_2 parentSpan;
        d1.h_2 statement;
        // Kinds 0 to 2 expect a SessionRepository payload; any other kind does nothing.
        switch (this.kind) {
            case 0:
                // Delete a single session by its id
                ComponentContainer sessionDao = ((SessionRepository)this.payload).sessions;
                sessionDao.getClass();
                parentSpan = a2_2.c();
                // A span is opened only when a parent span exists, so every later span call is
                // guarded against null.
                if (parentSpan != null) {
                    span = parentSpan.k("db", "pl.beltavia.babymonitor.db.SessionDao");
                }

                ((h0_2)sessionDao.requiredDeps).b();
                statement = ((o0_2)sessionDao.deleteByIdStatement).a();
                // Index 1 binds the statement's single placeholder to the session id.
                statement.r(1, this.threshold);
                ((h0_2)sessionDao.requiredDeps).c();

                // The span is marked OK only after the statement and the call after it both
                // succeed. A failure is recorded on the span instead.
                try {
                    statement.u();
                    ((h0_2)sessionDao.requiredDeps).k();
                    if (span != null) {
                        span.d(m3_2.OK);
                    }
                } catch (Exception e) {
                    if (span != null) {
                        span.d(m3_2.INTERNAL_ERROR);
                        span.p(e);
                    }

                    // Rethrowing keeps the failure visible to whoever runs this task, while the
                    // finally block still ends the span and hands the statement back.
                    throw e;
                } finally {
                    ((h0_2)sessionDao.requiredDeps).i();
                    if (span != null) {
                        span.o();
                    }

                    ((o0_2)sessionDao.deleteByIdStatement).c(statement);
                }

                return;
            case 1:
                SessionRepository repository = (SessionRepository)this.payload;
                repository.getClass();
                BabyMonitorLib.log(3, "Repository", "Remove older events than " + pl.beltavia.babymonitor.Utils.formatTimestamp(this.threshold));
                EventStore eventDao = repository.events;
                eventDao.getClass();
                parentSpan = a2_2.c();
                if (parentSpan != null) {
                    span = parentSpan.k("db", "pl.beltavia.babymonitor.db.EventDao");
                }

                ((h0_2)eventDao.database).b();
                statement = ((o0_2)eventDao.deleteOlderQuery).a();
                // Per the log line above, rows older than this cutoff are removed.
                statement.r(1, this.threshold);
                ((h0_2)eventDao.database).c();

                try {
                    statement.u();
                    ((h0_2)eventDao.database).k();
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
                    ((h0_2)eventDao.database).i();
                    if (span != null) {
                        span.o();
                    }

                    ((o0_2)eventDao.deleteOlderQuery).c(statement);
                }

                return;
            case 2:
                SessionRepository sessionRepository = (SessionRepository)this.payload;
                sessionRepository.getClass();
                BabyMonitorLib.log(3, "Repository", "Remove empty older session than " + pl.beltavia.babymonitor.Utils.formatTimestamp(this.threshold));
                ComponentContainer sessions = sessionRepository.sessions;
                sessions.getClass();
                parentSpan = a2_2.c();
                if (parentSpan != null) {
                    span = parentSpan.k("db", "pl.beltavia.babymonitor.db.SessionDao");
                }

                ((h0_2)sessions.requiredDeps).b();
                // Only sessions that started before the cutoff and have no events are deleted. See
                // SessionDeleteStatement kind 3.
                statement = ((o0_2)sessions.deleteEmptyOlderStatement).a();
                statement.r(1, this.threshold);
                ((h0_2)sessions.requiredDeps).c();

                try {
                    statement.u();
                    ((h0_2)sessions.requiredDeps).k();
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
                    ((h0_2)sessions.requiredDeps).i();
                    if (span != null) {
                        span.o();
                    }

                    ((o0_2)sessions.deleteEmptyOlderStatement).c(statement);
                }

                return;
        }
    }
}
