/*
 * Declares only a constant AppHub instance, which AppHub itself inherits.
 */
package app.media;

public interface ExtraHubProvider {

    AppHub instance = new AppHub();
}
