package t1;

/** A log request type. */
public class t_2 {
}
