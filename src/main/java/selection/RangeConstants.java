package selection;

import collect.Marker;

public final class RangeConstants {
    public static final Marker ORDER = new Marker();

    private RangeConstants() {
    }
}
