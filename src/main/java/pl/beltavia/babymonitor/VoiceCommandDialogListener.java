/*
 * Dialog result handler for one voice command. renameCommand applies a new name, and onValue
 * deletes the command and its sound file. Each acts only when the OK button was chosen. Both
 * change the list held in VoiceCommandManager.commands in place, set it back on the LiveData so
 * observers are notified, and then call sendUpdatedList.
 */
package pl.beltavia.babymonitor;

import android.util.Log;

import java.io.File;
import java.util.List;

import pl.beltavia.petmonitor.R;

public final class VoiceCommandDialogListener implements ValueListener {
  public final BillingCallbacks dialog;
  /**
   * Only its id is used, to find the entry in the manager's live list, so the lookup works even if
   * this copy differs from the stored one.
   */
  public final VoiceCommand command;

  public VoiceCommandDialogListener(BillingCallbacks dialog, VoiceCommand command) {
    this.dialog = dialog;
    this.command = command;
  }

  public final void renameCommand(int selectedButton, String newName) {
    // Any button other than OK leaves the list untouched.
    if (selectedButton == R.string.ok) {
      VoiceCommandManager commandManager = VoiceCommandManager.getInstance();
      long commandId = this.command.id;
      androidx.lifecycle.MutableLiveData commandsData = commandManager.commands;
      List<VoiceCommand> activeCommands = (List<VoiceCommand>) commandsData.getValue();
      VoiceCommand commandToUpdate = null;
      for (VoiceCommand candidate : activeCommands) {
        if (candidate.id == commandId) {
          commandToUpdate = candidate;
          break;
        }
      }
      if (commandToUpdate != null) {
        // An unchanged name returns without notifying observers or sending the list.
        if (!commandToUpdate.name.equals(newName)) {
          commandToUpdate.name = newName;
          // LiveData.setValue notifies observers even though the same list object is passed back.
          commandsData.setValue(activeCommands);
          commandManager.sendUpdatedList();
        }
      } else {
        BabyMonitorLib.log(Log.ERROR, "VoiceCommandManager", "Command does not exist? " + commandId);
      }
    }
  }

  @Override
  public final void onValue(int selectedButton) {
    if (selectedButton == R.string.ok) {
      BillingCallbacks billingCallbacks = this.dialog;
      // If the row being deleted is the adapter's selected position, playback is stopped before
      // the command is removed.
      if (((VoiceCommandAdapter) billingCallbacks.owner).selectedPosition == ((CommandViewHolder) billingCallbacks.target).getAdapterPosition()) {
        VoiceCommandManager.getInstance().stopPlaying();
      }
      VoiceCommandManager commandManager = VoiceCommandManager.getInstance();
      long commandId = this.command.id;
      // When the command is not found, the method logs and returns with nothing removed.
      VoiceCommand commandToDelete = commandManager.findCommand(commandId);
      if (commandToDelete == null) {
        BabyMonitorLib.log(Log.ERROR, "VoiceCommandManager", "No command: " + commandId);
        return;
      }
      androidx.lifecycle.MutableLiveData commandsData = commandManager.commands;
      List<VoiceCommand> activeCommands = (List<VoiceCommand>) commandsData.getValue();
      // The command is removed from the list before the file is touched. File problems are only
      // logged, so the command leaves the list even if its file stays on disk.
      activeCommands.remove(commandToDelete);
      File soundFile = new File(commandManager.directory, commandToDelete.fileName);
      if (!soundFile.exists()) {
        BabyMonitorLib.log(Log.ERROR, "VoiceCommandManager", "File does not exist? " + soundFile.getAbsolutePath());
      }
      // The || short-circuits, so delete is tried only when isInDirectory accepts the file. A file
      // outside the manager's directory is never deleted.
      if (!commandManager.isInDirectory(soundFile) || !soundFile.delete()) {
        BabyMonitorLib.log(Log.ERROR, "VoiceCommandManager", "Failed to delete file " + soundFile.getAbsolutePath());
      }
      commandsData.setValue(activeCommands);
      commandManager.sendUpdatedList();
    }
  }
}
