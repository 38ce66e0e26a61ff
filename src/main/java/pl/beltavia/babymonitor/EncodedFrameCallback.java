/*
 * Receives an encoded buffer together with its MediaCodec buffer info and the output format.
 * AacEncoder holds one of these as its callback.
 */
package pl.beltavia.babymonitor;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface EncodedFrameCallback {
	void onFrameEncoded(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, MediaFormat mediaFormat);
}
