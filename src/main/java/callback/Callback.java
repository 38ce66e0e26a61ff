package callback;

/** Receives a value. */
public interface Callback {
    void accept(Object value);
}
