/*
 * Hands every call except log to the phone returned by NativePhone.main(), with its arguments
 * unchanged, and returns that phone's result, so all app code in one process acts as that single
 * phone. log instead goes to NativePhone's static log, which no phone instance handles.
 */
package pl.beltavia.babymonitor;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library libbabymonitor (can't be had): a Robolectric shadow of
 * BabyMonitorLib, bound in src/test/resources/robolectric.properties. Every native method the
 * app calls is answered by the default phone, NativePhone.main(), which does the device side and
 * talks to the server stand-in (BackendServerStandIn). Tests play another phone with
 * new NativePhone(name).
 */
@Implements(BabyMonitorLib.class)
public class BabyMonitorLibStandIn {
    /** libbabymonitor can't be had: the static block that loads it is skipped. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static void setAppMode(int mode) {
        NativePhone.main().setAppMode(mode);
    }

    @Implementation
    public static boolean isSignedIn() {
        return NativePhone.main().isSignedIn();
    }

    @Implementation
    public static SharedConfig getSharedConfig(boolean own) {
        return NativePhone.main().getSharedConfig(own);
    }

    @Implementation
    public static void setSharedConfigNative(SharedConfig sharedConfig, boolean own) {
        NativePhone.main().setSharedConfigNative(sharedConfig, own);
    }

    @Implementation
    public static boolean reloginRequest() {
        return NativePhone.main().reloginRequest();
    }

    @Implementation
    public static void log(int level, String tag, String message) {
        NativePhone.log(level, tag, message);
    }

    @Implementation
    public static short getSoundLevel() {
        return NativePhone.main().getSoundLevel();
    }

    /** Arguments in the order the caller (ImageAvailableListener) passes them. */
    @Implementation
    public static int putImage(ByteBuffer y, ByteBuffer u, ByteBuffer v, int yRowStride, int uvRowStride, int uvPixelStride, long timestampMs, int width, int height, int orientation) {
        return NativePhone.main().putImage(y, u, v, yRowStride, uvRowStride, uvPixelStride, timestampMs, width, height, orientation);
    }

    @Implementation
    public static ImageParams waitForImage(int maxWidth, int maxHeight) {
        return NativePhone.main().waitForImage(maxWidth, maxHeight);
    }

    @Implementation
    public static void cancelWaitingForImage() {
        NativePhone.main().cancelWaitingForImage();
    }

    @Implementation
    public static int putAacAudio(ByteBuffer data, int length, boolean isHeader, long timestamp) {
        return NativePhone.main().putAacAudio(data, length, isHeader, timestamp);
    }

    @Implementation
    public static boolean putPcmAudio(ByteBuffer data, int size, long timestamp, int sensitivity, boolean babyCryOnly) {
        return NativePhone.main().putPcmAudio(data, size, timestamp, sensitivity, babyCryOnly);
    }

    @Implementation
    public static byte[] getAudio() {
        return NativePhone.main().getAudio();
    }

    @Implementation
    public static void cancelWaitingForAudio() {
        NativePhone.main().cancelWaitingForAudio();
    }

    @Implementation
    public static void batteryStatus(int percent, boolean isCharging) {
        NativePhone.main().batteryStatus(percent, isCharging);
    }

    @Implementation
    public static void networkStatus(boolean isConnected, boolean wifi, String ipAddress) {
        NativePhone.main().networkStatus(isConnected, wifi, ipAddress);
    }

    @Implementation
    public static LocalConfig getLocalConfig() {
        return NativePhone.main().getLocalConfig();
    }

    @Implementation
    public static void setLocalConfigNative(LocalConfig config) {
        NativePhone.main().setLocalConfigNative(config);
    }

    @Implementation
    public static ConnectedDevice getConnectedDevice() {
        return NativePhone.main().getConnectedDevice();
    }

    @Implementation
    public static boolean getLogFile(String toSaveFilePath) {
        return NativePhone.main().getLogFile(toSaveFilePath);
    }

    @Implementation
    public static boolean sendRemoteMessage(String message, String tag, int target) {
        return NativePhone.main().sendRemoteMessage(message, tag, target);
    }

    @Implementation
    public static boolean parentVideoEnable(boolean enable) {
        return NativePhone.main().parentVideoEnable(enable);
    }

    @Implementation
    public static boolean parentAudioEnable(boolean enable, boolean automatic) {
        return NativePhone.main().parentAudioEnable(enable, automatic);
    }

    @Implementation
    public static boolean putLocalMessage(String message, String tag) {
        return NativePhone.main().putLocalMessage(message, tag);
    }

    @Implementation
    public static String waitForMessage() {
        return NativePhone.main().waitForMessage();
    }

    @Implementation
    public static int getImage(Bitmap bitmap, boolean rotate90) {
        return NativePhone.main().getImage(bitmap, rotate90);
    }

    @Implementation
    public static byte[] getLastImageAsJpg() {
        return NativePhone.main().getLastImageAsJpg();
    }

    @Implementation
    public static AppStatus getAppStatus() {
        return NativePhone.main().getAppStatus();
    }

    @Implementation
    public static boolean toggleImageQuality() {
        return NativePhone.main().toggleImageQuality();
    }

    @Implementation
    public static int requestApi(String method, String path, String jsonData) {
        return NativePhone.main().requestApi(method, path, jsonData);
    }
}
