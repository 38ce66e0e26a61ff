/*
 * Single-method callback told when a voice command's playback has finished.
 */
package pl.beltavia.babymonitor;

public interface VoiceCommandCallback {
    void onFinished();
}
