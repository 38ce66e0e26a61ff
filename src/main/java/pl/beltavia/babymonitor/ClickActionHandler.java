/*
 * Serves as a single click listener for four list actions, chosen by kind: toggling playback of a
 * voice-command row, confirming removal of a voice command, renaming a voice command in a text
 * dialog, and confirming removal of a paired device. owner and payload are cast according to kind,
 * so whoever creates the listener must pass matching types. The rename and remove dialogs send
 * their results back through a VoiceCommandDialogListener or a BillingCallbacks.
 */
package pl.beltavia.babymonitor;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import pl.beltavia.petmonitor.R;

public final class ClickActionHandler implements View.OnClickListener {
    /**
     * 0 toggles playback, 1 asks to remove a voice command, 2 renames it, and any other value asks
     * to remove a paired device.
     */
    public final int kind;
    /**
     * For kinds 0 to 2 this is a BillingCallbacks whose owner is the VoiceCommandAdapter and whose
     * target is the CommandViewHolder; for other kinds it is a PurchaseCallbackHandler whose owner
     * is an EventsAdapter.
     */
    public final Object owner;
    public final Object payload;

    public ClickActionHandler(Object owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                 {
                    BillingCallbacks holder = (BillingCallbacks) owner;
                    VoiceCommand voiceCommand = (VoiceCommand) payload;
                    // When a row is already selected, playback stops and that row is redrawn so
                    // its button resets, before the new selection is decided.
                    if (((VoiceCommandAdapter) (holder.owner)).selectedPosition != -1) {
                        VoiceCommandManager.getInstance().stopPlaying();
                        VoiceCommandAdapter adapter = ((VoiceCommandAdapter) (holder.owner));
                        int selectedPosition = adapter.selectedPosition;
                        adapter.notifyItemChanged(selectedPosition);
                    }
                    // A click on a different row selects it and plays it. A second click on the
                    // selected row only sets selection to -1, so it acts as stop. E.g. selected 2,
                    // click row 2: playback stops, row 2 is redrawn, selection becomes -1.
                    if ((((VoiceCommandAdapter) (holder.owner)).selectedPosition != ((CommandViewHolder) (holder.target)).getAdapterPosition())) {
                        ((VoiceCommandAdapter) (holder.owner)).selectedPosition = ((CommandViewHolder) (holder.target)).getAdapterPosition();
                        // The stop icon is set only when playCommand returns true; the holder is
                        // passed along in a PurchaseCallbackHandler of kind 18.
                        if (VoiceCommandManager.getInstance().playCommand(voiceCommand, new PurchaseCallbackHandler(18, holder))) {
                            ((CommandViewHolder) (holder.target)).playButton.setImageResource(R.drawable.ic_action_stop);
                        }
                    } else {
                        ((VoiceCommandAdapter) (holder.owner)).selectedPosition = -1;
                    }
                    return;
                }
            case 1:
                 {
                    BillingCallbacks holder = (BillingCallbacks) owner;
                    VoiceCommand voiceCommand = (VoiceCommand) payload;
                    Activity activity = ((VoiceCommandAdapter) (holder.owner)).activity;
                    String title = activity.getString(R.string.remove_voice_command_question);
                    // The same listener type handles both the remove and the rename results, and
                    // carries the holder and the command.
                    VoiceCommandDialogListener newCallback = new VoiceCommandDialogListener(holder, voiceCommand);
                    ConfirmDialogHelper.showConfirmDialog(activity, title, newCallback, R.string.ok, R.string.cancel);
                    return;
                }
            case 2:
                 {
                    BillingCallbacks holder = (BillingCallbacks) owner;
                    VoiceCommand voiceCommand = (VoiceCommand) payload;
                    Activity activity = ((VoiceCommandAdapter) (holder.owner)).activity;
                    String title = activity.getString(R.string.command_name);
                    String initialText = voiceCommand.name;
                    VoiceCommandDialogListener newCallback = new VoiceCommandDialogListener(holder, voiceCommand);
                    // No dialog is built for an activity that is already finishing.
                    if (activity.isFinishing()) {
                        return;
                    }
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle(title);
                    // Not cancelable, so the dialog closes only through its OK or Cancel button.
                    builder.setCancelable(false);
                    // The EditText is kept in a static field of ConfirmDialogHelper, where the
                    // button listeners can reach it; each new rename dialog replaces it.
                    ConfirmDialogHelper.commandNameEditText = new EditText(activity);
                    ConfirmDialogHelper.commandNameEditText.setText(initialText);
                    FrameLayout frameLayout = new FrameLayout(activity);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // 20 dp is converted to pixels for each side margin; at a display density of
                    // 2.0 that is 40 px.
                    layoutParams.leftMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, activity.getResources().getDisplayMetrics()));
                    layoutParams.rightMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, activity.getResources().getDisplayMetrics()));
                    ConfirmDialogHelper.commandNameEditText.setLayoutParams(layoutParams);
                    frameLayout.addView(ConfirmDialogHelper.commandNameEditText);
                    builder.setView(frameLayout);
                    // Each button listener gets the button's string ID and its own kind, 0 for OK
                    // and 1 for Cancel.
                    builder.setPositiveButton(R.string.ok, new TextInputDialogListener(newCallback, R.string.ok, 0));
                    builder.setNegativeButton(R.string.cancel, new TextInputDialogListener(newCallback, R.string.cancel, 1));
                    builder.create().show();
                    return;
                }
            default:
                 {
                    PurchaseCallbackHandler holder = (PurchaseCallbackHandler) owner;
                    PairedDevice pairedDevice = (PairedDevice) payload;
                    // The EventsAdapter's callback is cast to the Activity that hosts the dialog.
                    Activity activity = (Activity) ((EventsAdapter) (holder.owner)).callback;
                    String title = activity.getString(R.string.remove_paired_device_question);
                    // BillingCallbacks of kind 3 carries the device through to the confirm result.
                    BillingCallbacks newCallback = new BillingCallbacks(holder, 3, pairedDevice);
                    ConfirmDialogHelper.showConfirmDialog(activity, title, newCallback, R.string.ok, R.string.cancel);
                    return;
                }
        }
    }
}
