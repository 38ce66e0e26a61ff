/*
 * Tests OrderingComparator, whose constructor number selects the ordering: 0 for byte arrays, 1
 * for files, 7 and 8 for integers. Each case sorts a small list and checks the order that comes
 * back.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OrderingComparatorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ordersBytesByLengthThenSignedContent() {
        // Length decides first, so the three-byte array sorts last; among the one-byte arrays,
        // 0x80 is -128 as a signed byte and comes before 0x7F, which is 127.
        byte[][] values = {{1, 2, 3}, {(byte) 0x7F}, {(byte) 0x80}};
        Arrays.sort(values, new OrderingComparator(0));
        assertArrayEquals(new byte[][]{{(byte) 0x80}, {(byte) 0x7F}, {1, 2, 3}}, values);
    }

    @Test
    public void ordersFilesOldestFirst() throws Exception {
        File newer = folder.newFile("newer");
        File older = folder.newFile("older");
        // Times are in milliseconds; File.lastModified reports 0 for the missing file, so it sorts
        // before both real files.
        newer.setLastModified(2_000_000L);
        older.setLastModified(1_000_000L);
        List<File> files = new ArrayList<>(Arrays.asList(newer, older, new File(folder.getRoot(), "missing")));
        files.sort(new OrderingComparator(1));
        assertEquals(Arrays.asList("missing", "older", "newer"), Arrays.asList(files.get(0).getName(), files.get(1).getName(), files.get(2).getName()));
    }

    @Test
    public void putsMinusOneFirstAndKeepsOrderForNoOrder() {
        List<Integer> values = new ArrayList<>(Arrays.asList(5, -1, 2));
        // Mode 7 turns 5, -1, 2 into -1, 2, 5.
        values.sort(new OrderingComparator(7));
        assertEquals(Arrays.asList(-1, 2, 5), values);
        values = new ArrayList<>(Arrays.asList(5, -1, 2));
        // With mode 8 the input order 5, -1, 2 comes back unchanged; since List.sort is stable,
        // that is the result when every pair compares equal.
        values.sort(new OrderingComparator(8));
        assertEquals(Arrays.asList(5, -1, 2), values);
    }
}
