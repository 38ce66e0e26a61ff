/*
 * A final subclass that adds no members to BaseHub.
 */
package app.media;

public final class DefaultHub extends BaseHub
{
}
