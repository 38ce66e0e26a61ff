package collect;

/** Names an ordering. */
public final class Marker {
}
