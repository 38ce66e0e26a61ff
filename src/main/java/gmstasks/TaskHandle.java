package gmstasks;

/** A finished task: its value on success, or the error that failed it. */
public class TaskHandle {
    private final Object value;
    private final Exception error;

    public TaskHandle(Object value, Exception error) {
        this.value = value;
        this.error = error;
    }

    public boolean succeeded() {
        return error == null;
    }

    public Object value() {
        return value;
    }

    public Exception error() {
        return error;
    }
}
