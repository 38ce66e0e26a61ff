package gmstasks;

/** A step that maps a finished task to its value. */
public interface TaskSuccessStep {
    Object mapResult(TaskHandle task);
}
