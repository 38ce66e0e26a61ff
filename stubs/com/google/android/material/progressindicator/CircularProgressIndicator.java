/*
 * Stand-in for Material's CircularProgressIndicator (material 1.3+): that version's resources need
 * ConstraintLayout 2 attributes, which the build's aapt cannot link, so the build keeps material
 * 1.2.1. A determinate ProgressBar with the members the app calls (setMax, setProgress).
 */
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressIndicator extends ProgressBar {
    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
