package app.db;

import z0.h0_2;
import z0.o0_2;

public final class SessionDeleteStatement extends o0_2 {
    public final int kind;

    public SessionDeleteStatement(h0_2 database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public String b() {
        String query = null;
        switch (this.kind) {
            case 0:
                query = "DELETE FROM sessions";
                break;
            case 1:
                query = "DELETE FROM sessions WHERE session_id = ?";
                break;
            case 2:
                query = "DELETE FROM sessions WHERE start < ?";
                break;
            default:
                // Old sessions that still have events are kept. With cutoff 1000, an empty session
                // starting at 900 is deleted and one starting at 1000 is kept.
                query = "DELETE FROM sessions WHERE start < ? AND NOT EXISTS (SELECT 1 FROM events WHERE sessions.session_id = events.session_id);";
        }

        return query;
    }
}
