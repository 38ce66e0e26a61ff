package source;

/** A stream of media samples. */
public interface SampleReader {
    boolean isReady();

    void maybeThrowError();

    int readData(com.google.android.gms.internal.measurement.m3_2 holder, decoder.InputBuffer buffer, int readFlags);

    int skipData(long positionUs);
}
