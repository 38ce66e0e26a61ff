/*
 * Dialog button listener that, when clicked, passes an integer fixed at construction to a
 * ValueListener.
 */
package pl.beltavia.babymonitor;

import android.content.DialogInterface;

public final class DialogCallbackListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ValueListener listener;
    public final int value;

    public DialogCallbackListener(ValueListener valueListener, int value, int mode) {
        this.mode = mode;
        this.listener = valueListener;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Both modes behave the same: the stored value is delivered, not the index of the clicked
        // button, and nothing happens when the listener is null.
        switch (this.mode) {
            case 0:
                if (this.listener != null) {
                    this.listener.onValue(this.value);
                    return;
                }
                return;
            default:
                if (this.listener != null) {
                    this.listener.onValue(this.value);
                    return;
                }
                return;
        }
    }
}
