/*
 * Empty marker interface; PairingCallback implements it alongside Observer and ValueListener.
 */
package pl.beltavia.babymonitor;

public interface CodeCompletedCallback {
}
