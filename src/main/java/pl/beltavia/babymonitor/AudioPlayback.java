/*
 * Sets up live AAC playback from three parts: a MediaCodec decoder for mono 44.1 kHz AAC, an
 * AudioTrack player wrapped in AudioPipe kind 1 on its own thread, and a decode thread running
 * TaskRunnable kind 0 over this object. start must have returned true before stop is called,
 * because stop uses decoder.codec and player without null checks. On stop, the decode thread is
 * joined before the codec and the player are shut down.
 */
package pl.beltavia.babymonitor;

import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;

public final class AudioPlayback {
  public boolean running = false;
  public AudioDecoderState decoder;
  public AudioPipe player;
  public Thread decodeThread;
  public short peakSample = 0;
  public boolean muted = false;

  public final boolean start() {
    AudioDecoderState audioDecoder = new AudioDecoderState();
    decoder = audioDecoder;
    MediaCodec codec;
    try {
      // If createDecoderByType throws IOException, start returns false while player and
      // decodeThread are still null.
      codec = audioDecoder.codec = MediaCodec.createDecoderByType("audio/mp4a-latm");
    } catch (IOException e) {
      BabyMonitorLib.log(Log.ERROR, "n", "MediaCodec.createDecoderByType failed");
      e.printStackTrace();
      return false;
    }
    // MediaCodec requires setCallback before configure for asynchronous mode. Here the callback is
    // CodecCallback kind 0, bound to the decoder state.
    codec.setCallback(new CodecCallback(0, audioDecoder));
    MediaFormat format = new MediaFormat();
    format.setString("mime", "audio/mp4a-latm");
    format.setInteger("channel-count", 1);
    format.setInteger("sample-rate", 44100);
    // AAC profile 2 is AAC-LC. The csd-0 config on the next line comes from AacEncoder, so the
    // decoder is set up for the same stream format.
    format.setInteger("aac-profile", 2);
    format.setByteBuffer("csd-0", AacEncoder.buildAudioSpecificConfig());
    audioDecoder.codec.configure(format, null, null, 0);
    audioDecoder.codec.start();

    decoder.callback = new PurchaseCallbackHandler(5, this);
    AudioPipe audioPlayer = new AudioPipe(1);
    player = audioPlayer;
    // Channel value 2 is the legacy mono configuration and encoding 2 is 16-bit PCM, at the same
    // 44100 Hz as the decoder. The minimum size is used so buffering stays small.
    int minBufferSize = AudioTrack.getMinBufferSize(44100, 2, 2);
    BabyMonitorLib.log(Log.DEBUG, "AudioPlayer", "start: bufferSize: " + minBufferSize);
    // Stream type 3 is STREAM_MUSIC and mode 1 is MODE_STREAM, so PCM is written in pieces while
    // the track plays.
    AudioTrack track = new AudioTrack(3, 44100, 2, 2, minBufferSize, 1);
    audioPlayer.audioIo = track;
    track.play();
    audioPlayer.running = true;
    Thread playbackThread = new Thread(new TaskRunnable(1, audioPlayer));
    audioPlayer.worker = playbackThread;
    playbackThread.start();

    decodeThread = new Thread(new TaskRunnable(0, this));
    // running is set before the decode thread starts, so the thread sees true from its first
    // check.
    running = true;

    decodeThread.start();
    return true;
  }

  /**
   * While running, stop cancels the audio wait and interrupts the decode thread before joining it.
   * If the join is interrupted, the error is logged and teardown goes on.
   */
  public final void stop() {
    BabyMonitorLib.log(Log.DEBUG, "s", "stopping audio thread...");
    if (running) {
      running = false;
      BabyMonitorLib.cancelWaitingForAudio();
      decodeThread.interrupt();
      try {
        decodeThread.join();
      } catch (InterruptedException e) {
        BabyMonitorLib.log(Log.ERROR, "s", "stop thread failure: " + e);
      }
      decodeThread = null;
    }
    BabyMonitorLib.log(Log.DEBUG, "n", "release");
    // The codec is stopped and released only after the decode thread has been joined, and the
    // player is stopped last.
    decoder.codec.stop();
    decoder.codec.release();
    player.stop();
  }

}
