/*
 * One Runnable type for several jobs, chosen by type, with target cast to the matching class.
 * Types 0, 1, 2 and 6 loop while a flag on the target stays true, so they need their own thread.
 * They feed audio from BabyMonitorLib.getAudio to a decoder, write queued samples to an
 * AudioTrack, read an AudioRecord into a frame sink, and relay library messages to the main
 * thread. Types 3, 4 and 5 are one-shot view updates. Type 7 and the default repost themselves on
 * the target's handler, for a countdown and a level decay.
 */
package pl.beltavia.babymonitor;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;

import pl.beltavia.petmonitor.R;

public final class TaskRunnable implements Runnable {
    /**
     * Any value outside 0 to 7 falls to the default branch, which needs a SoundLevelView target.
     */
    public final int type;
    public final Object target;

    public TaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                {
                    // The priority applies to the calling thread,
                    // so this must run on its own thread.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    AudioPlayback audioPlayback = (AudioPlayback) target;
                    while (audioPlayback.running) {
                        // A null result means no chunk; the loop simply checks running again.
                        byte[] audio = BabyMonitorLib.getAudio();
                        if (audio != null) {
                            AudioDecoderState audioDecoder = audioPlayback.decoder;
                            audioDecoder.getClass();
                            int offset = 0;
                            // Feed the audio chunk into as many codec input buffers as needed
                            do {
                                int bufferIndex;
                                try {
                                    // Blocks until the decoder frees an input buffer.
                                    bufferIndex = (Integer) audioDecoder.pendingBuffers.take();
                                } catch (InterruptedException e) {
                                    BabyMonitorLib.log(Log.ERROR, "n", "put: interrupted: " + e.getMessage());
                                    // This break leaves only the inner loop; the outer loop moves
                                    // on to the next chunk while running holds.
                                    break;
                                }
                                ByteBuffer inputBuffer = audioDecoder.codec.getInputBuffer(bufferIndex);
                                inputBuffer.clear();
                                // Chunks larger than a buffer are split: 3000 bytes into 1024-byte
                                // buffers go in as 1024, 1024 and 952.
                                int count = Math.min(inputBuffer.capacity(), audio.length - offset);
                                inputBuffer.put(audio, offset, count);
                                offset += count;
                                audioDecoder.codec.queueInputBuffer(
                                        bufferIndex, 0, inputBuffer.position(), 0L, 0);
                            } while (offset < audio.length);
                        }
                    }
                    return;
                }
            case 1:
                {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    while (true) {
                        AudioPipe audioPlayer = (AudioPipe) target;
                        try {
                            // Checked only between takes, so clearing running does not wake a take
                            // waiting on an empty queue; an interrupt ends it through the catch.
                            if (!audioPlayer.running) {
                                return;
                            }
                            short[] samples = (short[]) ((BlockingQueue) audioPlayer.callback).take();
                            int written = ((AudioTrack) audioPlayer.audioIo).write(samples, 0, samples.length);
                            // A short write is logged, not retried, so the unwritten samples are
                            // lost.
                            if (samples.length != written) {
                                BabyMonitorLib.log(
                                        Log.ERROR, "AudioPlayer", "written: " + written);
                            }
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            case 2:
                {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    AudioPipe audioPipe = (AudioPipe) target;
                    audioPipe.getClass();
                    // One buffer is reused for every read, so the sink must finish with a frame
                    // before onFrame returns; AudioRecord's ByteBuffer read needs a direct buffer.
                    ByteBuffer buffer =
                            ByteBuffer.allocateDirect(8192).order(ByteOrder.LITTLE_ENDIAN);
                    while (audioPipe.running) {
                        buffer.clear();
                        int read =
                                ((AudioRecord) audioPipe.audioIo).read(buffer, 8192);
                        // Taken after the read returns, in microseconds of the monotonic nanoTime
                        // clock.
                        long timestampMicros = System.nanoTime() / 1000;
                        if (read > 0) {
                            // read() leaves position and limit as they are: the frame ends at read
                            buffer.limit(read);
                            ((AudioFrameSink) audioPipe.callback)
                            .onFrame(buffer, timestampMicros);
                        } else {
                            // Zero or a negative error code is only logged, and the loop reads
                            // again.
                            BabyMonitorLib.log(
                                    Log.ERROR, "AudioRecorder", "No audio data? " + read);
                        }
                    }
                    return;
                }
            case 3:
                {
                    ImageActivity activity = (ImageActivity) target;
                    activity.waitingProgressBar.setVisibility(View.GONE);
                    Utils.showToast(
                            activity,
                            activity.getString(R.string.failed_to_download_make_sure_camera_mode));
                    return;
                }
            case 4:
                {
                    RecordingDownloadCallback recordingDownloadCallback = (RecordingDownloadCallback) target;
                    ImageActivity imageActivity = recordingDownloadCallback.activity;
                    // Decremented before the test: starting from 3, the first two runs request
                    // again and the third shows the toast.
                    int remaining = imageActivity.retryLimit - 1;
                    imageActivity.retryLimit = remaining;
                    if (remaining > 0) {
                        imageActivity.requestRecording();
                    } else {
                        imageActivity.waitingProgressBar.setVisibility(View.GONE);
                        Utils.showToast(
                                recordingDownloadCallback.activity,
                                recordingDownloadCallback.activity.getString(R.string.recording_does_not_exist));
                    }
                    return;
                }
            case 5:
                ((SearchFinishedTask) target).statusText.setText(R.string.connecting_timeout_keep_trying);
                return;
            case 6:
                while (((MessageDispatcher) target).enabled) {
                    String message = BabyMonitorLib.waitForMessage();
                    if (message != null) {
                        // Each message is handed to the main thread inside an ActionRunnable built
                        // with this task and 2.
                        new Handler(Looper.getMainLooper())
                                .post(
                                        new ActionRunnable(
                                                this, 2, message));
                    }
                }
                return;
            case 7:
                {
                    long now = Utils.now();
                    RecordingDialogFragment recordingDialogFragment = (RecordingDialogFragment) target;
                    long elapsed = now - recordingDialogFragment.recordStartTime;
                    if (elapsed / 1000 < 10) {
                        // Counts down over 10 seconds: at 2500 ms elapsed, 2500*100/1000/10 = 25,
                        // so the bar shows 75; at 10000 ms the other branch stops recording.
                        int progress = 100 - ((int) ((elapsed * 100) / 1000 / 10));
                        recordingDialogFragment.progressBar.setProgress(progress);
                        // Reposted every 100 ms until the 10-second mark.
                        recordingDialogFragment.handler.postDelayed(this, 100L);
                    } else {
                        recordingDialogFragment.stopRecording();
                    }
                    return;
                }
            default:
                {
                    SoundLevelView soundLevelView = (SoundLevelView) target;
                    // Each run lowers the level by one and reposts while it stays above 0, so from
                    // 3 it runs twice more, reaching 0. invalidate runs on every step, the last
                    // included.
                    int level = soundLevelView.currentLevel - 1;
                    soundLevelView.currentLevel = level;
                    if (level > 0) {
                        soundLevelView.handler.postDelayed(this, soundLevelView.sustainMillis);
                    }
                    soundLevelView.invalidate();
                    return;
                }
        }
    }
}
