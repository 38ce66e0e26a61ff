package media;

/** A weighted sample and its index. */
public class WeightedSample {
    public int index;
    public float weight;
}
