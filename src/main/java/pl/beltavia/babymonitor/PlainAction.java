/*
 * Callback with no arguments and no result, run through execute.
 */
package pl.beltavia.babymonitor;

public interface PlainAction {
    void execute();
}
