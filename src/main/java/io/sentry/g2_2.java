package io.sentry;

/** An envelope of items to send. */
public class g2_2 {
}
