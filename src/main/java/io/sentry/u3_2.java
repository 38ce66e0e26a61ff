package io.sentry;

import java.util.List;

/** Collects performance data for a transaction. */
public interface u3_2 {
    void J(m0_2 transaction);

    List w(m0_2 transaction);
}
