/*
 * Empty interface; implementing it adds no methods.
 */
package listeners;

public interface Listener {
}
