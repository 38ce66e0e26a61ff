package t1;

/** A log request type. */
public class p_2 {
}
