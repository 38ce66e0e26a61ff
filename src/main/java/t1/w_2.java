package t1;

/** A log request type. */
public class w_2 {
}
