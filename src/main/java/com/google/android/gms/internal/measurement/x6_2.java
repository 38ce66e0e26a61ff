package com.google.android.gms.internal.measurement;

/** Supplies the flag group z6_2. */
public final class x6_2 {
    public static final t4.i2_2 t = z6_2::new;

    private x6_2() {
    }
}
