/*
 * Bridges the audio input to its AAC encoder, handing each raw frame first to the pipeline's
 * optional frame listener. The frame is then split across as many encoder input buffers as it
 * needs, each queued with a timestamp that advances with the bytes copied. Encoded frames reaching
 * onFrameEncoded are relayed to the pipeline's optional encoded-frame listener.
 */
package pl.beltavia.babymonitor;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

public final class SinkForwarder implements EncodedFrameCallback, AudioFrameSink {

    public final audio.AudioInput pipeline;

    public SinkForwarder(audio.AudioInput pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public final void onFrame(ByteBuffer buffer, long systemTimestampMicros) {
        // The listener gets the same buffer before copying, so any position it consumes is skipped
        // by the encoder.
        AudioFrameSink sink = this.pipeline.frameListener;
        if (sink != null) {
            sink.onFrame(buffer, systemTimestampMicros);
        }
        AacEncoder encoder = this.pipeline.encoder;
        // Throws NullPointerException at once if the pipeline has no encoder.
        encoder.getClass();
        long presentationTimeUs = systemTimestampMicros;
        // The body runs once before the remaining test, so an empty frame still queues one
        // zero-length buffer at the original timestamp.
        do {
            int bufferIndex;
            try {
                // Blocks until the encoder hands back a free input buffer index.
                bufferIndex = (Integer) encoder.pendingBuffers.take();
            } catch (InterruptedException e) {
                BabyMonitorLib.log(
                        Log.ERROR,
                        "p",
                        "put_asyncBuffers: freeInputBuffers.take: interrupted: " + e.getMessage());
                // Each early return drops the rest of this frame.
                return;
            }

            ByteBuffer codecBuffer;
            try {
                codecBuffer = encoder.codec.getInputBuffer(bufferIndex);
            } catch (IllegalStateException e) {
                BabyMonitorLib.log(
                        Log.ERROR,
                        "p",
                        "put_asyncBuffers: getInputBuffer: illegal state: " + e.getMessage());
                return;
            }

            codecBuffer.clear();
            int originalLimit = buffer.limit();
            int position = buffer.position();
            // Copy only as much as fits into the codec's input buffer
            buffer.limit(
                    Math.min(
                            position + codecBuffer.remaining(),
                            originalLimit));
            codecBuffer.put(buffer);
            // Restoring the limit exposes the rest: 5000 bytes into 2048-byte buffers go out as
            // 2048, 2048 and 904.
            buffer.limit(originalLimit);

            try {
                // The size is the byte count just copied, and flags are 0.
                encoder.codec.queueInputBuffer(
                        bufferIndex, 0, codecBuffer.position(), presentationTimeUs, 0);
            } catch (MediaCodec.CodecException e) {
                BabyMonitorLib.log(
                        Log.ERROR,
                        "p",
                        "put_asyncBuffers: queueInputBuffer: codec exception: " + e.getMessage());
                return;
            } catch (IllegalStateException e) {
                BabyMonitorLib.log(
                        Log.ERROR,
                        "p",
                        "put_asyncBuffers: queueInputBuffer: illegal state exception: "
                                + e.getMessage());
                return;
            }

            // Each following chunk starts microsPerByte later for every copied byte. For
            // example, 2048 bytes advance it by 2048 × microsPerByte.
            presentationTimeUs += (encoder.microsPerByte * codecBuffer.position());
        } while (buffer.remaining() > 0);
    }

    @Override
    public final void onFrameEncoded(
            ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, MediaFormat mediaFormat) {
        EncodedFrameCallback encodedCallback = this.pipeline.encodedFrameListener;
        if (encodedCallback != null) {
            encodedCallback.onFrameEncoded(buffer, bufferInfo, mediaFormat);
        }
    }
}
