/*
 * Tests FormBody, built from parallel lists of names and values: its form content type, the
 * name=value pairs it writes joined by &, and a content length equal to the bytes written, which
 * is 0 for empty lists.
 */
package app.media;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class FormBodyTest {
    @Test
    public void writesNameValuePairsAndCountsTheirBytes() {
        FormBody body = new FormBody(new ArrayList(Arrays.asList("a", "name")), new ArrayList(Arrays.asList("1", "Zo%C3%AB")));
        assertEquals("application/x-www-form-urlencoded", body.contentType().toString());
        BufferedSink sink = new BufferedSink();
        body.writeTo(sink);
        // Zo%C3%AB is written exactly as given, so values must arrive already encoded.
        assertEquals("a=1&name=Zo%C3%AB", sink.buffer.toString());
        assertEquals(sink.buffer.size, body.contentLength());
        assertEquals(0L, new FormBody(new ArrayList(), new ArrayList()).contentLength());
    }
}
