package flags;

/** Looks up a configuration value of a package. */
public interface ConfigLookup {
    String lookup(String packageName, String name);
}
