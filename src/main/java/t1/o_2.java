package t1;

/** A log request type. */
public class o_2 {
}
