package io.sentry.instrumentation.file;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Library calls (Kotlin intrinsics, SafeParcelWriter, install-referrer logging) under an R8 name. */
public final class d_2 {

    private d_2() {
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
