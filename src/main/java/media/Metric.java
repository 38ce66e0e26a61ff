package media;

/** A weighted sample and its index. */
public class Metric {
    public int index;
    public float weight;
}
