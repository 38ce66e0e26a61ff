package trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

/** A selection of one fixed track. */
public final class FixedTrackSelection extends BaseTrackSelection {
    public FixedTrackSelection(int track, int type, TrackGroup group) {
        super(group, new int[]{track}, type);
    }
}
