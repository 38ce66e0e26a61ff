package t4;

import java.util.ArrayList;
import java.util.List;

/** The registered flags. */
public final class k2_2 {
    public static final List a = new ArrayList();

    private k2_2() {
    }
}
