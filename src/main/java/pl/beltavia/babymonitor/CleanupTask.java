/*
 * Deletes files in the event archive's directory. Mode 0 removes only plain files whose names end
 * in ".tmp". Any other mode removes every plain file and then queues two table-clearing tasks on
 * the database executor.
 */
package pl.beltavia.babymonitor;

import java.io.File;
import java.util.concurrent.Executor;

import app.db.ClearTablesTask;
import app.db.SessionRepository;
import pl.beltavia.babymonitor.db.AppDatabase;

public final class CleanupTask implements Runnable {

  public final int mode;

  public final EventArchive archive;

  @Override
  public final void run() {
    switch (mode) {
      case 0: {
        // Removes leftover temporary files only
        File[] files = new File(archive.archiveDir).listFiles(new TmpFileFilter());
        // listFiles returns null when the directory is missing or cannot be read, and then nothing
        // is deleted.
        if (files != null) {
          int length = files.length;

          for (int index = 0; index < length; ++index) {
            File file = files[index];
            // Subdirectories are skipped, so only top-level files in the archive directory are
            // removed.
            if (!file.isDirectory()) {
              file.delete();
            }
          }
        }
        break;
      }
      default: {
        File[] files = new File(archive.archiveDir).listFiles();
        if (files != null) {
          int length = files.length;

          for (int index = 0; index < length; ++index) {
            File file = files[index];
            if (!file.isDirectory()) {
              file.delete();
            }
          }

          SessionRepository repository = archive.repository;
          Executor executor = AppDatabase.databaseExecutor;
          // Both tasks are handed to the shared database executor instead of running here. They
          // are queued only after the file loop has finished.
          executor.execute(new ClearTablesTask(repository, 0));
          executor.execute(new ClearTablesTask(repository, 1));
        }
      }
    }
  }

  public CleanupTask(EventArchive archive, int mode) {
    this.mode = mode;
    this.archive = archive;
  }
}
