/*
 * Accepts only names ending in lower-case ".tmp", so "a.TMP" is rejected.
 */
package pl.beltavia.babymonitor;

import java.io.File;
import java.io.FileFilter;

public final class TmpFileFilter implements FileFilter {
  @Override
  public final boolean accept(File file) {
    return file.getName().endsWith(".tmp");
  }
}
