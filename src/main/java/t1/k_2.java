package t1;

/** A log request type. */
public class k_2 {
}
