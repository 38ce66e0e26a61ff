/*
 * Checks that SplitZipReader opens either a plain archive or a numbered split set (.001, .002) as
 * one RandomAccessFile whose offsets run across the whole archive, and that close shuts every
 * stream it tracks. A real one-entry archive is written with ZipOutputStream into a JUnit
 * TemporaryFolder and then cut in two to make the volumes, so every expected byte comes straight
 * from the unsplit copy.
 */
package app.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SplitZipReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final byte[] LOCAL_HEADER = {'P', 'K', 3, 4};
    private static final byte[] END_HEADER = {'P', 'K', 5, 6};

    /**
     * Writes a.zip into the temporary folder and returns its bytes; the file stays on disk, and
     * the single-archive case below opens it by name.
     */
    private byte[] zipBytes() throws Exception {
        File zip = folder.newFile("a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("event.txt"));
            out.write("cry at 03:12".getBytes("UTF-8"));
        }
        return Files.readAllBytes(zip.toPath());
    }

    /**
     * Reads length bytes at an absolute position; readFully throws EOFException when fewer bytes
     * remain, so a short read fails the test rather than comparing zeros.
     */
    private static byte[] read(RandomAccessFile file, long position, int length) throws Exception {
        byte[] bytes = new byte[length];
        file.seek(position);
        file.readFully(bytes);
        return bytes;
    }

    @Test
    public void opensSingleAndNumberedSplitArchives() throws Exception {
        byte[] zip = zipBytes();
        try (RandomAccessFile single = new SplitZipReader(folder.getRoot() + "/a.zip", null).openReadable()) {
            assertArrayEquals(LOCAL_HEADER, read(single, 0, 4));
        }
        // Cutting at the middle puts each half in its own volume; with a 150-byte archive, half is
        // 75 and the second volume holds bytes 75 to 149.
        int half = zip.length / 2;
        Files.write(new File(folder.getRoot(), "b.zip.001").toPath(), Arrays.copyOfRange(zip, 0, half));
        Files.write(new File(folder.getRoot(), "b.zip.002").toPath(), Arrays.copyOfRange(zip, half, zip.length));
        try (RandomAccessFile split = new SplitZipReader(folder.getRoot() + "/b.zip.001", null).openReadable()) {
            // The last volume is open, where the archive's end record is read first.
            assertEquals(zip.length - half, split.length());
            // The end record starts 22 bytes before the end because ZipOutputStream writes no
            // archive comment, and the offset counts over the whole archive, not just the open
            // volume.
            assertArrayEquals(END_HEADER, read(split, zip.length - 22, 4));
            assertArrayEquals(LOCAL_HEADER, read(split, 0, 4));
            // The four bytes from half - 2 straddle the cut, two from each volume, so this read
            // must carry on into the next file.
            assertArrayEquals(Arrays.copyOfRange(zip, half - 2, half + 2), read(split, half - 2, 4));
        }
        // a bare file name, in the working directory
        File first = new File("split-reader-test.zip.001");
        File second = new File("split-reader-test.zip.002");
        try {
            Files.write(first.toPath(), Arrays.copyOfRange(zip, 0, half));
            Files.write(second.toPath(), Arrays.copyOfRange(zip, half, zip.length));
            // A name with no directory part resolves against the working directory, which is where
            // these two volumes are written.
            try (RandomAccessFile split = new SplitZipReader(first.getName(), null).openReadable()) {
                assertArrayEquals(LOCAL_HEADER, read(split, 0, 4));
            }
        } finally {
            // Deleting in finally keeps the working directory clear even when an assertion above
            // fails.
            first.delete();
            second.delete();
        }
    }

    @Test
    public void closeClosesEveryOpenStream() throws Exception {
        // The reader is never opened here; close only has to walk the streams list, which the test
        // fills directly.
        SplitZipReader reader = new SplitZipReader("a.zip", null);
        boolean[] closed = new boolean[2];
        for (int i = 0; i < 2; i++) {
            // The loop variable is copied because the anonymous class can only capture an
            // effectively final local.
            int index = i;
            reader.streams.add(new ByteArrayInputStream(new byte[0]) {
                @Override
                public void close() {
                    closed[index] = true;
                }
            });
        }
        reader.close();
        assertTrue(closed[0] && closed[1]);
        assertTrue(reader.streams.isEmpty());
    }
}
