package t1;

/** A log request type. */
public class j_2 {
}
