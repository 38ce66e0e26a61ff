package r3;

import com.google.common.collect.ImmutableList;

/** An adaptive selection among several tracks. */
public final class b_2 extends c_2 {
    public final int minDurationForQualityIncreaseMs;
    public final int maxDurationForQualityDecreaseMs;
    public final ImmutableList adaptationCheckpoints;

    public b_2(f3.g1 group, int[] tracks, int type, int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs, ImmutableList adaptationCheckpoints) {
        super(group, tracks, type);
        this.minDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs;
        this.maxDurationForQualityDecreaseMs = maxDurationForQualityDecreaseMs;
        this.adaptationCheckpoints = adaptationCheckpoints;
    }

    /** One list of adaptation checkpoints per definition, index-aligned. */
    public static ImmutableList m(q[] definitions) {
        ImmutableList.Builder lists = ImmutableList.builder();
        for (int i = 0; i < definitions.length; i++) {
            lists.add(ImmutableList.of());
        }
        return lists.build();
    }
}
