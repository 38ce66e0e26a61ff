package io.sentry.android.core;

/**
 * Stand-in for sentry-android-core's options class (the Android Sentry SDK is not served here).
 * Only the type is used: the debug-images loader checks that it was given one.
 */
public class SentryAndroidOptions {
}
