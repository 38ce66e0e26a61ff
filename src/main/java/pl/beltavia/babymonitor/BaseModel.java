package pl.beltavia.babymonitor;

/**
 * Abstract model for list items.
 */
public abstract class BaseModel {
    /**
     * The events list's view type of this row. BaseModel itself never sets or checks it.
     */
    public int viewType;
}
