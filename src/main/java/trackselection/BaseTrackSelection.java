/*
 * Stores the track group, the indices of the chosen tracks and a type in final fields that
 * subclasses share; the tracks array reference is kept as passed.
 */
package trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

/** A selection of tracks of one group. */
public abstract class BaseTrackSelection implements TrackSelection {
    public final TrackGroup group;
    public final int[] tracks;
    public final int type;

    public BaseTrackSelection(TrackGroup group, int[] tracks, int type) {
        this.group = group;
        this.tracks = tracks;
        this.type = type;
    }
}
