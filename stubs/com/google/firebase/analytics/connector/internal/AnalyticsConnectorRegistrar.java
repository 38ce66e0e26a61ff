package com.google.firebase.analytics.connector.internal;

/**
 * Stand-in for firebase-measurement-connector's component registrar (not served here). The app
 * registers no analytics connector component, so its factory has nothing to build.
 */
public final class AnalyticsConnectorRegistrar {
    private AnalyticsConnectorRegistrar() {
    }

    /** The connector factory; without the analytics SDK there is no connector. */
    public static Object _lambda$getComponents$0(components.ComponentSource container) {
        return null;
    }
}
