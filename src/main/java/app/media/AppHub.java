package app.media;

import android.util.Log;

import com.google.android.gms.internal.measurement.x6_2;
import com.google.android.gms.internal.measurement.z6_2;

import com.google.common.collect.ImmutableList;


import com.google.android.exoplayer2.Format;

import f3.g1;

import io.sentry.q0_2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import pl.beltavia.babymonitor.BabyMonitorLib;
import pl.beltavia.babymonitor.MessagingService;

import t4.i2_2;
import t4.k2_2;

public final class AppHub implements HubProvider, ExtraHubProvider, com.google.android.gms.tasks.OnCompleteListener, s2.h_2, t4.d_2, i2_2 {

    /**
     * The six instances are separate objects, but AppHub declares no fields, so they behave
     * identically.
     */
    public static final AppHub instanceA = new AppHub();
    public static final AppHub instanceB = new AppHub();
    public static final AppHub instanceC = new AppHub();
    public static final AppHub instanceD = new AppHub();
    public static final AppHub instanceE = new AppHub();
    public static final AppHub instanceF = new AppHub();

    @Override
    public com.google.android.exoplayer2.extractor.SeekMap d() {
        return new com.google.android.exoplayer2.extractor.SeekMap.Unseekable(-9223372036854775807L);
    }

    @Override
    public long a(com.google.android.exoplayer2.extractor.ExtractorInput n) {
        return -1L;
    }

    @Override
    public Object b() {
        List list = k2_2.a;
        ((z6_2) x6_2.t.b()).getClass();
        return ((Long) z6_2.v.b()).longValue();
    }

    @Override
    public String c(String name, String value) {
        return null;
    }

    @Override
    public void e(long position) {
    }

    /**
     * Each encoder is registered for two classes. config must be a q6.d_2 or the cast throws
     * ClassCastException.
     */
    public void registerEncoders(p6.a_2 config) {
        t1.c_2 firstEncoder = t1.c_2.a;
        q6.d_2 registry = (q6.d_2) config;
        registry.a(t1.p_2.class, firstEncoder);
        registry.a(t1.j_2.class, firstEncoder);
        t1.f_2 secondEncoder = t1.f_2.a;
        registry.a(t1.t_2.class, secondEncoder);
        registry.a(t1.m_2.class, secondEncoder);
        t1.d_2 thirdEncoder = t1.d_2.a;
        registry.a(t1.r_2.class, thirdEncoder);
        registry.a(t1.k_2.class, thirdEncoder);
        t1.b_2 fourthEncoder = t1.b_2.a;
        registry.a(t1.a_2.class, fourthEncoder);
        registry.a(t1.i_2.class, fourthEncoder);
        t1.e_2 fifthEncoder = t1.e_2.a;
        registry.a(t1.s_2.class, fifthEncoder);
        registry.a(t1.l_2.class, fifthEncoder);
        t1.g_2 sixthEncoder = t1.g_2.a;
        registry.a(t1.w_2.class, sixthEncoder);
        registry.a(t1.o_2.class, sixthEncoder);
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        // On failure the previous fcmToken is kept and no notification token update is made.
        if (!task.isSuccessful()) {
            BabyMonitorLib.log(Log.ERROR, "MessagingService", "Fetching FCM registration token failed: " + task.getException());
            return;
        }

        // The token is stored first. updateNotificationToken takes no arguments, so this field is
        // how it gets the new value.
        MessagingService.fcmToken = (String) task.getResult();
        BabyMonitorLib.log(Log.DEBUG, "MessagingService", "fetchToken: " + MessagingService.fcmToken);
        MessagingService.updateNotificationToken();
    }

    /**
     * Accepts the same five MIME types as isMetadataFormat, and the two lists must stay in sync. A
     * null or other type throws IllegalArgumentException. AIT and EMSG both use x2.b_2, told apart
     * by the constructor argument.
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
                    return new com.google.android.exoplayer2.metadata.id3.Id3Decoder(null);
                case "application/x-emsg":
                    return new com.google.android.exoplayer2.metadata.emsg.EventMessageDecoder();
                case "application/x-scte35":
                    return new com.google.android.exoplayer2.metadata.scte35.SpliceInfoDecoder();
            }
        }
        throw new IllegalArgumentException(q0_2.f("Attempted to create decoder for unsupported MIME type: ", mimeType));
    }

    /**
     * The result is index-aligned with definitions. A null definition, or one with no tracks,
     * leaves a null slot. One track gets r3.t_2. Several tracks get r3.b_2 with 10000, 25000 and
     * the params at the same index, so paramsList must come from this same array.
     */
    public r3.s_2[] createRenderers(r3.q[] definitions, t3.e_2 bandwidthMeter) {
        ImmutableList paramsList = r3.b_2.m(definitions);
        r3.s_2[] selections = new r3.s_2[definitions.length];
        for (int index = 0; index < definitions.length; index++) {
            r3.q definition = definitions[index];
            if (definition != null && definition.b.length != 0) {
                r3.c_2 selection;
                if (definition.b.length == 1) {
                    selection = new r3.t_2(definition.b[0], definition.c, definition.a);
                } else {
                    int[] tracks = definition.b;
                    g1 group = definition.a;
                    int type = definition.c;
                    ImmutableList params = (ImmutableList) paramsList.get(index);
                    selection = new r3.b_2(group, tracks, type, 10000, 25000, params);
                }
                selections[index] = selection;
            }
        }
        return selections;
    }

    public int mapTrackType(int type) {
        // 7 maps to 6; every other value, for example 1 or 2, maps to 3.
        return type == 7 ? 6 : 3;
    }

    public List lookupHost(String hostname) {
        try {
            io.sentry.instrumentation.file.d_2.j(hostname, "hostname");
            try {
                InetAddress[] allByName = InetAddress.getAllByName(hostname);
                io.sentry.instrumentation.file.d_2.i(allByName, "getAllByName(hostname)");
                // Zero addresses return g7.m_2.s, one returns a single-element list, and more are
                // copied into a new ArrayList.
                switch (allByName.length) {
                    case 0:
                        return g7.m_2.s;
                    case 1:
                        return io.sentry.instrumentation.file.d_2.P(allByName[0]);
                    default:
                        return new ArrayList(new g7.f_2(allByName, false));
                }
            } catch (NullPointerException e) {
                UnknownHostException unknownHostException = new UnknownHostException(io.sentry.instrumentation.file.d_2.j0(hostname, "Broken system behaviour for dns lookup of "));
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public boolean isMetadataFormat(Format format) {
        String mimeType = format.sampleMimeType;
        // True exactly when createDecoder would return a decoder. A null MIME type gives false.
        if (!"application/id3".equals(mimeType) && !"application/x-emsg".equals(mimeType) && !"application/x-scte35".equals(mimeType) && !"application/x-icy".equals(mimeType) && !"application/vnd.dvb.ait".equals(mimeType)) {
            return false;
        }
        return true;
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
