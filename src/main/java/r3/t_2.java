package r3;

/** A selection of one fixed track. */
public final class t_2 extends c_2 {
    public t_2(int track, int type, f3.g1 group) {
        super(group, new int[]{track}, type);
    }
}
