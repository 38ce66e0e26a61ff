package t1;

/** A log request type. */
public class r_2 {
}
