package pl.beltavia.babymonitor;

/**
 * Holds one state field and adds no behaviour of its own.
 */
public final class MonitorViewModel extends androidx.lifecycle.r0_2 {
    public androidx.lifecycle.c0_2 state;
}
