package t1;

/** A log request type. */
public class l_2 {
}
