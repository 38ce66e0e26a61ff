package app.archive;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the files named "base.<anything>", the volumes of a numbered split archive. */
public final class SplitVolumeFilter implements FilenameFilter {
    public final String base;

    public SplitVolumeFilter(String base) {
        this.base = base;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(base + ".");
    }
}
