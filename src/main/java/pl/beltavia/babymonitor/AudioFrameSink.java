/*
 * Callback interface that takes one audio frame's bytes with its presentation time in
 * microseconds.
 */
package pl.beltavia.babymonitor;

import java.nio.ByteBuffer;

public interface AudioFrameSink {

  void onFrame(ByteBuffer frameBytes, long presentationTimeUs);
}
