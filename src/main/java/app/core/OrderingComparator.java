/*
 * Provides many orderings through one Comparator whose kind, fixed at construction, picks the rule
 * used in compare: byte arrays, files by modification time, scores, track and chunk positions,
 * lists of track infos, ranked records and weighted samples. Kind 9 builds further instances
 * (kinds 11 to 16) to pick the best element of each list before comparing. Any kind outside 0 to
 * 20 behaves like kind 1. Each kind casts both arguments, so callers must pass the types that kind
 * expects.
 */
package app.core;

import com.google.common.collect.ComparisonChain;

import frame.FrameState;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import media.WeightedSample;

import ranking.Record;

import sample.SampleKey;

import selection.TextTrackInfo;
import selection.AudioTrackInfo;
import selection.VideoTrackInfo;

import track.ChunkInfo;
import track.TrackEntry;

public final class OrderingComparator implements Comparator {
    public final int kind;

    public OrderingComparator(int kind) {
        this.kind = kind;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        int result;
        switch (this.kind) {
            case 0:
                // Shorter arrays come first; equal lengths compare by the first differing byte as
                // a signed value, so {1, 2} precedes {1, 2, 3} and {1, -1} precedes {1, 5}.
                byte[] firstBytes = (byte[]) first;
                byte[] secondBytes = (byte[]) second;
                if (firstBytes.length != secondBytes.length) {
                    result = firstBytes.length - secondBytes.length;
                } else {
                    result = 0;
                    for (int index = 0; index < firstBytes.length; index++) {
                        byte left = firstBytes[index];
                        byte right = secondBytes[index];
                        if (left != right) {
                            return left - right;
                        }
                    }
                }
                return result;
            case 1:
            // Oldest file first; lastModified returns 0 for a file that does not exist, so such
            // files sort to the front.
            default:
                File firstFile = (File) first;
                File secondFile = (File) second;
                return Long.compare(firstFile.lastModified(), secondFile.lastModified());
            case 2:
                // Arguments are swapped, so higher scores come first.
                return Integer.compare(((SampleKey) second).score, ((SampleKey) first).score);
            case 3:
                TrackEntry firstEntry = (TrackEntry) first;
                TrackEntry secondEntry = (TrackEntry) second;
                return Integer.compare(firstEntry.header.index, secondEntry.header.index);
            case 4:
                ChunkInfo firstChunk = (ChunkInfo) first;
                ChunkInfo secondChunk = (ChunkInfo) second;
                return Long.compare(firstChunk.timestamp, secondChunk.timestamp);
            case 5:
                FrameState firstState = (FrameState) first;
                // Descending by order, since the second operand leads the subtraction.
                return ((FrameState) second).order - firstState.order;
            case 6:
                List firstTextInfos = (List) first;
                List secondTextInfos = (List) second;
                // Only the first element of each list is compared; an empty list fails at get(0).
                return ((TextTrackInfo) firstTextInfos.get(0)).compareWith((TextTrackInfo) secondTextInfos.get(0));
            case 7:
                Integer firstValue = (Integer) first;
                Integer secondValue = (Integer) second;
                // -1 sorts before every other value
                if (firstValue.intValue() == -1) {
                    if (secondValue.intValue() == -1) {
                        return 0;
                    }
                    return -1;
                }
                if (secondValue.intValue() == -1) {
                    return 1;
                }
                // Remaining values are ascending; e.g. [3, -1, 1] sorts to [-1, 1, 3].
                return firstValue.intValue() - secondValue.intValue();
            case 8:
                // Treats every pair as equal, so a stable sort keeps the input order.
                return 0;
            case 9:
                List firstVideoInfos = (List) first;
                List secondVideoInfos = (List) second;
                // Compares each list's best element by the primary rule first, then list sizes,
                // and on a tie the best elements by the secondary rule; an empty list makes
                // Collections.max throw NoSuchElementException.
                VideoTrackInfo firstBest = (VideoTrackInfo) Collections.max(firstVideoInfos, new OrderingComparator(11));
                VideoTrackInfo secondBest = (VideoTrackInfo) Collections.max(secondVideoInfos, new OrderingComparator(12));
                return ComparisonChain.start().compare(firstBest, secondBest, new OrderingComparator(13))
                        .compare(firstVideoInfos.size(), secondVideoInfos.size())
                        .compare((VideoTrackInfo) Collections.max(firstVideoInfos, new OrderingComparator(14)),
                                (VideoTrackInfo) Collections.max(secondVideoInfos, new OrderingComparator(15)),
                                new OrderingComparator(16))
                        .result();
            case 10:
                List firstAudioInfos = (List) first;
                List secondAudioInfos = (List) second;
                // This relies on AudioTrackInfo's natural ordering. An empty list throws
                // NoSuchElementException.
                return ((AudioTrackInfo) Collections.max(firstAudioInfos)).compareWith((AudioTrackInfo) Collections.max(secondAudioInfos));
            case 11:
                // Kinds 11 to 13 all delegate to the primary rule and kinds 14 to 16 to the
                // secondary one; kind 9 uses them.
                return VideoTrackInfo.compareByPrimary((VideoTrackInfo) first, (VideoTrackInfo) second);
            case 12:
                return VideoTrackInfo.compareByPrimary((VideoTrackInfo) first, (VideoTrackInfo) second);
            case 13:
                return VideoTrackInfo.compareByPrimary((VideoTrackInfo) first, (VideoTrackInfo) second);
            case 14:
                return VideoTrackInfo.compareBySecondary((VideoTrackInfo) first, (VideoTrackInfo) second);
            case 15:
                return VideoTrackInfo.compareBySecondary((VideoTrackInfo) first, (VideoTrackInfo) second);
            case 16:
                return VideoTrackInfo.compareBySecondary((VideoTrackInfo) first, (VideoTrackInfo) second);
            case 17:
                Record firstRecord = (Record) first;
                Record secondRecord = (Record) second;
                // Higher score first, then key and value ascending; e.g. scores 5 and 3 put the 5
                // first whatever the keys.
                int order = Integer.compare(secondRecord.score, firstRecord.score);
                if (order == 0) {
                    order = firstRecord.key.compareTo(secondRecord.key);
                    if (order == 0) {
                        return firstRecord.value.compareTo(secondRecord.value);
                    }
                }
                return order;
            case 18:
                Record firstRanked = (Record) first;
                Record secondRanked = (Record) second;
                // Unlike kind 17, every level is descending: higher rank, then larger key, then
                // larger value first.
                int rankOrder = Integer.compare(secondRanked.rank, firstRanked.rank);
                if (rankOrder == 0) {
                    rankOrder = secondRanked.key.compareTo(firstRanked.key);
                    if (rankOrder == 0) {
                        return secondRanked.value.compareTo(firstRanked.value);
                    }
                }
                return rankOrder;
            case 19:
                WeightedSample firstSample = (WeightedSample) first;
                WeightedSample secondSample = (WeightedSample) second;
                // Ascending by index, computed by subtraction.
                return firstSample.index - secondSample.index;
            case 20:
                WeightedSample firstWeighted = (WeightedSample) first;
                WeightedSample secondWeighted = (WeightedSample) second;
                // Ascending by weight; Float.compare places NaN after every number and -0.0 before
                // 0.0.
                return Float.compare(firstWeighted.weight, secondWeighted.weight);
        }
    }
}
