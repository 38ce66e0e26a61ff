package pl.beltavia.babymonitor;

import android.content.Context;

/**
 * Used to reflect the view of concrete instance of {@link BaseModel}.
 */
public abstract class BindableHolder extends androidx.recyclerview.widget.t1_2 {
    /**
     * Used to reflect view of the model.
     */
    public abstract void bind(Context c, BaseModel model);

    /**
     * Subclasses get no view from this constructor. super receives null.
     */
    protected BindableHolder() {
        super(null);
    }
}
