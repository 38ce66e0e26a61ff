/*
 * Tests EventStore as the builder of PersistedInstallationEntry: copying an entry back into a
 * builder, value equality and hashing over its fields, the toString form, and the error that names
 * required properties left unset.
 */
package app.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.db.EventStore;

import org.junit.Test;

public class InstallationEntryTest {
    @Test
    public void entryBuiltThroughEventStoreComparesAllFields() {
        EventStore builder = new EventStore();
        // The database field shows up in toString as firebaseInstallationId, as the assertion
        // below checks.
        builder.database = "fid-1";
        builder.setRegistrationStatus(RegistrationStatus.ATTEMPT_MIGRATION);
        builder.deleteAdapter = "auth";
        builder.deleteAllQuery = 3600L;
        builder.insertIfAbsentQuery = 1700000000L;
        PersistedInstallationEntry entry = builder.build();

        // Rebuilding from the entry must reproduce every field, so both equals and hashCode match.
        PersistedInstallationEntry copy = new EventStore(entry).build();
        assertEquals(entry, copy);
        assertEquals(entry.hashCode(), copy.hashCode());
        assertTrue(entry.toString().contains("firebaseInstallationId=fid-1"));

        EventStore changed = new EventStore(entry);
        changed.updateImageQuery = "error";
        assertNotEquals(entry, changed.build());
        changed = new EventStore(entry);
        // A one-unit change to a single long is enough to break equality and, for these values, to
        // change the hash.
        changed.insertIfAbsentQuery = 1700000001L;
        PersistedInstallationEntry later = changed.build();
        assertNotEquals(entry, later);
        assertNotEquals(entry.hashCode(), later.hashCode());
    }

    @Test
    public void buildNamesMissingRequiredFields() {
        // Only the status is set; database stays unset but is not named in the message, which
        // lists just the two missing numeric properties, in that order.
        EventStore builder = new EventStore();
        builder.setRegistrationStatus(RegistrationStatus.ATTEMPT_MIGRATION);
        try {
            builder.build();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Missing required properties: expiresInSecs tokenCreationEpochInSecs", e.getMessage());
        }
    }
}
