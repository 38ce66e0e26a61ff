/*
 * Holds the views of one voice-command row. They are looked up by ID once, when the holder is
 * built, so binding and click handling can use them without searching the layout again.
 */
package pl.beltavia.babymonitor;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import pl.beltavia.petmonitor.R;

public final class CommandViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final View rowView;
    public final TextView commandNameView;
    public final TextView statusView;
    public final ImageButton deleteButton;
    /**
     * ClickActionHandler switches this button's image to the stop icon when playback starts.
     */
    public final ImageButton playButton;

    public CommandViewHolder(View view) {
        super(view);
        this.rowView = view.findViewById(R.id.itemView);
        this.commandNameView = view.findViewById(R.id.commandNameTextView);
        this.statusView = view.findViewById(R.id.statusTextView);
        this.playButton = view.findViewById(R.id.playImageButton);
        this.deleteButton = view.findViewById(R.id.deleteImageButton);
    }
}
