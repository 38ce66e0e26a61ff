package io.sentry.instrumentation.file;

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

import pl.beltavia.babymonitor.BabyMonitorApp;

/**
 * The app's own static helpers that were merged under this name, plus a few library calls
 * (Kotlin intrinsics, SafeParcelWriter, install-referrer logging) that were merged here too.
 */
public final class d_2 {

    /** Date formats the server sends (UTC). */
    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss"};

    private d_2() {
    }

    /** Current time in epoch ms. */
    public static long U() {
        return System.currentTimeMillis();
    }

    /** The app's default shared preferences. */
    public static SharedPreferences I() {
        return PreferenceManager.getDefaultSharedPreferences(BabyMonitorApp.getAppContext());
    }

    /** Shows a toast. */
    public static void e0(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Formats a timestamp for logs. */
    public static String z(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timestamp));
    }

    /** Parses a server date; null on null or unparsable input. */
    public static Date W(String text) {
        if (text == null) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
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
    public static Date h0(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Zips the given files into zipPath. */
    public static void v0(String[] files, String zipPath) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (String path : files) {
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

    /** InstallReferrerCommons.logVerbose. */
    public static void R(String message) {
        Log.v("InstallReferrerClient", message);
    }

    // Kotlin intrinsics

    public static void j(Object value, String name) {
        Objects.requireNonNull(value, name);
    }

    public static void i(Object value, String expression) {
        Objects.requireNonNull(value, expression);
    }

    public static void g(Object value) {
        Objects.requireNonNull(value);
    }

    public static <T> List<T> P(T element) {
        return Collections.singletonList(element);
    }

    public static String j0(Object value, String prefix) {
        return prefix + value;
    }

    /** gms Objects.equal. */
    public static boolean v(Object a, Object b) {
        return Objects.equals(a, b);
    }

    // SafeParcelWriter

    public static int x0(Parcel parcel, int header) {
        return SafeParcelWriter.beginObjectHeader(parcel);
    }

    public static void F0(Parcel parcel, int start) {
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public static void p0(Parcel parcel, int id, int value) {
        SafeParcelWriter.writeInt(parcel, id, value);
    }

    public static void q0(Parcel parcel, int id, long value) {
        SafeParcelWriter.writeLong(parcel, id, value);
    }

    public static void m0(Parcel parcel, int id, boolean value) {
        SafeParcelWriter.writeBoolean(parcel, id, value);
    }

    public static void s0(Parcel parcel, int id, String value) {
        SafeParcelWriter.writeString(parcel, id, value, false);
    }

    public static void o0(Parcel parcel, int id, IBinder value) {
        SafeParcelWriter.writeIBinder(parcel, id, value, false);
    }

    public static void n0(Parcel parcel, int id, Bundle value) {
        SafeParcelWriter.writeBundle(parcel, id, value, false);
    }

    public static void r0(Parcel parcel, int id, Parcelable value, int flags) {
        SafeParcelWriter.writeParcelable(parcel, id, value, flags, false);
    }

    public static <T extends Parcelable> void t0(Parcel parcel, int id, T[] value, int flags) {
        SafeParcelWriter.writeTypedArray(parcel, id, value, flags, false);
    }

    public static <T extends Parcelable> void u0(Parcel parcel, int id, List<T> value) {
        SafeParcelWriter.writeTypedList(parcel, id, value, false);
    }
}
