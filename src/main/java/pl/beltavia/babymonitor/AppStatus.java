/*
 * Data holder returned by the native getAppStatus, with quality-switch counters and an install
 * URL.
 */
package pl.beltavia.babymonitor;

class AppStatus {
    int switchToHdCount = 0;
    int switchToSdCount = 0;
    String installUrl;
}
