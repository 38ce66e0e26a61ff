/*
 * Handles the grant map from a multiple-permission request in ParentsActivity. When any permission
 * is denied, kind 0 shows a plain message about microphone permissions, and any other kind shows a
 * confirm dialog offering the settings or not asking again. When every permission is granted,
 * nothing is shown.
 */
package pl.beltavia.babymonitor;

import java.util.Map;
import java.util.Set;

import pl.beltavia.petmonitor.R;

public final class PermissionResultCallback implements androidx.activity.result.ActivityResultCallback {
    public final int kind;
    public final ParentsActivity activity;

    public PermissionResultCallback(ParentsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        // Stays 1 until some entry's value is false, so an empty map counts as all granted.
        int allGranted = 1;
        Map grants;

         grants = (Map) result;
        switch (kind) {
            case 0:
                // Scanning goes on after a denial, but only the flag matters; e.g. {CAMERA: true,
                // RECORD_AUDIO: false} leaves allGranted at 0.
                for (Map.Entry entry : (Set<Map.Entry>) grants.entrySet()) {
                    if (!((Boolean) entry.getValue()).booleanValue()) {
                        allGranted = 0;
                    } else {
                        continue;
                    }
                }
                if (allGranted == 0) {
                    ConfirmDialogHelper.showMessageDialog(activity, activity.getString(R.string.no_microphone_permissions), null, R.string.ok);
                    break;
                }
            break;
            default:
                for (Map.Entry entry : (Set<Map.Entry>) grants.entrySet()) {
                    if (!((Boolean) entry.getValue()).booleanValue()) {
                        allGranted = 0;
                    } else {
                        continue;
                    }
                }
                if (allGranted == 0) {
                    // ParentsDialogListener of kind 3 receives the button chosen, either settings
                    // or do-not-ask-again.
                    ConfirmDialogHelper.showConfirmDialog(activity, activity.getString(R.string.no_parents_mode_permissions), new ParentsDialogListener(activity, 3), R.string.settings, R.string.do_not_ask_again);
                    break;
                }
            break;
        }
    }
}
