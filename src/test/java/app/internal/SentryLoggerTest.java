/*
 * Tests SentryLogger: it can be built from Firebase NotificationParams, and its log method prints
 * the level and a formatted message to standard output.
 */
package app.internal;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.messaging.NotificationParams;

import io.sentry.SentryLevel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SentryLoggerTest {
    @Test
    public void isBuiltFromNotificationParams() {
        Bundle extras = new Bundle();
        extras.putString("gcm.n.title", "Baby is crying");
        extras.putString("gcm.n.title_loc_args", "[\"Ola\", 2]");
        extras.putString("gcm.n.body_loc_args", "[\"x\"]");
        extras.putString("gcm.n.sound2", "alarm");
        extras.putString("gcm.n.notification_priority", "2");
        extras.putString("gcm.n.light_settings", "[\"#ff0000\", 100, 200]");
        extras.putString("gcm.n.vibrate_timings", "[100, 200]");
        // There are no assertions here; the test passes when neither constructor throws, whether
        // the bundle holds titles, argument arrays and light and vibration settings or is empty.
        new SentryLogger(new NotificationParams(extras));
        new SentryLogger(new NotificationParams(new Bundle()));
    }

    @Test
    public void logsLevelAndFormattedMessageToStandardOutput() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output goes to a buffer with autoflush on and is restored in finally, even if
        // log throws, so later tests print normally.
        System.setOut(new PrintStream(printed, true));
        try {
            SentryLogger.getInstance().log(SentryLevel.INFO, "Max depth %d", 5);
        } finally {
            System.setOut(out);
        }
        // The %d placeholder is filled with 5, and trim drops any trailing line break.
        assertEquals("INFO: Max depth 5", printed.toString().trim());
    }
}
