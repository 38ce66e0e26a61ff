/*
 * Declares a single method that returns an uptime reading in milliseconds.
 */
package timing;

public interface UptimeClock {
    long uptimeMillis();
}
