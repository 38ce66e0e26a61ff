/*
 * Click handler for the two buttons of RecordingDialogFragment: variant 0 is the record button and
 * toggles recording, any other variant is the play button and toggles playback. Both hide the
 * keyboard first, then read and set the fragment's recordingCommand and playingCommand flags and
 * drive the recorder or player of the shared VoiceCommandManager.
 */
package pl.beltavia.babymonitor;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.IOException;

import pl.beltavia.petmonitor.R;

public final class RecordingClickListener implements View.OnClickListener {
    public final int variant;
    public final RecordingDialogFragment owner;

    public RecordingClickListener(RecordingDialogFragment fragment, int variant) {
        this.variant = variant;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        int variant = this.variant;
        RecordingDialogFragment owner = this.owner;
        switch (variant) {
            case 0: {
                ((InputMethodManager) owner.getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(owner.commandNameInput.getWindowToken(), 0);
                owner.commandNameInput.clearFocus();
                // Without permission only the request is launched, and nothing is recorded on this
                // tap.
                if (!AudioPipe.hasRecordPermission()) {
                    String[] permissions = {android.Manifest.permission.RECORD_AUDIO};
                    owner.permissionLauncher.launch(permissions);
                } else if (!owner.recordingCommand) {
                    // Entering recording disables play and save until stopRecording enables them,
                    // and resets the bar to 0 of 100.
                    owner.recordingCommand = true;
                    owner.playButton.setEnabled(false);
                    View playButton = owner.playButton;
                    androidx.fragment.app.FragmentActivity activity = owner.getActivity();
                    playButton.setBackground(androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.background_play_button_disabled));
                    owner.progressBar.setVisibility(View.VISIBLE);
                    owner.progressBar.setProgress(0);
                    owner.progressBar.setMax(100);
                    owner.saveButton.setEnabled(false);
                    owner.recordButton.setImageResource(R.drawable.ic_action_stop);
                    owner.recordStartTime = Utils.now();
                    VoiceCommandManager manager = VoiceCommandManager.getInstance();
                    manager.getClass();
                    if (!AudioPipe.hasRecordPermission()) {
                        BabyMonitorLib.log(Log.ERROR, "VoiceCommandManager", "No recording permission");
                    }
                    // Every recording writes the same command.3gpp in storageDir, so a new take
                    // replaces the previous one; an existing recorder is reused.
                    manager.currentFile = new File(manager.storageDir, "command.3gpp");
                    if (manager.recorder == null) {
                        manager.recorder = new MediaRecorder();
                    }
                    // MediaRecorder needs source, format, encoder and output file set in this
                    // order before prepare and start; out of order, these calls throw.
                    manager.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    manager.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    manager.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
                    manager.recorder.setOutputFile(manager.currentFile.getPath());
                    try {
                        manager.recorder.prepare();
                        manager.recorder.start();
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                        BabyMonitorLib.log(Log.ERROR, "VoiceCommandManager", "MediaRecorder.prepare failed: " + e);
                        // Nothing is recorded: the recorder goes and the dialog leaves recording mode.
                        manager.recorder.release();
                        manager.recorder = null;
                        // Play and save are left disabled on this path.
                        owner.recordingCommand = false;
                        owner.recordButton.setImageResource(R.drawable.ic_action_record);
                        owner.progressBar.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // Periodically updates the remaining recording time.
                    (owner.handler = new Handler()).postDelayed(new TaskRunnable(7, owner), 100L);
                } else {
                    // A tap while recording stops it through the fragment, which releases the
                    // recorder and enables play and save.
                    owner.stopRecording();
                }
                return;
            }
            default: {
                ((InputMethodManager) owner.getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(owner.commandNameInput.getWindowToken(), 0);
                owner.commandNameInput.clearFocus();
                // The flag is flipped before updatePlaybackUi because that method draws from it:
                // true shows the stop icon and locks the record button.
                if (owner.playingCommand) {
                    owner.playingCommand = false;
                    RecordingDialogFragment.updatePlaybackUi(owner);
                    VoiceCommandManager.getInstance().stopPlaying();
                } else {
                    owner.playingCommand = true;
                    RecordingDialogFragment.updatePlaybackUi(owner);
                    VoiceCommandManager manager = VoiceCommandManager.getInstance();
                    // This listener goes to playFile as the completion listener for the current
                    // file.
                    PurchaseCallbackHandler completionListener = new PurchaseCallbackHandler(15, this);
                    File file = manager.currentFile;
                    if (file == null) {
                        BabyMonitorLib.log(Log.ERROR, "VoiceCommandManager", "No recording file");
                    } else {
                        manager.playFile(file, completionListener);
                    }
                }
                return;
            }
        }
    }
}
