package gmstasks;

/** A continuation step that maps a task's value to the next task. */
public interface TaskContinuation {
    TaskResult chainResult(Object value);
}
