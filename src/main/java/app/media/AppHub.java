/*
 * Gathers several unrelated callbacks on one class: an Ogg seeker that treats the stream as
 * unseekable, a supplier of a measurement time limit, a config lookup that finds nothing, a
 * listener that stores a fetched messaging registration token, and helpers for encoder
 * registration, metadata decoders, track selections, track-type mapping and DNS lookup. The class
 * has no instance fields, so the six static instances and the constants on HubProvider and
 * ExtraHubProvider all behave the same. createDecoder and isMetadataFormat share one MIME-type
 * list. createTrackSelections relies on its checkpoint list having the same indexes as its
 * definitions.
 */
package app.media;

import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

import com.google.common.collect.ImmutableList;


import com.google.android.exoplayer2.Format;

import com.google.android.exoplayer2.source.TrackGroup;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import cct.AndroidClientInfo;
import cct.AndroidClientInfoEncoder;
import cct.AutoValue_AndroidClientInfo;
import cct.AutoValue_BatchedLogRequest;
import cct.AutoValue_ClientInfo;
import cct.AutoValue_LogEvent;
import cct.AutoValue_LogRequest;
import cct.AutoValue_NetworkConnectionInfo;
import cct.BatchedLogRequest;
import cct.BatchedLogRequestEncoder;
import cct.ClientInfo;
import cct.ClientInfoEncoder;
import cct.LogEvent;
import cct.LogEventEncoder;
import cct.LogRequest;
import cct.LogRequestEncoder;
import cct.NetworkConnectionInfo;
import cct.NetworkConnectionInfoEncoder;

import encoders.EncoderConfig;
import encoders.JsonDataEncoderBuilder;

import ogg.OggSeeker;

import trackselection.AdaptiveTrackSelection;
import trackselection.BaseTrackSelection;
import trackselection.FixedTrackSelection;
import trackselection.TrackSelection;

import pl.beltavia.babymonitor.BabyMonitorLib;
import pl.beltavia.babymonitor.MessagingService;

import flags.ConfigLookup;
import flags.MeasurementFlags;

public final class AppHub implements HubProvider, ExtraHubProvider, com.google.android.gms.tasks.OnCompleteListener, OggSeeker, ConfigLookup, Supplier {

    /**
     * Six separate objects are created when the class initializes. None of them keeps per-instance
     * state, so any one can stand in for another, but comparing two of them by identity gives
     * false.
     */
    public static final AppHub instanceA = new AppHub();
    public static final AppHub instanceB = new AppHub();
    public static final AppHub instanceC = new AppHub();
    public static final AppHub instanceD = new AppHub();
    public static final AppHub instanceE = new AppHub();
    public static final AppHub instanceF = new AppHub();

    @Override
    public com.google.android.exoplayer2.extractor.SeekMap createSeekMap() {
        // C.TIME_UNSET marks the duration as unknown, and the Unseekable map makes every seek
        // resolve to the start of the stream.
        return new com.google.android.exoplayer2.extractor.SeekMap.Unseekable(C.TIME_UNSET);
    }

    @Override
    public long read(com.google.android.exoplayer2.extractor.ExtractorInput input) {
        // The input is never touched. With startSeek also doing nothing, this seeker never asks
        // for a jump to another position.
        return -1L;
    }

    @Override
    public Object get() {
        // The flag is read on every call, so a changed value is seen by the next call. A non-Long
        // value throws ClassCastException, and a null one throws NullPointerException on unboxing.
        return ((Long) MeasurementFlags.timeLimitMillis.get()).longValue();
    }

    @Override
    public String lookup(String packageName, String name) {
        // Every package and name pair gives null, whatever the arguments.
        return null;
    }

    /**
     * There is no seek state to set, so the target granule is discarded.
     */
    @Override
    public void startSeek(long targetGranule) {
    }

    /**
     * Each encoder is registered for two classes. config must be a JsonDataEncoderBuilder or the cast throws
     * ClassCastException.
     */
    public void registerEncoders(EncoderConfig config) {
        // Each encoder is a shared singleton, so one object serves both classes registered for it.
        BatchedLogRequestEncoder batchedLogRequestEncoder = BatchedLogRequestEncoder.INSTANCE;
        JsonDataEncoderBuilder registry = (JsonDataEncoderBuilder) config;
        registry.registerEncoder(BatchedLogRequest.class, batchedLogRequestEncoder);
        registry.registerEncoder(AutoValue_BatchedLogRequest.class, batchedLogRequestEncoder);
        LogRequestEncoder logRequestEncoder = LogRequestEncoder.INSTANCE;
        registry.registerEncoder(LogRequest.class, logRequestEncoder);
        registry.registerEncoder(AutoValue_LogRequest.class, logRequestEncoder);
        ClientInfoEncoder clientInfoEncoder = ClientInfoEncoder.INSTANCE;
        registry.registerEncoder(ClientInfo.class, clientInfoEncoder);
        registry.registerEncoder(AutoValue_ClientInfo.class, clientInfoEncoder);
        AndroidClientInfoEncoder androidClientInfoEncoder = AndroidClientInfoEncoder.INSTANCE;
        registry.registerEncoder(AndroidClientInfo.class, androidClientInfoEncoder);
        registry.registerEncoder(AutoValue_AndroidClientInfo.class, androidClientInfoEncoder);
        LogEventEncoder logEventEncoder = LogEventEncoder.INSTANCE;
        registry.registerEncoder(LogEvent.class, logEventEncoder);
        registry.registerEncoder(AutoValue_LogEvent.class, logEventEncoder);
        NetworkConnectionInfoEncoder networkConnectionInfoEncoder = NetworkConnectionInfoEncoder.INSTANCE;
        registry.registerEncoder(NetworkConnectionInfo.class, networkConnectionInfoEncoder);
        registry.registerEncoder(AutoValue_NetworkConnectionInfo.class, networkConnectionInfoEncoder);
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        // A failed task is only logged with its exception. The stored token is left as it was, and
        // updateNotificationToken is not called.
        if (!task.isSuccessful()) {
            BabyMonitorLib.log(Log.ERROR, "MessagingService", "Fetching FCM registration token failed: " + task.getException());
            return;
        }

        // A non-String result throws ClassCastException here. The shared static token is set and
        // logged before updateNotificationToken runs.
        MessagingService.fcmToken = (String) task.getResult();
        BabyMonitorLib.log(Log.DEBUG, "MessagingService", "fetchToken: " + MessagingService.fcmToken);
        MessagingService.updateNotificationToken();
    }

    /**
     * Accepts the same five MIME types as isMetadataFormat, and the two lists must stay in sync. A
     * null or other type throws IllegalArgumentException.
     */
    public com.google.android.exoplayer2.metadata.MetadataDecoder createDecoder(Format format) {
        String mimeType = format.sampleMimeType;
        if (mimeType != null) {
            switch (mimeType) {
                case "application/vnd.dvb.ait":
                    return new com.google.android.exoplayer2.metadata.dvbsi.AppInfoTableDecoder();
                case "application/x-icy":
                    return new com.google.android.exoplayer2.metadata.icy.IcyDecoder();
                case "application/id3":
                    // A null frame predicate means the ID3 decoder keeps every frame.
                    return new com.google.android.exoplayer2.metadata.id3.Id3Decoder(null);
                case "application/x-emsg":
                    return new com.google.android.exoplayer2.metadata.emsg.EventMessageDecoder();
                case "application/x-scte35":
                    return new com.google.android.exoplayer2.metadata.scte35.SpliceInfoDecoder();
            }
        }
        // Reached both for a null MIME type and for any type not listed. For the null case the
        // message ends in "null".
        throw new IllegalArgumentException("Attempted to create decoder for unsupported MIME type: " + mimeType);
    }

    /**
     * The result is index-aligned with definitions. A null definition, or one with no tracks,
     * leaves a null slot. One track gets a FixedTrackSelection. Several tracks get an
     * AdaptiveTrackSelection with 10000, 25000 and the params at the same index, so paramsList
     * must come from this same array.
     */
    public TrackSelection[] createTrackSelections(ExoTrackSelection.Definition[] definitions, BandwidthMeter bandwidthMeter) {
        // Checkpoints are computed once for all definitions before the loop, so the definition at
        // index i reads its own entry with paramsList.get(i).
        ImmutableList paramsList = AdaptiveTrackSelection.getAdaptationCheckpoints(definitions);
        TrackSelection[] selections = new TrackSelection[definitions.length];
        for (int index = 0; index < definitions.length; index++) {
            ExoTrackSelection.Definition definition = definitions[index];
            if (definition != null && definition.tracks.length != 0) {
                BaseTrackSelection selection;
                if (definition.tracks.length == 1) {
                    selection = new FixedTrackSelection(definition.tracks[0], definition.type, definition.group);
                } else {
                    int[] tracks = definition.tracks;
                    TrackGroup group = definition.group;
                    int type = definition.type;
                    ImmutableList params = (ImmutableList) paramsList.get(index);
                    // For example, a definition at index 1 with tracks {0, 2} gets an adaptive
                    // selection over those two tracks of its group, built with the two fixed
                    // numbers and paramsList entry 1.
                    selection = new AdaptiveTrackSelection(group, tracks, type, 10000, 25000, params);
                }
                selections[index] = selection;
            }
        }
        return selections;
    }

    public int mapTrackType(int type) {
        // Only 7 maps to 6. Every other input, including negatives, maps to 3, so 2 gives 3.
        return type == 7 ? 6 : 3;
    }

    public List lookupHost(String hostname) {
        // The outer catch passes every throwable, unchanged, to sneakyThrow. That lets the checked
        // UnknownHostException escape even though the method declares no exceptions.
        try {
            // A null hostname throws NullPointerException inside the inner try. The inner catch
            // turns it into an UnknownHostException whose message ends in "null".
            Objects.requireNonNull(hostname, "hostname");
            try {
                InetAddress[] allByName = InetAddress.getAllByName(hostname);
                // A null array also throws NullPointerException here, which becomes an
                // UnknownHostException with that exception as its cause.
                Objects.requireNonNull(allByName, "getAllByName(hostname)");
                // Zero addresses return the empty list, one returns a single-element list, and more are
                // copied into a new ArrayList.
                switch (allByName.length) {
                    case 0:
                        return Collections.EMPTY_LIST;
                    case 1:
                        return Collections.singletonList(allByName[0]);
                    default:
                        return new ArrayList(Arrays.asList(allByName));
                }
            } catch (NullPointerException e) {
                UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                // initCause keeps the original NullPointerException reachable through getCause.
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
        } catch (Throwable thrown) {
            // The throw keyword only satisfies the compiler's flow analysis, since sneakyThrow
            // never returns normally.
            throw sneakyThrow(thrown);
        }
    }

    public boolean isMetadataFormat(Format format) {
        String mimeType = format.sampleMimeType;
        // A null MIME type fails every equals check and returns false, whereas createDecoder
        // throws IllegalArgumentException for it.
        if (!"application/id3".equals(mimeType) && !"application/x-emsg".equals(mimeType) && !"application/x-scte35".equals(mimeType) && !"application/x-icy".equals(mimeType) && !"application/vnd.dvb.ait".equals(mimeType)) {
            return false;
        }
        return true;
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler asks for no throws
        // clause. The cast is unchecked and does nothing at run time, so the original throwable
        // propagates as it is.
        throw (T) thrown;
    }
}
