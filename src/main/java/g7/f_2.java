package g7;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

/** The array as a collection. */
public final class f_2 extends AbstractCollection {
    private final Object[] values;

    public f_2(Object[] values, boolean isVarargs) {
        this.values = values;
    }

    @Override
    public Iterator iterator() {
        return Arrays.asList(values).iterator();
    }

    @Override
    public int size() {
        return values.length;
    }
}
