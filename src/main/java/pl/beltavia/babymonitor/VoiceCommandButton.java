/*
 * Binds a play button and its label on the parents' screen to one voice command. Clicking either
 * one sends a VOICE_COMMAND_PLAY (type 17) message carrying the command id. Both views start
 * hidden; a null command leaves commandId 0, attaches no click listener and keeps the pair from
 * being shown.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import pl.beltavia.petmonitor.R;

public final class VoiceCommandButton implements View.OnClickListener {
    public final ParentsActivity parentsActivity;
    public final ImageButton playButton;
    public final TextView label;
    /**
     * 0 marks a button pair with no command behind it.
     */
    public final long commandId;
    public String commandName;

    public VoiceCommandButton(ParentsActivity parentsActivity, VoiceCommand command, int playButtonId, int labelId) {
        this.parentsActivity = parentsActivity;
        this.playButton = (ImageButton) this.parentsActivity.findViewById(playButtonId);
        this.label = (TextView) this.parentsActivity.findViewById(labelId);
        // Hidden without animation until the caller decides to show the pair.
        updateVisibility(false, false);

        if (command != null) {
            this.commandId = command.id;
            this.commandName = command.name;
            this.label.setText(this.commandName);
            this.playButton.setOnClickListener(this);
            this.label.setOnClickListener(this);
        } else {
            this.commandId = 0;
        }
    }

    public final void updateVisibility(boolean visible, boolean animate) {
        // Showing is refused when there is no command, but hiding always proceeds.
        if (visible && this.commandId == 0) {
            return;
        }

        View labelView = this.label;
        View buttonView = this.playButton;
        if (animate) {
            Context context = this.parentsActivity;
            Animation labelAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), visible ? R.anim.fade_in : R.anim.fade_out);
            Animation buttonAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), visible ? R.anim.fade_in : R.anim.fade_out);
            labelView.startAnimation(labelAnimation);
            buttonView.startAnimation(buttonAnimation);
        }
        // Visibility is set right after the animations start; GONE also removes the views from
        // layout.
        buttonView.setVisibility(visible ? View.VISIBLE : View.GONE);
        labelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onClick(View v) {
        this.parentsActivity.scheduleConnectionCheck();
        Utils.showToast(this.parentsActivity, this.commandName);
        JSONObject message = new JSONObject();
        try {
            message.put("type", 17);
            message.put("type_name", "VOICE_COMMAND_PLAY");
            message.put("timestamp", Utils.now());
            // BabyModeManager's type 17 handler reads this key with a default of 0.
            message.put("command_id", this.commandId);
            BabyMonitorLib.sendRemoteMessage(message.toString(), "VOICE_COMMAND_PLAY", -1);
        } catch (JSONException e) {
            ErrorLog.logMessage(e, ErrorLog.startMessage(e, "JSON error: "), Log.ERROR, "ParentsActivity");
        }
    }
}
