/*
 * Bundles several unrelated helpers behind one untyped data slot and one int counter, whose
 * meanings are fixed by the constructor used. The helpers are a growable list of longs, a cursor
 * over a list of items, a reader for variable-length integers over an 8-byte scratch buffer, and a
 * depth-limited recursive converter of objects into maps, lists and strings. The rest are a lazy
 * media codec lookup, an accessibility command that moves a bottom sheet, and a Room schema check
 * of the events and sessions tables. Each method casts data to the type it expects, so an instance
 * works only with the methods matching its constructor.
 */
package app.core;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.view.View;

import com.google.android.exoplayer2.util.ParsableByteArray;

import codec.CodecQuery;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import config.Defaults;
import config.Snapshot;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import io.sentry.ILogger;
import io.sentry.SentryLevel;
import io.sentry.util.JsonSerializationUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicIntegerArray;

import model.Item;

import pl.beltavia.babymonitor.db.AppDatabase_Impl;

import androidx.core.provider.FontsContractCompat.FontInfo;

import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.RoomOpenHelper.ValidationResult;

import java.io.IOException;

/**
 * Implements both an accessibility command and a codec query; which of these calls work depends on
 * what the constructor stored in data.
 */
public final class DataHelper implements AccessibilityViewCommand, CodecQuery {
    /**
     * Runtime type is chosen by the constructor: a long or int array, a byte buffer, a Defaults
     * value, a set of objects on the current serialization path, a list, a bottom sheet behaviour,
     * a font array, a database, or null.
     */
    public Object data;
    /**
     * Meaning follows data: list size for the long array, cursor for the item list, running byte
     * total for readVint, depth limit for serialize, codec-list kind for the codec lookup, target
     * sheet state for perform, or a font status code.
     */
    public int count;

    /**
     * Kind 4 starts an empty long list with room for 32 values, kind 6 stores Defaults.DEFAULT for
     * toResult, and any other kind allocates the 8-byte scratch buffer used by readVint; count
     * starts at zero in all three cases.
     */
    public DataHelper(int kind) {
        if (kind != 4) {
            if (kind != 6) {
                this.data = new ParsableByteArray(8);
                return;
            }
            this.data = Defaults.DEFAULT;
            return;
        }
        this.data = new long[32];
    }

    /**
     * Pairs Defaults.DEFAULT with a count of zero, so toResult then yields a Snapshot of those two
     * values.
     */
    public static DataHelper createDefault() {
        return new DataHelper(6);
    }

    /**
     * Compares the expected layout of the events table, then of the sessions table, with what the
     * open database reports, and returns a failed result describing the first table that differs;
     * sessions is read only when events matches.
     */
    public static ValidationResult processColumns(SupportSQLiteDatabase db) {
        HashMap columns = new HashMap(7);
        // Each Column gives name, SQL type, not-null flag, primary key position (1 for the key
        // column, 0 otherwise) and default value as SQL text.
        columns.put("event_id", new Column("event_id", "INTEGER", true, 1, null, 1));
        columns.put("session_id", new Column("session_id", "INTEGER", true, 0, null, 1));
        columns.put("device_id", new Column("device_id", "INTEGER", true, 0, "0", 1));
        columns.put("timestamp", new Column("timestamp", "INTEGER", true, 0, null, 1));
        columns.put("event_type", new Column("event_type", "INTEGER", true, 0, null, 1));
        columns.put("image", new Column("image", "INTEGER", true, 0, "0", 1));
        columns.put("recording", new Column("recording", "INTEGER", true, 0, "0", 1));
        HashSet foreignKeys = new HashSet(1);
        // Expects a foreign key from events.session_id to sessions.session_id that cascades
        // deletes and takes no action on updates, plus a non-unique index on that column.
        foreignKeys.add(new ForeignKey("sessions", "CASCADE", "NO ACTION", Arrays.asList("session_id"), Arrays.asList("session_id")));
        HashSet indices = new HashSet(1);
        indices.add(new Index("index_events_session_id", false, Arrays.asList("session_id")));
        TableInfo expected = new TableInfo("events", columns, foreignKeys, indices);
        TableInfo found = TableInfo.read(db, "events");
        // TableInfo equality covers columns, foreign keys and indices, so drift in any of them
        // fails validation with both layouts in the message.
        if (!expected.equals(found)) {
            return new ValidationResult(false, "events(pl.beltavia.babymonitor.db.Event).\n Expected:\n" + expected + "\n" + " Found:\n" + found);
        } else {
            HashMap sessionColumns = new HashMap(3);
            sessionColumns.put("session_id", new Column("session_id", "INTEGER", true, 1, null, 1));
            sessionColumns.put("start", new Column("start", "INTEGER", true, 0, null, 1));
            sessionColumns.put("local", new Column("local", "INTEGER", true, 0, "false", 1));
            HashSet sessionForeignKeys = new HashSet(0);
            HashSet sessionIndices = new HashSet(0);
            TableInfo expectedSessions = new TableInfo("sessions", sessionColumns, sessionForeignKeys, sessionIndices);
            TableInfo foundSessions = TableInfo.read(db, "sessions");
            if (!expectedSessions.equals(foundSessions)) {
                return new ValidationResult(false, "sessions(pl.beltavia.babymonitor.db.Session).\n Expected:\n" + expectedSessions + "\n" + " Found:\n" + foundSessions);
            } else {
                // Both tables match, so the result carries no message.
                return new ValidationResult(true, null);
            }
        }
    }

    @Override
    public final boolean isFeatureRequired(String feature, MediaCodecInfo.CodecCapabilities codecCapabilities) {
        return codecCapabilities.isFeatureRequired(feature);
    }

    /**
     * Reads the codec list once and keeps the array in data; count, set by the boolean
     * constructor, picks regular or all codecs, and data must still be null from that constructor
     * for the load to run.
     */
    @Override
    public final int getCodecCount() {
        if (this.data == null) {
            this.data = new MediaCodecList(this.count).getCodecInfos();
        }
        return ((MediaCodecInfo[]) this.data).length;
    }

    @Override
    public final MediaCodecInfo getCodecInfoAt(int index) {
        // Same lazy load as getCodecCount, so whichever of the two runs first builds the array; an
        // index outside it throws ArrayIndexOutOfBoundsException.
        if (this.data == null) {
            this.data = new MediaCodecList(this.count).getCodecInfos();
        }
        return ((MediaCodecInfo[]) this.data)[index];
    }

    /**
     * Appends to the long list, doubling the array when count reaches its length; with the 32-slot
     * start, the 33rd value first copies the array into 64 slots.
     */
    public final void append(long value) {
        long[] values = (long[]) this.data;
        if (this.count == values.length) {
            this.data = Arrays.copyOf(values, this.count * 2);
        }
        ((long[]) this.data)[this.count++] = value;
    }

    @Override
    public final boolean isFeatureSupported(String feature, String mimeType, MediaCodecInfo.CodecCapabilities codecCapabilities) {
        return codecCapabilities.isFeatureSupported(feature);
    }

    @Override
    public final boolean secureDecodersExplicit() {
        return true;
    }

    /**
     * Casts data to Defaults, so it fits instances built with kind 6 or createDefault.
     */
    public final Snapshot toResult() {
        return new Snapshot(count, (Defaults) data);
    }

    /**
     * Moves the bottom sheet to the state stored in count by the (BottomSheetBehavior, int)
     * constructor and reports the command as handled.
     */
    @Override
    public final boolean perform(View view, CommandArguments arguments) {
        ((BottomSheetBehavior) this.data).setState(this.count);
        return true;
    }

    /**
     * Bounds are checked against count, not the array length, so spare capacity is never readable:
     * after three appends into 32 slots, get(3) throws "Invalid index 3, size is 3".
     */
    public final long get(int index) {
        if (index < 0 || index >= this.count) {
            throw new IndexOutOfBoundsException(new StringBuilder("Invalid index ").append(index).append(", size is ").append(this.count).toString());
        }
        return ((long[]) this.data)[index];
    }

    /**
     * count is the cursor into the item list; the size is read on each call, so items added to the
     * list later are still reached.
     */
    public boolean hasNext() {
        return this.count < ((List) this.data).size();
    }

    /**
     * Turns each key into its toString and each value through serialize, keeping null values as
     * null entries; keys whose strings coincide, such as Integer 1 and "1", collapse into one
     * entry, the later one in iteration order winning.
     */
    public final HashMap serializeMap(Map map, ILogger logger) {
        HashMap result = new HashMap();
        for (Object key : map.keySet()) {
            Object value = map.get(key);
            if (value != null) {
                result.put(key.toString(), serialize(logger, value));
                continue;
            }
            result.put(key.toString(), null);
        }
        return result;
    }

    /**
     * Returns the item at the cursor and advances it; the element is cast to Item without a check.
     */
    public final Item next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return (Item) ((List) this.data).get(this.count++);
    }

    /**
     * Reads a length-prefixed integer: the number of leading zero bits in the first byte gives how
     * many more bytes follow, and count grows by the total bytes read.
     */
    public final long readVint(ExtractorInput extractorInput) throws IOException {
        byte[] scratch = ((ParsableByteArray) this.data).getData();
        int i = 0;
        extractorInput.readFully(scratch, 0, 1, false);
        int firstByte = ((ParsableByteArray) this.data).getData()[0] & 0xff;
        // A zero first byte has no marker bit, so Long.MIN_VALUE is returned and count stays
        // unchanged.
        if (firstByte == 0) {
            return Long.MIN_VALUE;
        }
        // The position of the leading set bit gives the number of bytes that follow
        int mask = 128;
        int extraBytes = 0;
        while ((firstByte & mask) == 0) {
            mask >>= 1;
            extraBytes++;
        }
        // Clears the marker bit; e.g. first byte 0x41 stops the scan at mask 0x40 with one extra
        // byte, giving a starting value of 1.
        int value = firstByte & ~mask;
        extractorInput.readFully(((ParsableByteArray) this.data).getData(), 1, extraBytes, false);
        // Folds the extra bytes in big-endian order: continuing the example, a next byte 0x02
        // gives 2 + (1 << 8) = 258; extraBytes is at most 7, so indices 1 to 7 fit the 8-byte
        // buffer.
        while (i < extraBytes) {
            byte[] bytes = ((ParsableByteArray) this.data).getData();
            i++;
            value = (bytes[i] & 0xff) + (value << 8);
        }
        // count is a running total across calls; the example adds 2.
        this.count = extraBytes + 1 + this.count;
        return value;
    }

    /**
     * Converts a value into strings, numbers, booleans, lists and maps: simple types are returned
     * as they are or as their toString, and anything else is walked recursively, with data holding
     * the objects on the current path.
     */
    public final Object serialize(ILogger logger, Object value) {
        Object result = null;
        if (value == null) {
            return null;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Number) {
            return value;
        }
        if (value instanceof Boolean) {
            return value;
        }
        if (value instanceof String) {
            return value;
        }
        if (value instanceof Locale) {
            return value.toString();
        }
        // Copies each element into a list of Integer.
        if (value instanceof AtomicIntegerArray) {
            AtomicIntegerArray array = (AtomicIntegerArray) value;
            int length = array.length();
            ArrayList list = new ArrayList(length);
            for (int i = 0; i < length; i++) {
                list.add(Integer.valueOf(array.get(i)));
            }
            return list;
        }
        if (value instanceof AtomicBoolean) {
            return ((AtomicBoolean) value).get();
        }
        if (value instanceof URI) {
            return value.toString();
        }
        if (value instanceof InetAddress) {
            return value.toString();
        }
        if (value instanceof UUID) {
            return value.toString();
        }
        if (value instanceof Currency) {
            return value.toString();
        }
        if (value instanceof Calendar) {
            return JsonSerializationUtils.calendarToMap((Calendar) value);
        }
        // Enum constants become their toString, which is the constant name unless the enum
        // overrides it.
        if (value.getClass().isEnum()) {
            return value.toString();
        }
        // data holds the objects on the current path; count is the depth limit
        if (((Set) this.data).contains(value)) {
            logger.log(SentryLevel.INFO, "Cyclic reference detected. Calling toString() on object.");
            return value.toString();
        }
        ((Set) this.data).add(value);
        // The set size is the current depth: with count 3, the fourth nested object makes the size
        // 4 and is written as its toString instead of being walked.
        if (((Set) this.data).size() > this.count) {
            ((Set) this.data).remove(value);
            logger.log(SentryLevel.INFO, "Max depth exceeded. Calling toString() on object.");
            return value.toString();
        }
        // The finally block removes the value again, so an object reached twice through separate
        // branches is not mistaken for a cycle; only objects still on the path are.
        try {
            if (value.getClass().isArray()) {
                Object[] items = (Object[]) value;
                ArrayList list = new ArrayList();
                int length = items.length;
                for (int i = 0; i < length; i++) {
                    list.add(serialize(logger, items[i]));
                }
                result = list;
            } else if (value instanceof Collection) {
                Collection collection = (Collection) value;
                ArrayList list = new ArrayList();
                for (Object item : collection) {
                    list.add(serialize(logger, item));
                }
                result = list;
            } else if (value instanceof Map) {
                result = serializeMap((Map) value, logger);
            } else {
                HashMap fields = serializeFields(logger, value);
                // An object whose declared fields yield nothing falls back to its toString.
                result = fields.isEmpty() ? value.toString() : fields;
            }
        } catch (Exception e) {
            // A failure anywhere below this value is logged and leaves result null, so the value
            // is dropped instead of the exception reaching the caller.
            logger.log(SentryLevel.INFO, "Not serializing object due to throwing sub-path.", e);
        } finally {
            ((Set) this.data).remove(value);
        }
        return result;
    }

    /**
     * Reads only fields declared on the value's own class, not inherited ones, and skips static
     * and transient fields; a field that cannot be read is logged and left out of the map.
     */
    public final HashMap serializeFields(ILogger logger, Object value) {
        Field[] declaredFields = value.getClass().getDeclaredFields();
        HashMap result = new HashMap();
        for (Field field : declaredFields) {
            if (!Modifier.isTransient(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())) {
                String name = field.getName();
                try {
                    field.setAccessible(true);
                    result.put(name, serialize(logger, field.get(value)));
                    field.setAccessible(false);
                } catch (Exception e) {
                    logger.log(SentryLevel.INFO, "Cannot access field " + name + ".");
                }
            }
        }
        return result;
    }

    public DataHelper(AppDatabase_Impl db) {
        this.data = db;
        this.count = 7;
    }

    /**
     * Starts the item cursor at index 0.
     */
    public DataHelper(ArrayList items) {
        this.data = items;
    }

    /**
     * Used by TypefaceLoader.fetchFonts to return a font status code in count and the fonts in
     * data.
     */
    public DataHelper(int count, FontInfo[] fonts) {
        this.count = count;
        this.data = fonts;
    }

    public DataHelper(BottomSheetBehavior bottomSheetBehavior, int state) {
        this.data = bottomSheetBehavior;
        this.count = state;
    }

    /**
     * Leaves data null so the codec lookup loads lazily; asking for neither secure nor tunneling
     * codecs selects the regular list, and either flag selects all codecs.
     */
    public DataHelper(boolean includeSecure, boolean includeTunneling) {
        this.count = !includeSecure && !includeTunneling ? MediaCodecList.REGULAR_CODECS : MediaCodecList.ALL_CODECS;
    }

    /**
     * Kind 4 gives an empty long list with the given capacity, kind 7 a serializer whose depth
     * limit is capacity, and any other kind an int array with count set to half its size, e.g. 10
     * gives 5.
     */
    public DataHelper(int capacity, int kind) {
        if (kind != 4) {
            if (kind != 7) {
                this.data = new int[capacity];
                this.count = capacity / 2;
                return;
            }
            this.data = new HashSet();
            this.count = capacity;
            return;
        }
        this.data = new long[capacity];
    }
}
