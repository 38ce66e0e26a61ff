/*
 * DEFAULT is a shared instance of a settings class that has no fields.
 */
package config;

/** Default settings. */
public final class Defaults {
    public static final Defaults DEFAULT = new Defaults();
}
