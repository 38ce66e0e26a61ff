/*
 * Static helpers for wall-clock time, default preferences, short toasts, timestamp formatting,
 * server date parsing, local day start and packing files into a zip. None keeps state between
 * calls, and each date formatter is made fresh per call.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Time, preferences, toast, date and zip helpers. */
public final class Utils {

    /** Date formats the server sends (UTC). */
    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss"};

    private Utils() {
    }

    /** Current time in epoch ms. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** The app's default shared preferences. */
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(BabyMonitorApp.getAppContext());
    }

    /** Shows a toast. */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Formats a timestamp for logs. */
    public static String formatTimestamp(long timestamp) {
        // Uses the device's default time zone. A new formatter per call avoids sharing a
        // SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timestamp));
    }

    /** Parses a server date; null on null or unparsable input. */
    public static Date parseServerDate(String text) {
        if (text == null) {
            return null;
        }
        // Patterns are tried in order and the first success wins. parse(String) accepts a matching
        // prefix and ignores the rest, so the forms with milliseconds and offset come first;
        // otherwise a shorter pattern could read the same text and drop those parts.
        for (String format : DATE_FORMATS) {
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            // Patterns without X read the text as UTC.
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return parser.parse(text);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    /** Local start (midnight) of the given day. */
    public static Date startOfDay(Date date) {
        // Calendar.getInstance uses the default zone, so this is device-local midnight, not UTC.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Zips the given files into zipPath. */
    public static void zipFiles(String[] files, String zipPath) throws IOException {
        // FileOutputStream replaces any existing file. Try-with-resources closes the stream and
        // finishes the archive, also when a read fails.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (String path : files) {
                // Entries keep only the base file name, so two paths with the same name make
                // putNextEntry throw ZipException.
                zip.putNextEntry(new ZipEntry(new java.io.File(path).getName()));
                try (InputStream in = new FileInputStream(path)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, n);
                    }
                }
                zip.closeEntry();
            }
        }
    }
}
