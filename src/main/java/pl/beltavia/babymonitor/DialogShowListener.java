package pl.beltavia.babymonitor;

import android.content.DialogInterface;
import android.widget.TextView;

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
                e.o_2 waitingDialog = UiHelper.waitingDialog;
                if (waitingDialog != null) {
                    ((TextView) waitingDialog.j(R.id.message)).setText((String) obj);
                    return;
                }
                return;
            default:
                RecordingDialogFragment recordingDialogFragment = (RecordingDialogFragment) obj;
                recordingDialogFragment.saveButton = ((e.o_2) recordingDialogFragment.z0).w.k;
                recordingDialogFragment.saveButton.setEnabled(false);
                return;
        }
    }
}
