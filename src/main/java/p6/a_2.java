package p6;

/** Where encoders are registered. */
public interface a_2 {
}
