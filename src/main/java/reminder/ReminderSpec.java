package reminder;

/** A review request. */
public abstract class ReminderSpec {
}
