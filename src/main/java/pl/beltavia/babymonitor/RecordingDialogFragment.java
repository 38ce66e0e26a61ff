package pl.beltavia.babymonitor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.util.concurrent.atomic.AtomicReference;

import pl.beltavia.petmonitor.R;

public class RecordingDialogFragment extends androidx.fragment.app.n_2 {
    public static final int DEFAULT_FLAG;
    public View dialogView;
    public final androidx.activity.result.d_2 permissionLauncher;
    public ImageButton playButton;
    public EditText commandNameInput;
    public ProgressBar progressBar;
    public Button saveButton;
    public Handler handler;
    public ImageButton recordButton;
    public boolean isPlaying = false;
    public long recordStartTime;
    public boolean isRecording = false;

    static {
        DEFAULT_FLAG = 0;
    }

    public RecordingDialogFragment() {
        c.b_2 contract = new c.b_2();
        e2.b0_2 resultCallback = new e2.b0_2(7, this);
        androidx.fragment.app.p_2 registryProvider = new androidx.fragment.app.p_2(this);
        if (this.s <= 1) {
            AtomicReference atomicReference = new AtomicReference();
            androidx.fragment.app.q registration = new androidx.fragment.app.q(this, registryProvider, atomicReference, contract, resultCallback);
            if (this.s >= 0) {
                registration.a();
            } else {
                this.m0.add(registration);
            }
            this.permissionLauncher = new androidx.activity.result.d_2(this, atomicReference, contract, 2);
            return;
        }
        throw new IllegalStateException("Fragment " + this + " is attempting to registerForActivityResult after being created. Fragments must call registerForActivityResult() before they are created (i.e. initialization, onAttach(), or onCreate()).");
    }

    public static void updateRecordingUi(RecordingDialogFragment recordingDialogFragment) {
        if (recordingDialogFragment.isRecording) {
            recordingDialogFragment.playButton.setImageResource(R.drawable.ic_action_stop);
            recordingDialogFragment.recordButton.setBackground(z.c_2.b(recordingDialogFragment.h(), R.drawable.background_play_button_disabled));
            recordingDialogFragment.recordButton.setEnabled(false);
            recordingDialogFragment.progressBar.setIndeterminate(true);
            recordingDialogFragment.progressBar.setVisibility(0);
            return;
        }
        recordingDialogFragment.playButton.setImageResource(R.drawable.ic_action_play);
        recordingDialogFragment.recordButton.setBackground(z.c_2.b(recordingDialogFragment.h(), R.drawable.background_record_button));
        recordingDialogFragment.recordButton.setEnabled(true);
        recordingDialogFragment.progressBar.setIndeterminate(false);
        recordingDialogFragment.progressBar.setVisibility(4);
    }

    @Override
    public final void I(View view, Bundle bundle) {
        BabyMonitorLib.log(3, "RecordingDialogFragment", "onViewCreated");
        this.recordButton = (ImageButton) view.findViewById(R.id.recordImageButton);
        this.playButton = (ImageButton) view.findViewById(R.id.playImageButton);
        this.commandNameInput = (EditText) view.findViewById(R.id.commandNameEditText);
        this.progressBar = (ProgressBar) view.findViewById(R.id.remainingTimeProgressBar);
        this.commandNameInput.setText(t(R.string.new_command_default_name));
        this.progressBar.setVisibility(4);
        this.recordButton.setOnClickListener(new RecordingClickListener(this, 0));
        this.playButton.setEnabled(false);
        this.playButton.setBackground(z.c_2.b(h(), R.drawable.background_play_button_disabled));
        this.playButton.setOnClickListener(new RecordingClickListener(this, 1));
    }

    @Override
    public final Dialog X() {
        BabyMonitorLib.log(3, "RecordingDialogFragment", "onCreateDialog");
        e.n_2 builder = new e.n_2(h());
        this.dialogView = m().inflate(R.layout.dialog_fragment_recording, null);
        builder.setView(this.dialogView);
        e.j_2 params = builder.a;
        params.d = params.a.getText(R.string.record_new_voice_command);
        builder.setPositiveButton(R.string.save, new RecordingSaveListener(this, 0));
        builder.setNegativeButton(R.string.cancel, new RecordingSaveListener(this, 1));
        Dialog k = builder.create();
        k.setOnShowListener(new DialogShowListener(1, this));
        this.u0 = false;
        Dialog currentDialog = this.z0;
        if (currentDialog != null) {
            currentDialog.setCancelable(false);
        }
        return k;
    }

    public final void stopRecording() {
        VoiceCommandManager instance = VoiceCommandManager.getInstance();
        if (instance.recorder != null) {
            instance.recorder.stop();
            instance.recorder.release();
            instance.recorder = null;
        }
        this.isPlaying = false;
        this.playButton.setEnabled(true);
        this.playButton.setBackground(z.c_2.b(h(), R.drawable.background_play_button));
        this.saveButton.setEnabled(true);
        this.recordButton.setImageResource(R.drawable.ic_action_record);
        this.progressBar.setVisibility(4);
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        BabyMonitorLib.log(3, "RecordingDialogFragment", "onCancel");
        if (this.isPlaying) {
            stopRecording();
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        BabyMonitorLib.log(3, "RecordingDialogFragment", "onDismiss");
        Handler handler2 = this.handler;
        if (handler2 != null) {
            handler2.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        if (this.isRecording) {
            VoiceCommandManager.getInstance().stopPlaying();
        }
        if (this.isPlaying) {
            stopRecording();
        }
    }

    @Override
    public final View z(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        BabyMonitorLib.log(3, "RecordingDialogFragment", "onCreateView");
        return this.dialogView;
    }
}
