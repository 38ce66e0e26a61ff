/*
 * Serves ParentsActivity in two roles. As a ValueListener it reacts to the button chosen in a
 * dialog, with the mode picking which dialog. As a LiveData Observer it passes each new voice
 * command list to setupVoiceCommands.
 */
package pl.beltavia.babymonitor;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.lifecycle.Observer;

import java.util.List;

import pl.beltavia.petmonitor.R;

public final class ParentsDialogListener implements Observer, ValueListener {
    public final int mode;
    public final ParentsActivity activity;

    public ParentsDialogListener(final ParentsActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onValue(final int value) {
        switch (this.mode) {
            case 1: {
                // Mode 1 leaves the screen only on OK: it calls the activity's super back handler,
                // then stops parents mode. Mode 2 stops parents mode whatever was chosen.
                if (value == R.string.ok) {
                    ParentsActivity.callSuperBackPressed(this.activity);
                    ParentsActivity.stopParentsMode(this.activity);
                }
                break;
            }
            case 2: {
                ParentsActivity.stopParentsMode(this.activity);
                break;
            }
            default: {
                // Other modes handle the notification prompt. Settings opens this app's
                // notification settings screen. Do-not-ask-again stores a preference flag through
                // apply, which writes to disk asynchronously.
                if (value == R.string.settings) {
                    Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("android.provider.extra.APP_PACKAGE", this.activity.getPackageName());
                    this.activity.startActivity(intent);
                }

                if (value == R.string.do_not_ask_again) {
                    SharedPreferences.Editor editor = Utils.getPreferences().edit();

                    editor.putBoolean("do_not_ask_for_notification", true);
                    editor.apply();
                }
                break;
            }
        }
    }

    @Override
    public final void onChanged(Object value) {
        List<VoiceCommand> commands = (List) value;

        this.activity.setupVoiceCommands(commands);
    }
}
