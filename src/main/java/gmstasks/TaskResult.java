package gmstasks;

/** A task result that is already complete. */
public class TaskResult extends TaskHandle {
    public TaskResult(Object value, Exception error) {
        super(value, error);
    }
}
