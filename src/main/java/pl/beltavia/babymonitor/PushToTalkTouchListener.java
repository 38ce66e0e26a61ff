/*
 * Turns press and release on the talk button into push-to-talk on ParentsActivity: a press asks
 * for microphone permission or starts talking and stamps talkStartTime, and a release stops
 * talking. Both paths refresh the mic button and, when no screensaver shows and a device is
 * present, call scheduleConnectionCheck.
 */
package pl.beltavia.babymonitor;

import android.view.MotionEvent;
import android.view.View;

import pl.beltavia.petmonitor.R;

public final class PushToTalkTouchListener implements View.OnTouchListener {
    public final ParentsActivity owner;

    public PushToTalkTouchListener(ParentsActivity parentsActivity) {
        this.owner = parentsActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Only ACTION_DOWN and ACTION_UP act; moves and ACTION_CANCEL change nothing.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                // Without permission a release does nothing, matching a press that only asked for
                // it.
                if (AudioPipe.hasRecordPermission()) {
                    // A very short press only shows a hint on how to use push-to-talk.
                    if (Utils.now() - owner.talkStartTime < 200L) {
                        Utils.showToast(owner, owner.getString(R.string.push_to_talk_toast));
                    }
                    // The hint does not skip this step, so even a short tap still turns talking
                    // off.
                    owner.parentsMode.setTalking(false);
                    owner.updateMicButton();
                    if (!owner.screensaverVisible && owner.hasDevice) {
                        owner.scheduleConnectionCheck();
                    }
                }
            }
        } else {
            if (!AudioPipe.hasRecordPermission()) {
                String[] permissions = {"android.permission.RECORD_AUDIO"};
                owner.micPermissionLauncher.launch(permissions);
            } else {
                // Stops any alarm sound before talking starts, and records the press time that the
                // release compares against 200.
                owner.parentsMode.stopAlarmSound();
                owner.talkStartTime = Utils.now();
                owner.parentsMode.setTalking(true);
                owner.updateMicButton();
                if (!owner.screensaverVisible && owner.hasDevice) {
                    owner.scheduleConnectionCheck();
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
