package gmstasks;

public final class TaskUtils {
    private TaskUtils() {
    }

    /** A task that has already succeeded with the value. */
    public static TaskResult forValue(Object value) {
        return new TaskResult(value, null);
    }
}
