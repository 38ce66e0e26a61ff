package t4;

/** Supplies a flag value. */
public interface i2_2 {
    Object b();
}
