package k8;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class b_2 {
    private b_2() {
    }

    /** An unmodifiable copy of the list. */
    public static List v(List list) {
        return Collections.unmodifiableList(new ArrayList(list));
    }
}
