package t4;

/** Looks up a configuration value of a package. */
public interface d_2 {
    String c(String packageName, String name);
}
