package com.google.android.material.timepicker;

import android.os.Parcel;

/**
 * Stand-in for material's time picker model (TimeModel), which the served material 1.2.1 lacks:
 * hour, minute, selection and format, read from a parcel in that order.
 */
public class TimeModel {
    public final int hour;
    public final int minute;
    public final int selection;
    public final int format;

    public TimeModel(Parcel in) {
        this.hour = in.readInt();
        this.minute = in.readInt();
        this.selection = in.readInt();
        this.format = in.readInt();
    }
}
