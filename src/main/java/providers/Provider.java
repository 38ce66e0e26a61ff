package providers;

/** Creates a component from its container. */
public interface Provider {
    Object create(components.ComponentSource container);
}
