package pl.beltavia.babymonitor;

/**
 * Abstract model for list items.
 */
public abstract class BaseModel {
    /**
     * Plain mutable position. BaseModel itself never sets or checks it.
     */
    public int index;
}
