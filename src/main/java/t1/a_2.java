package t1;

/** A log request type. */
public class a_2 {
}
