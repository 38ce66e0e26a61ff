/*
 * Routes MediaCodec's asynchronous callbacks to one of two targets chosen by kind. Kind 0 drives
 * an audio decoder whose PCM output goes to playback, and any other kind drives an AAC encoder
 * whose encoded frames go to its callback. Input buffer indices are only queued on the target's
 * pendingBuffers, to be filled elsewhere. Output buffers are consumed here and released straight
 * back to the codec. For the encoder, onOutputFormatChanged stores the format that later encoded
 * frames are delivered with.
 */
package pl.beltavia.babymonitor;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;

/**
 * Kind 0 requires target to be an AudioDecoderState. Every other kind requires an AacEncoder. A
 * mismatch fails with a ClassCastException at the first callback.
 */
public final class CodecCallback extends MediaCodec.Callback {

    // Merged MediaCodec callback functions for AudioDecoderState (kind 0) and AacEncoder
    public final int kind;
    public final Object target;

    /**
     * kind and target are fixed at construction, and every callback casts target again on each
     * call.
     */
    public CodecCallback(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onError(MediaCodec codec, MediaCodec.CodecException e) {
        // Errors are only logged, under tag n for the decoder and p for the encoder; the codec is
        // neither stopped nor reset here.
        switch (this.kind) {
            case 0:
                final String decoderTag = "n";
                BabyMonitorLib.log(Log.ERROR, decoderTag, "onError: " + e.getMessage());
                break;
            default:
                final String encoderTag = "p";
                BabyMonitorLib.log(Log.ERROR, encoderTag, "onError: " + e.getMessage());
                break;
        }
    }

    @Override
    public final void onInputBufferAvailable(MediaCodec codec, int index) {
        switch (this.kind) {
            case 0:
                AudioDecoderState decoderState = (AudioDecoderState) this.target;
                // The index is queued rather than filled here, so the codec waits on that buffer
                // until whatever drains pendingBuffers queues input into it.
                decoderState.pendingBuffers.add(index);
                break;
            default:
                AacEncoder aacEncoder = (AacEncoder) this.target;
                aacEncoder.pendingBuffers.add(index);
                break;
        }
    }

    @Override
    public final void onOutputBufferAvailable(MediaCodec codec, int bufferIndex, MediaCodec.BufferInfo info) {
        switch (this.kind) {
            case 0:
                ByteBuffer output = codec.getOutputBuffer(bufferIndex);
                AudioDecoderState decoderState = (AudioDecoderState) this.target;
                PurchaseCallbackHandler playbackCallback = decoderState.callback;

                int remaining = output.remaining();
                // Each 16-bit sample is two bytes, so a 4096-byte buffer gives remaining = 2048
                // shorts; a lone trailing byte would be dropped by the integer division.
                short[] pcmData = new short[remaining /= 2];
                // get fills the whole array from the buffer's current position, reading the
                // decoded PCM as little-endian shorts.
                output.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcmData);

                // Find highest recorded sample value
                for (int i = 0; i < remaining; i++) {
                    AudioPlayback audioPlayback = (AudioPlayback) playbackCallback.owner;
                    // peakSample only ever rises here, and it rises even while muted because this
                    // loop runs before the muted check.
                    if (audioPlayback.peakSample < pcmData[i])
                        audioPlayback.peakSample = pcmData[i];
                }

                AudioPlayback audioPlayback = (AudioPlayback) playbackCallback.owner;
                // Samples are queued for the player only while muted is false.
                if (!audioPlayback.muted) {
                    // Queue the samples for the player
                    AudioPipe audioPipe = audioPlayback.player;
                    // BlockingQueue.add throws instead of blocking when the queue is full, so a
                    // slow player causes this buffer's samples to be dropped and logged rather
                    // than stalling the codec callback.
                    try {
                        ((BlockingQueue) audioPipe.callback).add(pcmData);
                    } catch (Exception e) {
                        BabyMonitorLib.log(Log.ERROR, "AudioPlayer", "enqueue error: " + e.getMessage());
                    }
                }

                // Both branches clear and release the buffer only after its data has been copied
                // out or handed on; false releases it without rendering it to a surface.
                output.clear();
                decoderState.codec.releaseOutputBuffer(bufferIndex, false);
                break;
            default:
                output = codec.getOutputBuffer(bufferIndex);
                AacEncoder aacEncoder = (AacEncoder) this.target;
                // The buffer is released as soon as onFrameEncoded returns, so the callback must
                // copy any bytes it needs before returning.
                aacEncoder.callback.onFrameEncoded(output, info, aacEncoder.format);
                // Release encoder buffer
                output.clear();
                aacEncoder.codec.releaseOutputBuffer(bufferIndex, false);
                break;
        }
    }

    @Override
    public final void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        switch (this.kind) {
            case 0:
                final String decoderTag = "n";
                BabyMonitorLib.log(Log.DEBUG, decoderTag, "onOutputFormatChanged: " + format.toString());
                break;
            default:
                final String encoderTag = "p";
                // The new format is kept on the encoder so that every later frame is passed to
                // onFrameEncoded with it.
                BabyMonitorLib.log(Log.DEBUG, encoderTag, "onOutputFormatChanged: " + format.toString());
                ((AacEncoder) this.target).format = format;
                break;
        }
    }
}
