/*
 * Lists voice commands from the VoiceCommandManager's shared LiveData, reading its current value
 * on each count and bind. Each row shows the name, with a play button only when the command's file
 * is available. Otherwise the row shows a waiting-for-synchronization text. Play, delete and row
 * taps go to one BillingCallbacks made per bind, with action codes 0, 1 and 2.
 */
package pl.beltavia.babymonitor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.beltavia.petmonitor.R;

public final class VoiceCommandAdapter extends RecyclerView.Adapter {
    public final Activity activity;
    public final MutableLiveData items;
    public int selectedPosition = -1;

    public VoiceCommandAdapter(final Activity activity) {
        this.activity = activity;

        this.items = VoiceCommandManager.getInstance().commands;
    }

    @Override
    public final int getItemCount() {
        // The LiveData must already hold a list when the adapter is first used; its value is cast
        // and sized without a null check.
        return ((List) this.items.getValue()).size();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        CommandViewHolder viewHolder = (CommandViewHolder) holder;

        final VoiceCommand command = (VoiceCommand) ((List) this.items.getValue()).get(position);
        final BillingCallbacks listener = new BillingCallbacks(this, 10, viewHolder);
        final String name = command.name;

        // voice command name

        viewHolder.commandNameView.setText(name);

        // play button

        final ImageButton playButton = viewHolder.playButton;

        // The icon is reset on every bind because RecyclerView reuses rows that may still show
        // another icon.
        playButton.setImageResource(R.drawable.ic_action_play);
        playButton.setVisibility(command.fileAvailable ? View.VISIBLE : View.INVISIBLE);
        playButton.setOnClickListener(new ClickActionHandler(listener, command, 0));

        // delete button

        viewHolder.deleteButton.setOnClickListener(new ClickActionHandler(listener, command, 1));
        viewHolder.rowView.setOnClickListener(new ClickActionHandler(listener, command, 2));

        // Status text is shown or hidden on each bind, so a reused row never keeps another
        // command's sync message.
        if (command.fileAvailable) {
            viewHolder.statusView.setVisibility(View.GONE);
        }
        else {
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setText(R.string.waiting_for_synchronization);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final android.view.ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_voice_command, parent, false);

        return new CommandViewHolder(view);
    }
}
