/*
 * Extends BaseTrackSelection with two duration limits in milliseconds and a list of adaptation
 * checkpoints, all stored exactly as the constructor receives them. The static helper builds one
 * empty checkpoint list for each definition, so the outer list stays index-aligned with the
 * definitions array.
 */
package trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

import com.google.common.collect.ImmutableList;

/** An adaptive selection among several tracks. */
public final class AdaptiveTrackSelection extends BaseTrackSelection {
    public final int minDurationForQualityIncreaseMs;
    public final int maxDurationForQualityDecreaseMs;
    public final ImmutableList adaptationCheckpoints;

    public AdaptiveTrackSelection(TrackGroup group, int[] tracks, int type, int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs, ImmutableList adaptationCheckpoints) {
        super(group, tracks, type);
        this.minDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs;
        this.maxDurationForQualityDecreaseMs = maxDurationForQualityDecreaseMs;
        this.adaptationCheckpoints = adaptationCheckpoints;
    }

    /** One list of adaptation checkpoints per definition, index-aligned. */
    public static ImmutableList getAdaptationCheckpoints(ExoTrackSelection.Definition[] definitions) {
        // With three definitions the result is a list of three empty lists, and an empty array
        // gives an empty list.
        ImmutableList.Builder lists = ImmutableList.builder();
        for (int i = 0; i < definitions.length; i++) {
            lists.add(ImmutableList.of());
        }
        return lists.build();
    }
}
