package r3;

/** A track selection. */
public interface s_2 {
}
