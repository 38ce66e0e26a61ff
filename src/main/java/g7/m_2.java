package g7;

import java.util.Collections;
import java.util.List;

public final class m_2 {
    /** The empty list. */
    public static final List s = Collections.emptyList();

    private m_2() {
    }
}
