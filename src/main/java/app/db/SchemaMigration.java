package app.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * A Room migration between two schema versions; the version pair depends on mode.
 */
public final class SchemaMigration extends Migration {
   public final int mode;

   /**
    * Passes (6, 7) even though mode is 0; new SchemaMigration(0) passes (3, 4).
    */
   public SchemaMigration() {
      super(6, 7);
      this.mode = 0;
   }

   public SchemaMigration(int mode) {
      // mode 2 passes (4, 5), mode 3 passes (5, 6), any other mode (3, 4)
      super(mode == 2 ? 4 : (mode == 3 ? 5 : 3), mode == 2 ? 5 : (mode == 3 ? 6 : 4));
      this.mode = mode;
   }

   /**
    * No schema steps are known for these version pairs. None of them is registered with the
    * database builder, which falls back to destructive migration instead.
    */
   @Override
   public void migrate(SupportSQLiteDatabase database) {
   }
}
