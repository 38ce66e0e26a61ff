package api;

/** Options of an API client. */
public interface ClientOptions {
}
