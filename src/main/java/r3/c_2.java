package r3;

/** A selection of tracks of one group. */
public abstract class c_2 implements s_2 {
    public final f3.g1 group;
    public final int[] tracks;
    public final int type;

    public c_2(f3.g1 group, int[] tracks, int type) {
        this.group = group;
        this.tracks = tracks;
        this.type = type;
    }
}
