package pl.beltavia.babymonitor;

import android.content.DialogInterface;

import java.io.File;
import java.util.List;

public final class RecordingSaveListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final RecordingDialogFragment owner;

    public RecordingSaveListener(RecordingDialogFragment recordingDialogFragment, int mode) {
        this.mode = mode;
        this.owner = recordingDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                VoiceCommandManager voiceCommandManager = VoiceCommandManager.getInstance();
                RecordingDialogFragment recordingDialogFragment = this.owner;
                String commandName = recordingDialogFragment.commandNameInput.getText().toString();
                if (voiceCommandManager.currentFile == null || !voiceCommandManager.currentFile.exists()) {
                    BabyMonitorLib.log(6, "VoiceCommandManager", "No recording " + voiceCommandManager.currentFile);
                } else {
                    // Move the recording into the commands directory, named by its timestamp
                    androidx.lifecycle.MutableLiveData commands = voiceCommandManager.commands;
                    List commandList = (List) commands.getValue();
                    long timestamp = Utils.now();
                    StringBuilder sb = new StringBuilder();
                    sb.append(timestamp);
                    sb.append(".3gpp");
                    String fileName = sb.toString();
                    String path = new File(voiceCommandManager.directory, fileName).getPath();
                    FileUtils.move(voiceCommandManager.currentFile.getPath(), path);
                    commandList.add(new VoiceCommand(timestamp, commandName, fileName, BabyMonitorApp.getLocalConfig().deviceId, FileUtils.exists(path)));
                    commands.setValue(commandList);
                    voiceCommandManager.currentFile = null;
                    voiceCommandManager.sendUpdatedList();
                }
                if (recordingDialogFragment.recordingCommand) {
                    recordingDialogFragment.stopRecording();
                }
                recordingDialogFragment.dismiss();
                return;
            default:
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
                return;
        }
    }
}
