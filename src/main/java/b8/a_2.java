package b8;

/** Writer of archive headers; SplitZipReader only holds one, so its kind is not kept. */
public class a_2 {
    public a_2(int kind) {
    }
}
