package f3;

/** A group of tracks. */
public class g1 {
}
