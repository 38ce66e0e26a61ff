/*
 * Dialog button handler for the voice command recording dialog. Mode 0 saves the current recording
 * under the name typed into the fragment and adds it to VoiceCommandManager's command list. It
 * then stops any recording in progress and closes the fragment. Any other mode just dismisses the
 * dialog.
 */
package pl.beltavia.babymonitor;

import android.content.DialogInterface;
import android.util.Log;

import java.io.File;
import java.util.List;

public final class RecordingSaveListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final RecordingDialogFragment owner;

    public RecordingSaveListener(RecordingDialogFragment fragment, int mode) {
        this.mode = mode;
        this.owner = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                VoiceCommandManager manager = VoiceCommandManager.getInstance();
                RecordingDialogFragment fragment = this.owner;
                String commandName = fragment.commandNameInput.getText().toString();
                // With no recording file, or one missing on disk, only an error is logged; the
                // fragment is still dismissed below.
                if (manager.currentFile == null || !manager.currentFile.exists()) {
                    BabyMonitorLib.log(Log.ERROR, "VoiceCommandManager", "No recording " + manager.currentFile);
                } else {
                    // Move the recording into the commands directory, named by its timestamp
                    androidx.lifecycle.MutableLiveData commands = manager.commands;
                    List commandList = (List) commands.getValue();
                    // One timestamp both names the file and is stored in the VoiceCommand; e.g.
                    // timestamp 12345 gives 12345.3gpp.
                    long timestamp = Utils.now();
                    StringBuilder sb = new StringBuilder();
                    sb.append(timestamp);
                    sb.append(".3gpp");
                    String fileName = sb.toString();
                    String path = new File(manager.directory, fileName).getPath();
                    FileUtils.move(manager.currentFile.getPath(), path);
                    // The last argument records whether the file really exists at the destination
                    // after the move.
                    commandList.add(new VoiceCommand(timestamp, commandName, fileName, BabyMonitorApp.getLocalConfig().deviceId, FileUtils.exists(path)));
                    // The same list object is changed and then set again, so LiveData observers
                    // are notified.
                    commands.setValue(commandList);
                    // Clearing currentFile keeps the same recording from being saved twice.
                    manager.currentFile = null;
                    manager.sendUpdatedList();
                }
                if (fragment.recordingCommand) {
                    fragment.stopRecording();
                }
                fragment.dismiss();
                return;
            default:
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
        }
    }
}
