package com.google.firebase.analytics.connector.internal;

import com.google.firebase.components.ComponentContainer;

/**
 * Stand-in for firebase-measurement-connector's component registrar (not served here). The app
 * registers no analytics connector component, so its factory has nothing to build.
 */
public final class AnalyticsConnectorRegistrar {
    private AnalyticsConnectorRegistrar() {
    }

    /** The connector factory; without the analytics SDK there is no connector. */
    public static Object createConnector(ComponentContainer container) {
        return null;
    }
}
