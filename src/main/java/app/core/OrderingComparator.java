package app.core;

import com.google.common.collect.ComparisonChain;

import frame.FrameState;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import media.Metric;

import ranking.Record;

import sample.SampleKey;

import selection.Interval;
import selection.Layout;
import selection.Span;

import track.ChunkInfo;
import track.TrackEntry;

/**
 * One comparator whose ordering is chosen by kind. Each kind casts both arguments to its own type,
 * so passing objects of a different type throws ClassCastException.
 */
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
                byte[] firstBytes = (byte[]) first;
                byte[] secondBytes = (byte[]) second;
                // Length decides first, so a shorter array always sorts before a longer one,
                // whatever its content.
                if (firstBytes.length != secondBytes.length) {
                    result = firstBytes.length - secondBytes.length;
                } else {
                    result = 0;
                    for (int index = 0; index < firstBytes.length; index++) {
                        byte left = firstBytes[index];
                        byte right = secondBytes[index];
                        if (left != right) {
                            // Bytes compare as signed values. For example, (byte) 0x80 is -128 and
                            // 0x7F is 127, so -128 - 127 = -255 and 0x80 sorts first.
                            return left - right;
                        }
                    }
                }
                return result;
            case 1:
            // Any kind without its own case lands here and orders files by last-modified time,
            // oldest first. A missing file reports 0 and so sorts first.
            default:
                File file = (File) first;
                File file2 = (File) second;
                return Long.compare(file.lastModified(), file2.lastModified());
            case 2:
                // The arguments are swapped, so a higher score sorts first.
                return Integer.compare(((SampleKey) second).score, ((SampleKey) first).score);
            case 3:
                TrackEntry trackEntry = (TrackEntry) first;
                TrackEntry trackEntry2 = (TrackEntry) second;
                return Integer.compare(trackEntry.header.index, trackEntry2.header.index);
            case 4:
                ChunkInfo chunkInfo = (ChunkInfo) first;
                ChunkInfo chunkInfo2 = (ChunkInfo) second;
                return Long.compare(chunkInfo.timestamp, chunkInfo2.timestamp);
            case 5:
                FrameState frameState = (FrameState) first;
                // Second minus first gives descending order.
                return ((FrameState) second).order - frameState.order;
            case 6:
                List list = (List) first;
                List list2 = (List) second;
                // Only the first element of each list is compared. An empty list throws
                // IndexOutOfBoundsException.
                return ((Interval) list.get(0)).compareWith((Interval) list2.get(0));
            case 7:
                Integer num = (Integer) first;
                Integer num2 = (Integer) second;
                // -1 sorts before every other value
                if (num.intValue() == -1) {
                    if (num2.intValue() == -1) {
                        return 0;
                    }
                    return -1;
                }
                if (num2.intValue() == -1) {
                    return 1;
                }
                return num.intValue() - num2.intValue();
            case 8:
                Integer num3 = (Integer) first;
                Integer num4 = (Integer) second;
                // Every pair compares equal, so a stable sort keeps the input order.
                return 0;
            case 9:
                List list3 = (List) first;
                List list4 = (List) second;
                // Lists are ordered by their greatest span by primary order, then by size, then by
                // their greatest span by secondary order. Collections.max throws
                // NoSuchElementException on an empty list.
                Span span = (Span) Collections.max(list3, new OrderingComparator(11));
                Span span2 = (Span) Collections.max(list4, new OrderingComparator(12));
                return ComparisonChain.start().compare(span, span2, new OrderingComparator(13))
                        .compare(list3.size(), list4.size())
                        .compare((Span) Collections.max(list3, new OrderingComparator(14)),
                                (Span) Collections.max(list4, new OrderingComparator(15)),
                                new OrderingComparator(16))
                        .result();
            case 10:
                List list5 = (List) first;
                List list6 = (List) second;
                // This relies on Layout's natural ordering. An empty list throws
                // NoSuchElementException.
                return ((Layout) Collections.max(list5)).compareWith((Layout) Collections.max(list6));
            case 11:
                return Span.compareByPrimary((Span) first, (Span) second);
            case 12:
                return Span.compareByPrimary((Span) first, (Span) second);
            case 13:
                return Span.compareByPrimary((Span) first, (Span) second);
            case 14:
                return Span.compareBySecondary((Span) first, (Span) second);
            case 15:
                return Span.compareBySecondary((Span) first, (Span) second);
            case 16:
                return Span.compareBySecondary((Span) first, (Span) second);
            case 17:
                Record record = (Record) first;
                Record record2 = (Record) second;
                // Score descending, then key ascending, then value ascending.
                int result2 = Integer.compare(record2.score, record.score);
                if (result2 == 0) {
                    result2 = record.key.compareTo(record2.key);
                    if (result2 == 0) {
                        return record.value.compareTo(record2.value);
                    }
                }
                return result2;
            case 18:
                Record record3 = (Record) first;
                Record record4 = (Record) second;
                // Every step is swapped here: rank, key and value all sort descending.
                int result3 = Integer.compare(record4.rank, record3.rank);
                if (result3 == 0) {
                    result3 = record4.key.compareTo(record3.key);
                    if (result3 == 0) {
                        return record4.value.compareTo(record3.value);
                    }
                }
                return result3;
            case 19:
                Metric metric = (Metric) first;
                Metric metric2 = (Metric) second;
                return metric.index - metric2.index;
            case 20:
                Metric metric3 = (Metric) first;
                Metric metric4 = (Metric) second;
                // Float.compare puts NaN after every other value and -0.0 before 0.0.
                return Float.compare(metric3.weight, metric4.weight);
        }
    }
}
