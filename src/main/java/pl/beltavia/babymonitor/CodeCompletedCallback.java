package pl.beltavia.babymonitor;

/**
 * The type of CodeInputView's completed-code callback. It declares no members: the receiver
 * casts it to the class it set.
 */
public interface CodeCompletedCallback {
}
