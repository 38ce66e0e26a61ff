package io.sentry;

import java.io.BufferedInputStream;

/** Reads an envelope from a stream. */
public interface j0_2 {
    g2_2 E(BufferedInputStream stream);

    g2_2 F(BufferedInputStream stream);
}
