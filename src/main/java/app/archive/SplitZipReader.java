/*
 * Opens a zip archive for random-access reading. A file whose name ends in ".zip.001" is treated
 * as the first volume of a numbered split set, and any other file as a single archive. The
 * constructor only records the path and password and prepares a header writer, a progress monitor
 * and an empty stream list. openReadable() does the file work, and close() closes whatever streams
 * have been placed in the list, then empties it.
 */
package app.archive;

import net.lingala.zip4j.model.ZipModel;

import net.lingala.zip4j.headers.HeaderWriter;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class SplitZipReader implements Closeable {
   public final HeaderWriter headerWriter;
   public final int bufferSize;
   public final char[] password;
   /**
    * Streams closed by close(); each element is cast to InputStream there, so only streams may be
    * added.
    */
   public final ArrayList streams;
   public final boolean open;
   public final File file;
   public final net.lingala.zip4j.progress.ProgressMonitor progressMonitor;
   public ZipModel zipModel;

   public SplitZipReader(String path, char[] password) {
      File file = new File(path);
      this.headerWriter = new HeaderWriter();
      this.bufferSize = 4096;
      this.streams = new ArrayList();
      this.open = true;
      this.file = file;
      this.password = password;
      this.progressMonitor = new net.lingala.zip4j.progress.ProgressMonitor();
   }

   public void close() throws IOException {
      ArrayList streams = this.streams;
      Iterator iterator = streams.iterator();

      while(iterator.hasNext()) {
         ((InputStream)iterator.next()).close();
      }

      streams.clear();
   }

   public RandomAccessFile openReadable() throws IOException {
      File file = this.file;
      File[] parts;
      if(file.getName().endsWith(".zip.001")) {
         // numbered split archive: read across all sibling parts with the same base name
         String name = file.getName();
         // For "backup.zip.001" the last dot comes before "001", so baseName is "backup.zip". The
         // no-dot branch cannot be reached here, because the name already ends in ".zip.001".
         int dotIndex = name.lastIndexOf(".");
         String baseName;
         if(dotIndex != -1) {
            baseName = name.substring(0, dotIndex);
         } else {
            baseName = name;
         }

         parts = file.getAbsoluteFile().getParentFile().listFiles(new SplitVolumeFilter(baseName));
         // listFiles returns null when the directory cannot be listed; an empty array is then
         // passed on instead.
         if(parts == null) {
            parts = new File[0];
         } else {
            // Files sort by path name, so "…001", "…002", "…010" come out in volume order as long
            // as every suffix has the same width.
            Arrays.sort(parts);
         }

         net.lingala.zip4j.io.inputstream.NumberedSplitRandomAccessFile splitFile = new net.lingala.zip4j.io.inputstream.NumberedSplitRandomAccessFile(file, "r", parts);
         // Reading starts at the last volume, where a zip archive keeps its central directory.
         splitFile.openLastSplitFileForReading();
         return splitFile;
      } else {
         return new RandomAccessFile(this.file, "r");
      }
   }

   public String toString() {
      return this.file.toString();
   }
}
