package t1;

/** A log request type. */
public class i_2 {
}
