package ranking;

/** A ranked entry: score and rank, then key and value to break ties. */
public class Record {
    public int score;
    public int rank;
    public String key;
    public String value;
}
