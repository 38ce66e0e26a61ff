/*
 * Holds one shared DefaultHub, created when BaseHub first initializes.
 */
package app.media;

public abstract class BaseHub {

    public static final DefaultHub instance = new DefaultHub();
}
