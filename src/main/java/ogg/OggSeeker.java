package ogg;

import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.SeekMap;

/**
 * Seeks within an Ogg stream: createSeekMap gives the seek map, read reads towards a seek target,
 * startSeek starts one.
 */
public interface OggSeeker {
    SeekMap createSeekMap();

    long read(ExtractorInput input);

    void startSeek(long targetGranule);
}
