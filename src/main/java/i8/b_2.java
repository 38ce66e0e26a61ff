package i8;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the files named "base.<anything>", the volumes of a numbered split archive. */
public final class b_2 implements FilenameFilter {
    public final String base;

    public b_2(String base) {
        this.base = base;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(base + ".");
    }
}
