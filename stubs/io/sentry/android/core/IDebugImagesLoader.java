package io.sentry.android.core;

/**
 * Stand-in for sentry-android-core's loader of debug images (the Android Sentry SDK is not served
 * here). Only the member that is implemented is declared.
 */
public interface IDebugImagesLoader {
    void clearDebugImages();
}
