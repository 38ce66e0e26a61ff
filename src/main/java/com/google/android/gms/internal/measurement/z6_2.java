package com.google.android.gms.internal.measurement;

/** Flags of one group; v is a time limit in milliseconds. */
public final class z6_2 {
    public static final t4.i2_2 v = () -> 0L;
}
