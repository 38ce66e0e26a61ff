/*
 * Dialog for recording, replaying and saving a voice command. onCreateDialog inflates the layout
 * into dialogView before onCreateView returns that same view, then onViewCreated finds the buttons
 * and attaches RecordingClickListener to record and play, and DialogShowListener captures the save
 * button once the dialog shows. The flags recordingCommand and playingCommand are shared with
 * those listeners, and onDismiss clears the progress handler, playback and recording so none keeps
 * running after the dialog goes.
 */
package pl.beltavia.babymonitor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.util.concurrent.atomic.AtomicReference;

import pl.beltavia.petmonitor.R;

public class RecordingDialogFragment extends androidx.fragment.app.DialogFragment {
    public static final int DEFAULT_FLAG;
    public View dialogView;
    /**
     * Registered in the constructor because registerForActivityResult must be called before the
     * fragment is created; RecordingClickListener launches it when RECORD_AUDIO is missing.
     */
    public final androidx.activity.result.ActivityResultLauncher<String[]> permissionLauncher;
    public ImageButton playButton;
    public EditText commandNameInput;
    public ProgressBar progressBar;
    public Button saveButton;
    /**
     * Set by RecordingClickListener when recording starts; onDismiss removes its callbacks and
     * nulls it.
     */
    public Handler handler;
    public ImageButton recordButton;
    /**
     * True from a successful start until stopRecording; the record button and the cancel and
     * dismiss paths branch on it.
     */
    public boolean recordingCommand = false;
    /**
     * When recording began, from Utils.now.
     */
    public long recordStartTime;
    /**
     * True while playback started by the play button runs; updatePlaybackUi draws from it.
     */
    public boolean playingCommand = false;

    static {
        DEFAULT_FLAG = 0;
    }

    public RecordingDialogFragment() {
        // A refused RECORD_AUDIO is told to the user; once granted, the record button is tapped again.
        this.permissionLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions(), result -> {
            if (result.containsValue(false)) {
                Utils.showToast(getActivity(), getString(R.string.no_microphone_permissions));
            }
        });
    }

    /**
     * Static so it takes any fragment: during playback it shows the stop icon, greys and disables
     * record and spins an indeterminate bar, otherwise it restores record and hides the bar. The
     * play button's enabled state is left as it is.
     */
    public static void updatePlaybackUi(RecordingDialogFragment fragment) {
        if (fragment.playingCommand) {
            fragment.playButton.setImageResource(R.drawable.ic_action_stop);
            fragment.recordButton.setBackground(androidx.core.content.ContextCompat.getDrawable(fragment.getActivity(), R.drawable.background_play_button_disabled));
            fragment.recordButton.setEnabled(false);
            fragment.progressBar.setIndeterminate(true);
            fragment.progressBar.setVisibility(View.VISIBLE);
            return;
        }
        fragment.playButton.setImageResource(R.drawable.ic_action_play);
        fragment.recordButton.setBackground(androidx.core.content.ContextCompat.getDrawable(fragment.getActivity(), R.drawable.background_record_button));
        fragment.recordButton.setEnabled(true);
        fragment.progressBar.setIndeterminate(false);
        fragment.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        BabyMonitorLib.log(Log.DEBUG, "RecordingDialogFragment", "onViewCreated");
        this.recordButton = (ImageButton) view.findViewById(R.id.recordImageButton);
        this.playButton = (ImageButton) view.findViewById(R.id.playImageButton);
        this.commandNameInput = (EditText) view.findViewById(R.id.commandNameEditText);
        this.progressBar = (ProgressBar) view.findViewById(R.id.remainingTimeProgressBar);
        this.commandNameInput.setText(getString(R.string.new_command_default_name));
        this.progressBar.setVisibility(View.INVISIBLE);
        this.recordButton.setOnClickListener(new RecordingClickListener(this, 0));
        // Play starts disabled and greyed; stopRecording enables it, so there is nothing to play
        // before a first recording.
        this.playButton.setEnabled(false);
        this.playButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.background_play_button_disabled));
        this.playButton.setOnClickListener(new RecordingClickListener(this, 1));
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        BabyMonitorLib.log(Log.DEBUG, "RecordingDialogFragment", "onCreateDialog");
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        // Inflated with a null root because the AlertDialog supplies the parent; the view is kept
        // for onCreateView.
        this.dialogView = getLayoutInflater().inflate(R.layout.dialog_fragment_recording, null);
        builder.setView(this.dialogView);
        builder.setTitle(R.string.record_new_voice_command);
        builder.setPositiveButton(R.string.save, new RecordingSaveListener(this, 0));
        builder.setNegativeButton(R.string.cancel, new RecordingSaveListener(this, 1));
        Dialog dialog = builder.create();
        // Kind 1 makes the listener fetch and disable the save button once the dialog is shown.
        dialog.setOnShowListener(new DialogShowListener(1, this));
        // The dialog closes through its buttons rather than by back press or outside touch.
        setCancelable(false);
        return dialog;
    }

    public final void stopRecording() {
        VoiceCommandManager manager = VoiceCommandManager.getInstance();
        // The null check lets this run after a failed start, when the recorder was already
        // released.
        if (manager.recorder != null) {
            manager.recorder.stop();
            manager.recorder.release();
            manager.recorder = null;
        }
        this.recordingCommand = false;
        this.playButton.setEnabled(true);
        this.playButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.background_play_button));
        // Save becomes enabled here once a recording ends.
        this.saveButton.setEnabled(true);
        this.recordButton.setImageResource(R.drawable.ic_action_record);
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        BabyMonitorLib.log(Log.DEBUG, "RecordingDialogFragment", "onCancel");
        if (this.recordingCommand) {
            stopRecording();
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        BabyMonitorLib.log(Log.DEBUG, "RecordingDialogFragment", "onDismiss");
        // Pending progress updates are removed first so none reaches the views after dismissal.
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        // Stops playback and recording still running, so the manager's player and recorder do not
        // outlive the dialog.
        if (this.playingCommand) {
            VoiceCommandManager.getInstance().stopPlaying();
        }
        if (this.recordingCommand) {
            stopRecording();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        BabyMonitorLib.log(Log.DEBUG, "RecordingDialogFragment", "onCreateView");
        // Returns the view built in onCreateDialog, which the fragment framework calls first.
        return this.dialogView;
    }
}
