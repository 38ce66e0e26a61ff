/*
 * Java face of the native babymonitor library, which is loaded when the class initialises. Every
 * method except setLocalConfig and setSharedConfig is a JNI binding. Frames go in through putImage
 * and audio through putAacAudio or putPcmAudio; output is read with waitForImage, getImage,
 * getAudio and waitForMessage, next to cancelWaitingForImage and cancelWaitingForAudio. The two
 * setters call sendToAmplitude on the config before storing it natively. The class is abstract and
 * has only static members.
 */
package pl.beltavia.babymonitor;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public abstract class BabyMonitorLib {
    static {
        // If the library cannot be loaded, class initialisation throws UnsatisfiedLinkError at the
        // first use of any member.
        System.loadLibrary("babymonitor");
    }

    public static native void setEnvironment(int monitorId, String someString1, String someString2, String someString3, String someString4, String someString5, int environment, String someString6, String someString7, int housePin);

    public static native void setAppMode(int mode);
    public static native boolean isSignedIn();

    public static native SharedConfig getSharedConfig(boolean own);
    public static native void setSharedConfigNative(SharedConfig sharedConfig, boolean own);
    public static native boolean reloginRequest();

    public static native void log(int level, String tag, String message);
    public static native short getSoundLevel();

    public static native int putImage(ByteBuffer y, ByteBuffer u, ByteBuffer v, int rowStrideY, int rowStrideU, int pixelStrideUV, long timestamp, int width, int height, int rotation);
    public static native ImageParams waitForImage(int maxWidth, int maxHeight);
    public static native void cancelWaitingForImage();

    public static native int putAacAudio(ByteBuffer data, int length, boolean isHeader, long timestamp);
    public static native boolean putPcmAudio(ByteBuffer data, int size, long timestamp, int sensitivity, boolean babyCryOnly);
    public static native byte[] getAudio();
    public static native void cancelWaitingForAudio();

    public static native void foregroundStatus(boolean isForeground);
    public static native void batteryStatus(int percent, boolean isCharging);
    public static native void networkStatus(boolean isConnected, boolean wifi, String ipAddress);
    public static native LocalConfig getLocalConfig();
    public static native void setLocalConfigNative(LocalConfig config);
    public static native PairedDevice[] getPairedDevices();
    public static native ConnectedDevice getConnectedDevice();
    public static native boolean getLogFile(String toSaveFilePath);
    public static native boolean sendRemoteMessage(String message, String tag, int target);
    public static native boolean parentVideoEnable(boolean enable);
    public static native boolean parentAudioEnable(boolean enable, boolean automatic);
    public static native boolean putLocalMessage(String message, String tag);
    public static native String waitForMessage();
    public static native int getImage(Bitmap bitmap, boolean rotate90);
    public static native byte[] getLastImageAsJpg();
    public static native AppStatus getAppStatus();
    public static native boolean toggleImageQuality();
    public static native int requestApi(String method, String path, String jsonData);

    public static void setLocalConfig(LocalConfig config) {
        // sendToAmplitude(false) runs before the native store, and the same object is then passed
        // on.
        config.sendToAmplitude(false);
        BabyMonitorLib.setLocalConfigNative(config);
    }

    /**
     * Only own configs are passed to sendToAmplitude. Both kinds are stored natively with the
     * flag passed through.
     */
    public static void setSharedConfig(SharedConfig config, boolean own) {
        if (own) {
            config.sendToAmplitude(false, false);
        }

        BabyMonitorLib.setSharedConfigNative(config, own);
    }

}
