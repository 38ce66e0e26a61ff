/*
 * Adapts an Android dialog click to a ValueListener by passing on the index of the clicked item or
 * button.
 */
package pl.beltavia.babymonitor;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ValueListener callback;

    public DialogClickListener(ValueListener callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Both branches hand the index to the callback, so the mode does not change the outcome,
        // and a null callback turns the click into a no-op.
        switch (mode) {
            case 0:
                if (callback != null) {
                    callback.onValue(which);
                }
                return;
            default:
                if (callback != null) {
                    callback.onValue(which);
                }
                return;
        }
    }
}
