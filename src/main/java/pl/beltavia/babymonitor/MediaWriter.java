/*
 * Records one MP4 clip per writer: start opens the H.264 encoder and muxer, putVideoData and
 * putAudioData feed it, and stop closes it. Each video frame is copied into an encoder input
 * buffer, and the encoder output is drained right away on the same call. The first output-format
 * change adds the video track, plus an audio track if a format has arrived, and starts the muxer.
 * The public methods are synchronized on the writer, so the encoder, muxer and track fields stay
 * consistent across calling threads.
 */
package pl.beltavia.babymonitor;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes an event clip as MP4: camera frames (YUV_420_888) are encoded to H.264 here, the AAC
 * frames come already encoded from the microphone pipeline. The muxer starts with the first
 * encoded video format; audio seen before then gives its track, earlier audio frames are dropped.
 */
public final class MediaWriter {
    private static final String TAG = "MediaWriter";
    private static final long TIMEOUT_US = 10000;

    public MediaCodec videoEncoder;
    public MediaMuxer muxer;
    public MediaFormat audioFormat;
    public int videoTrack = -1;
    public int audioTrack = -1;
    public boolean muxerStarted = false;
    public int width;
    public int height;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    /** cameraState (the last putImage result) is not needed for writing. */
    public synchronized boolean start(String path, int width, int height, int orientationDegrees, int cameraState) {
        this.width = width;
        this.height = height;
        try {
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            // Bit rate is four bits per pixel per second, e.g. 640x480 gives 1,228,800.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            // An I420 frame holds one full luma plane and two quarter-size chroma planes, so
            // 640x480 needs 307200 * 3 / 2 = 460800 bytes.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height * 3 / 2);
            videoEncoder = MediaCodec.createEncoderByType("video/avc");
            videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            videoEncoder.start();
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(orientationDegrees);
            return true;
        } catch (IOException | RuntimeException e) {
            BabyMonitorLib.log(Log.ERROR, TAG, "start failed: " + e);
            // stop releases whatever was created before the failure and nulls the fields, so later
            // put calls return early.
            stop();
            return false;
        }
    }

    /** Copies the frame (I420) into the encoder; the caller closes the image afterwards. */
    public synchronized void putVideoData(Image image) {
        if (videoEncoder == null) {
            return;
        }
        try {
            // Waits up to 10 ms for a free input buffer; if none comes the frame is dropped, but
            // pending output is still drained.
            int index = videoEncoder.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer input = videoEncoder.getInputBuffer(index);
                input.clear();
                Image.Plane[] planes = image.getPlanes();
                for (int p = 0; p < 3; p++) {
                    // Chroma planes are half size, rounded down: width 641 copies 320 chroma
                    // columns.
                    int w = p == 0 ? width : width / 2;
                    int h = p == 0 ? height : height / 2;
                    ByteBuffer plane = planes[p].getBuffer();
                    int rowStride = planes[p].getRowStride();
                    int pixelStride = planes[p].getPixelStride();
                    for (int y = 0; y < h; y++) {
                        for (int x = 0; x < w; x++) {
                            // Strides turn any plane layout into packed planar bytes; a pixel
                            // stride of 2 skips interleaved chroma. Offsets past the plane limit
                            // write 0 instead of throwing.
                            int i = y * rowStride + x * pixelStride;
                            input.put(i < plane.limit() ? plane.get(i) : 0);
                        }
                    }
                }
                // Image timestamps are nanoseconds; the codec expects microseconds.
                videoEncoder.queueInputBuffer(index, 0, input.position(), image.getTimestamp() / 1000, 0);
            }
            drainVideo();
        } catch (RuntimeException e) {
            BabyMonitorLib.log(Log.ERROR, TAG, "putVideoData: " + e);
        }
    }

    /** Writes one encoded AAC frame; the caller releases the buffer afterwards. */
    public synchronized void putAudioData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, MediaFormat format) {
        if (muxer == null || format == null) {
            return;
        }
        // Only the latest format is kept, because drainVideo needs it to add the audio track;
        // these frames are not written.
        if (!muxerStarted) {
            audioFormat = format;
            return;
        }
        // audioTrack stays -1 when no format arrived before the muxer started, so that clip has no
        // audio. Config buffers are skipped, as the track format already carries them.
        if (audioTrack >= 0 && bufferInfo.size > 0 && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
            try {
                muxer.writeSampleData(audioTrack, buffer, bufferInfo);
            } catch (RuntimeException e) {
                BabyMonitorLib.log(Log.ERROR, TAG, "putAudioData: " + e);
            }
        }
    }

    private void drainVideo() {
        while (true) {
            // Timeout 0 polls without waiting.
            int index = videoEncoder.dequeueOutputBuffer(info, 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Tracks must be added before muxer.start, which happens only here.
                videoTrack = muxer.addTrack(videoEncoder.getOutputFormat());
                if (audioFormat != null) {
                    audioTrack = muxer.addTrack(audioFormat);
                }
                muxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer output = videoEncoder.getOutputBuffer(index);
                if (muxerStarted && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    muxer.writeSampleData(videoTrack, output, info);
                }
                videoEncoder.releaseOutputBuffer(index, false);
            } else if (index != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Any other code, such as try-again-later, ends the drain; buffers-changed just
                // loops again.
                return;
            }
        }
    }

    /** Ends the clip; safe to call after a failed start. */
    public synchronized void stop() {
        try {
            if (videoEncoder != null) {
                videoEncoder.stop();
                videoEncoder.release();
            }
            if (muxer != null) {
                if (muxerStarted) {
                    // Stopping a MediaMuxer that never started throws.
                    muxer.stop();
                }
                muxer.release();
            }
        } catch (RuntimeException e) {
            BabyMonitorLib.log(Log.ERROR, TAG, "stop: " + e);
        }
        // Reset runs even after an exception, so the writer is always left stopped.
        videoEncoder = null;
        muxer = null;
        muxerStarted = false;
    }
}
