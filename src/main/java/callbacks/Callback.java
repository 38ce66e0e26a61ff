/*
 * Marker interface that declares no methods.
 */
package callbacks;

public interface Callback {
}
