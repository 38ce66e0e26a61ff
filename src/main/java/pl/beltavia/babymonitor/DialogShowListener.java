/*
 * Acts when a dialog appears: kind 0 copies the target string into the message view of
 * ConfirmDialogHelper.waitingDialog, and any other kind treats target as a RecordingDialogFragment
 * and captures its save button.
 */
package pl.beltavia.babymonitor;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import pl.beltavia.petmonitor.R;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Object target;

    public DialogShowListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                // Reads the static waiting dialog rather than the one shown, and does nothing when
                // it is null.
                AlertDialog waitingDialog = ConfirmDialogHelper.waitingDialog;
                if (waitingDialog != null) {
                    ((TextView) waitingDialog.findViewById(R.id.message)).setText((String) target);
                    return;
                }
                return;
            default:
                RecordingDialogFragment recordingDialogFragment = (RecordingDialogFragment) target;
                // Buttons exist only once the dialog shows, so the save button is fetched here and
                // disabled until stopRecording enables it.
                recordingDialogFragment.saveButton = ((AlertDialog) recordingDialogFragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
                recordingDialogFragment.saveButton.setEnabled(false);
                return;
        }
    }
}
