package com.google.android.gms.internal.measurement;

/** Holds the format read ahead of a sample. */
public class m3_2 {
}
