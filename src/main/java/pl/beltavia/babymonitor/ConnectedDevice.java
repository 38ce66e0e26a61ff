/*
 * Holds the state reported by a connected device. Each support check compares appBuild with a
 * minimum build number.
 */
package pl.beltavia.babymonitor;

class ConnectedDevice {

    /**
     * Light mode and video recording share minimum 8, while lullaby and night vision need 17. For
     * example, appBuild 10 supports the first two but neither of the others.
     */
    public static final int APP_BUILD_LIGHT_MODE = 8;
    public static final int APP_BUILD_NIGHT_VISION_LULLABY = 17;
    public static final int APP_BUILD_VIDEO_RECORDING = 8;

    int deviceId;
    String deviceName;
    boolean localConnection;

    int appBuild;
    int resourceId;
    long connectionTime;
    int batteryLevel;
    boolean batteryCharging;
    SharedConfig sharedConfig;
    long premiumExpire;

    public boolean isLightModeSupported() {
        return appBuild >= APP_BUILD_LIGHT_MODE;
    }

    public boolean isLullabySupported() { return appBuild >= APP_BUILD_NIGHT_VISION_LULLABY; }

    public boolean isNightVisionSupported() {
        return appBuild >= APP_BUILD_NIGHT_VISION_LULLABY;
    }

    public boolean isVideRecordingSupported() {
        return appBuild >= APP_BUILD_VIDEO_RECORDING;
    }

    public ConnectedDevice() {}
}
