/*
 * Callback that receives a single int value.
 */
package pl.beltavia.babymonitor;

public interface ValueListener {
    void onValue(int value);
}
