package t1;

/** A log request type. */
public class s_2 {
}
