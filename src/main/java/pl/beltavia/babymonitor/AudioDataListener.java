/*
 * Handles audio on the baby side, reading and writing the state of the owning BabyModeManager. Raw
 * PCM frames feed noise detection, which posts a NOISE_DETECTED local message when the library
 * reports a detection. Encoded AAC frames go to the active video writer, if one exists, and to the
 * library's audio stream. Detection and streaming both pause while sound detection is paused or
 * commandStarted is set. After onFinished, the next five qualifying PCM frames are skipped before
 * detection resumes.
 */
package pl.beltavia.babymonitor;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class AudioDataListener implements AudioFrameSink, EncodedFrameCallback, VoiceCommandCallback {
    public final BabyModeManager owner;

    public AudioDataListener(BabyModeManager babyModeManager) {
        this.owner = babyModeManager;
    }

    @Override
    public final void onFrame(ByteBuffer byteBuffer, long timestampUs) {
        if (!this.owner.soundDetectionPaused && !this.owner.commandStarted) {
            if (this.owner.storedConfig.noiseDetection && !this.owner.soundSelected && this.owner.silenceCountdown == 0) {
                // Timestamps are converted from microseconds to milliseconds; e.g. 2,500,000 µs
                // becomes 2500 ms.
                if (BabyMonitorLib.putPcmAudio(byteBuffer, byteBuffer.remaining(), timestampUs / 1000L, this.owner.storedConfig.audioSensitivity, this.owner.storedConfig.babyCryOnly)) {
                    long now = Utils.now();
                    // Report noise at most once per second
                    if (now - this.owner.lastDetectionTime > 1000L) {
                        this.owner.lastDetectionTime = now;
                        try {
                            JSONObject message = new JSONObject();
                            message.put("type", 1);
                            message.put("type_name", "NOISE_DETECTED");
                            message.put("timestamp", Utils.now());
                            BabyMonitorLib.putLocalMessage(message.toString(), "NOISE_DETECTED");
                        } catch (JSONException e) {
                            BabyMonitorLib.log(Log.ERROR, "d0", "Prepare NOISE_DETECTED failed: " + e);
                        }
                    }
                }
            } else if (this.owner.storedConfig.noiseDetection && !this.owner.soundSelected && this.owner.silenceCountdown > 0) {
                // Counts down the frames left after a command ends; e.g. from 5, five frames are
                // skipped and detection restarts once the count reaches 0.
                this.owner.silenceCountdown--;
            }
        }
    }

    @Override
    public final void onFinished() {
        this.owner.commandStarted = false;
        // Sets the five-frame gap that onFrame counts down before noise detection resumes.
        this.owner.silenceCountdown = 5;
    }

    @Override
    public final void onFrameEncoded(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, MediaFormat mediaFormat) {
        // The null check and the write on videoWriter both happen under recordingLock, so they see
        // the same writer wherever other code changes it under that lock.
        synchronized (this.owner.recordingLock) {
            if (this.owner.videoWriter != null) {
                this.owner.videoWriter.putAudioData(byteBuffer, bufferInfo, mediaFormat);
            }
        }
        // Recording to the video writer goes on while detection is paused; only streaming to the
        // library stops.
        if (!this.owner.soundDetectionPaused && !this.owner.commandStarted) {
            BabyMonitorLib.putAacAudio(byteBuffer, byteBuffer.remaining(), false, bufferInfo.presentationTimeUs / 1000L);
        }
    }
}
