package s2;

import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.SeekMap;

/** Seeks within an Ogg stream: d gives the seek map, a reads towards a seek target, e starts one. */
public interface h_2 {
    SeekMap d();

    long a(ExtractorInput input);

    void e(long targetGranule);
}
