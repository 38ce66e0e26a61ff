/*
 * Holds the parts of an AAC encoder: the MediaCodec, its format, a callback for encoded frames, a
 * byte timing value and a queue of pending buffers. buildAudioSpecificConfig finds the table
 * positions of 44100 and of one channel and packs them into two bytes.
 */
package pl.beltavia.babymonitor;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public final class AacEncoder {
	/**
	 * The position in this table is the rate index written into the config, so 44100 gives index
	 * 4.
	 */
	public static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
	public static final int[] CHANNEL_CONFIGS = {0, 1, 2, 3, 4, 5, 6, 8};
	public MediaCodec codec;
	public MediaFormat format;
	public EncodedFrameCallback callback;
	public long microsPerByte;
	public final ArrayBlockingQueue pendingBuffers = new ArrayBlockingQueue<>(20);

	// Two-byte AAC AudioSpecificConfig: AAC LC, 44100 Hz, one channel.
	public static ByteBuffer buildAudioSpecificConfig() {
		int channelIndex = -1;
		int rateIndex = -1;
		// Both searched values are in their tables, so neither index is left at -1.
		for (int index = 0; index < 13; index++) {
			if (44100 == SAMPLE_RATES[index]) {
				rateIndex = index;
			}
		}
		for (int index = 0; index < 8; index++) {
			if (1 == CHANNEL_CONFIGS[index]) {
				channelIndex = index;
			}
		}
		ByteBuffer config = ByteBuffer.allocate(2);
		// Byte 0 ORs 16 with the rate index shifted right by one: for index 4 that is 16 | 2 = 18.
		config.put(0, (byte) ((rateIndex >> 1) | 16));
		// The low bit of the rate index goes to bit 7 and the channel index starts at bit 3: (0 <<
		// 7) | (1 << 3) = 8.
		config.put(1, (byte) (((rateIndex & 1) << 7) | (channelIndex << 3)));
		return config;
	}
}
