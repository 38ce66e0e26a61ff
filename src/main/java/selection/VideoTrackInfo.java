package selection;

/** A video track choice with a primary (quality) and a secondary (preference) rank. */
public class VideoTrackInfo {
    public final int primary;
    public final int secondary;

    public VideoTrackInfo(int primary, int secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public static int compareByPrimary(VideoTrackInfo left, VideoTrackInfo right) {
        return Integer.compare(left.primary, right.primary);
    }

    public static int compareBySecondary(VideoTrackInfo left, VideoTrackInfo right) {
        return Integer.compare(left.secondary, right.secondary);
    }
}
