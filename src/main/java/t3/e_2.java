package t3;

/** Estimates the bandwidth. */
public interface e_2 {
}
