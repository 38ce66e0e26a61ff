/*
 * Holds the views of one paired-device row: name, creation date and delete button. They are looked
 * up once when the row is created, so binding does not search the layout again.
 */
package pl.beltavia.babymonitor;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pl.beltavia.petmonitor.R;

public final class DeviceViewHolder extends RecyclerView.ViewHolder {
    public final TextView deviceNameView;
    public final ImageButton deleteButton;
    public final TextView createDateView;

    public DeviceViewHolder(final View view) {
        super(view);

        this.deviceNameView = view.findViewById(R.id.deviceNameTextView);
        this.createDateView = view.findViewById(R.id.createDateTextView);
        this.deleteButton = view.findViewById(R.id.deleteImageButton);
    }
}
