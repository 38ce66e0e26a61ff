/*
 * Sets up microphone capture and AAC encoding in start and tears both down in stop. start opens a
 * 16-bit mono AudioRecord, configures a MediaCodec encoder in callback mode, and makes one
 * SinkForwarder the callback of both the encoder and the AudioPipe that reads the record on a
 * thread named AudioRecorder. If any step throws, start logs the error, releases a record that no
 * pipe holds yet, calls stop and returns false. stop ends the pipe first, then stops and releases
 * the codec and sets it to null, so calling stop again does nothing.
 */
package audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import pl.beltavia.babymonitor.AacEncoder;
import pl.beltavia.babymonitor.AudioFrameSink;
import pl.beltavia.babymonitor.AudioPipe;
import pl.beltavia.babymonitor.BabyMonitorLib;
import pl.beltavia.babymonitor.CodecCallback;
import pl.beltavia.babymonitor.EncodedFrameCallback;
import pl.beltavia.babymonitor.TaskRunnable;
import pl.beltavia.babymonitor.SinkForwarder;

/**
 * Microphone capture: an AudioRecord (44100 Hz, mono, 16-bit) read on its own thread, each raw
 * frame handed to frameListener and encoded to AAC-LC, each encoded frame handed to
 * encodedFrameListener.
 */
public final class AudioInput {
    private static final String TAG = "AudioInput";
    private static final int SAMPLE_RATE = 44100;

    public final int kind;
    public AudioFrameSink frameListener;
    public EncodedFrameCallback encodedFrameListener;
    public AacEncoder encoder;
    public AudioPipe recorder;

    public AudioInput(int kind) {
        this.kind = kind;
    }

    /** Starts recording and encoding; false (and nothing running) when either cannot start. */
    public boolean start() {
        AudioRecord record = null;
        try {
            int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 8192) * 2);
            // A failed AudioRecord setup can leave the state uninitialized instead of throwing, so
            // this check sends that case down the catch path too.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            encoder = new AacEncoder();
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192);
            encoder.codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
            // MediaCodec needs setCallback before configure to run in asynchronous mode.
            encoder.codec.setCallback(new CodecCallback(1, encoder));
            encoder.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // Microseconds per byte of 16-bit mono PCM: 1e6 / 88200, about 11.
            encoder.microsPerByte = 1000000L / (SAMPLE_RATE * 2);
            // One forwarder serves as callback for both encoder output and recorded input, which
            // links the two halves.
            SinkForwarder forwarder = new SinkForwarder(this);
            encoder.callback = forwarder;
            // The codec starts before recording begins, so a codec failure throws before the
            // microphone is recording.
            encoder.codec.start();

            recorder = new AudioPipe(2);
            recorder.callback = forwarder;
            recorder.audioIo = record;
            record.startRecording();
            // Setting running and worker before thread.start makes them visible to the new thread,
            // under Java's rule that start happens-before anything the thread does.
            recorder.running = true;
            Thread thread = new Thread(new TaskRunnable(2, recorder), "AudioRecorder");
            recorder.worker = thread;
            thread.start();
            return true;
        } catch (Exception e) {
            BabyMonitorLib.log(Log.ERROR, TAG, "start failed: " + e);
            // Only a record not yet handed to an AudioPipe is released here; once recorder exists,
            // cleanup goes through stop.
            if (recorder == null && record != null) {
                record.release();
            }
            // stop also releases an encoder that was configured before the failure.
            stop();
            return false;
        }
    }

    /** Stops the recorder thread, then the encoder. */
    public void stop() {
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        if (encoder != null && encoder.codec != null) {
            try {
                // MediaCodec.stop can throw IllegalStateException when the codec never started or
                // is in an error state; catching it lets release still run.
                encoder.codec.stop();
            } catch (IllegalStateException e) {
                BabyMonitorLib.log(Log.ERROR, TAG, "encoder stop: " + e);
            }
            encoder.codec.release();
            encoder.codec = null;
        }
    }
}
