/*
 * Dialog button listener that renames a voice command with the text in
 * ConfirmDialogHelper.commandNameEditText, a static field shared between dialogs.
 */
package pl.beltavia.babymonitor;

import android.content.DialogInterface;

public final class TextInputDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final VoiceCommandDialogListener listener;
    public final int buttonId;

    public TextInputDialogListener(VoiceCommandDialogListener listener, int buttonId, int mode) {
        this.mode = mode;
        this.listener = listener;
        this.buttonId = buttonId;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Both modes rename through the listener with buttonId when the listener is non-null. Only
        // mode 0 then sets the shared field to null, so any later read of it throws
        // NullPointerException until it is set again.
        switch (this.mode) {
            case 0:
                if (this.listener != null) {
                    this.listener.renameCommand(this.buttonId, ConfirmDialogHelper.commandNameEditText.getText().toString());
                }
                ConfirmDialogHelper.commandNameEditText = null;
                return;
            default:
                if (this.listener != null) {
                    this.listener.renameCommand(this.buttonId, ConfirmDialogHelper.commandNameEditText.getText().toString());
                    return;
                }
                return;
        }
    }
}
