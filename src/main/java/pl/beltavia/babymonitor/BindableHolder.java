package pl.beltavia.babymonitor;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Used to reflect the view of concrete instance of {@link BaseModel}.
 */
public abstract class BindableHolder extends RecyclerView.ViewHolder {
    /**
     * Used to reflect view of the model.
     */
    public abstract void bind(Context context, BaseModel model);

    /**
     * Subclasses get no view from this constructor. super receives null.
     */
    protected BindableHolder() {
        super(null);
    }

    protected BindableHolder(View view) {
        super(view);
    }
}
