package pl.beltavia.babymonitor;

import android.media.MediaCodec;

import java.util.concurrent.ArrayBlockingQueue;

public final class AudioDecoderState {
	public MediaCodec codec;
	public PurchaseCallbackHandler callback;
	/**
	 * Holds at most 20 entries; put blocks and offer fails when full.
	 */
	public final ArrayBlockingQueue pendingBuffers = new ArrayBlockingQueue<>(20);
}
