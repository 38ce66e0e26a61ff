/*
 * Groups a decoder's MediaCodec, a PurchaseCallbackHandler reference and a queue of pending
 * buffers that holds at most 20 entries.
 */
package pl.beltavia.babymonitor;

import android.media.MediaCodec;

import java.util.concurrent.ArrayBlockingQueue;

public final class AudioDecoderState {
	public static final int INDEX_NONE;
	public MediaCodec codec;
	public PurchaseCallbackHandler callback;
	public final ArrayBlockingQueue pendingBuffers = new ArrayBlockingQueue<>(20);

	static {
		INDEX_NONE = 0;
	}
}
