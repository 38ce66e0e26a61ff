package pl.beltavia.babymonitor;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import pl.beltavia.petmonitor.R;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int variant;
    public final Object listener;

    public DialogShowListener(int i, Object obj) {
        this.variant = i;
        this.listener = obj;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int i = this.variant;
        Object obj = this.listener;
        switch (i) {
            case 0:
                AlertDialog waitingDialog = ConfirmDialogHelper.waitingDialog;
                if (waitingDialog != null) {
                    ((TextView) waitingDialog.findViewById(R.id.message)).setText((String) obj);
                    return;
                }
                return;
            default:
                RecordingDialogFragment recordingDialogFragment = (RecordingDialogFragment) obj;
                recordingDialogFragment.saveButton = ((AlertDialog) recordingDialogFragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
                recordingDialogFragment.saveButton.setEnabled(false);
                return;
        }
    }
}
