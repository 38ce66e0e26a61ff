package io.sentry.android.ndk;

/**
 * Stand-in for sentry-android-ndk's loader of native module lists (not served here). Only the
 * type is used.
 */
public class NativeModuleListLoader {
}
