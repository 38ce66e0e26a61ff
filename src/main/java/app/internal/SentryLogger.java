/*
 * One class with no instance state implements many unrelated callback interfaces, mostly with
 * inert bodies. In its Sentry roles it prints log lines to standard output with every level
 * enabled, writes nothing when serializing and returns null when reading, and hands back futures
 * it never starts. It also keeps profiling idle, reports the transport as connected and tests
 * threads against the main looper's thread. In its ExoPlayer roles it refuses DRM-protected
 * formats and serves a stream that ends at once. It also supplies RPC bundle continuations, a
 * reflective ViewModel factory, a Firebase component factory, a UTF-8 check and a text direction
 * check.
 */
package app.internal;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ViewModel;
import viewmodel.ViewModelFactory;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar;

import util.Utf8;

import viewmodel.CreationExtras;

import io.sentry.ILogger;
import io.sentry.android.core.IDebugImagesLoader;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.android.ndk.NativeModuleListLoader;
import io.sentry.ISerializer;
import io.sentry.SentryEnvelope;
import io.sentry.SentryLevel;
import io.sentry.CompositePerformanceCollector;
import io.sentry.ITransactionProfiler;

import java.io.InputStream;
import java.io.Writer;
import java.util.concurrent.Callable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ErrorStateDrmSession;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.messaging.NotificationParams;

import io.sentry.IEnvelopeReader;
import io.sentry.ISentryExecutorService;
import io.sentry.ISpan;
import io.sentry.ITransaction;
import io.sentry.ProfilingTraceData;
import io.sentry.SentryOptions;
import io.sentry.protocol.SentryThread;
import io.sentry.transport.ICurrentDateProvider;
import io.sentry.transport.ITransportGate;
import io.sentry.util.thread.IThreadChecker;

public class SentryLogger implements SuccessContinuation, Continuation, ViewModelFactory, SampleStream,
        textdirection.DirectionAlgorithm, DrmSessionManager, timing.UptimeClock, callbacks.Callback,
        handlers.EventHandler, IEnvelopeReader, ISentryExecutorService, ISerializer, CompositePerformanceCollector, ILogger, ITransactionProfiler,
        IDebugImagesLoader, ITransportGate, IThreadChecker, ICurrentDateProvider,
        listeners.Listener, ComponentFactory {
    /**
     * Created on the first getInstance call and returned by every later one. It is a separate
     * object from the named constants below.
     */
    public static SentryLogger sharedInstance;
    public static SentryLogger fallbackInstance;
    /**
     * Each constant is its own instance. With no instance fields they all behave the same, yet
     * they compare unequal by reference because equals is not overridden.
     */
    public static final SentryLogger EMPTY = new SentryLogger();
    public static final SentryLogger NONE = new SentryLogger();
    public static final SentryLogger DEFAULT = new SentryLogger();
    public static final SentryLogger DISABLED = new SentryLogger();
    public static final SentryLogger INERT = new SentryLogger();
    public static final SentryLogger IDLE = new SentryLogger();
    public static final SentryLogger SILENT = new SentryLogger();
    public static final SentryLogger NO_OP = new SentryLogger();
    public static final SentryLogger BLANK = new SentryLogger();
    public static final SentryLogger STUB = new SentryLogger();
    public static final SentryLogger DUMMY = new SentryLogger();
    public static final SentryLogger PLACEHOLDER = new SentryLogger();
    public static final SentryLogger NEUTRAL = new SentryLogger();
    public static final SentryLogger PASSIVE = new SentryLogger();
    public static final SentryLogger DORMANT = new SentryLogger();
    public static final SentryLogger QUIET = new SentryLogger();
    public static final SentryLogger NULL_OBJECT = new SentryLogger();
    public static final SentryLogger UNSET = new SentryLogger();
    public static final SentryLogger VACANT = new SentryLogger();

    public SentryLogger() {}

    /**
     * Synchronized on the class, so concurrent first calls create only one shared instance.
     */
    public static synchronized SentryLogger getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SentryLogger();
        }
        return sharedInstance;
    }

    /** Checks whether the bytes from index up to limit form well-formed UTF-8. */
    public static boolean isValidUtf8(byte[] bytes, int index, int limit) {
        // Skips the leading run of ASCII bytes, which are non-negative as signed Java bytes. An
        // all-ASCII range ends here and falls through to return true.
        for (; index < limit && bytes[index] >= 0; index++) {}
        boolean valid = false;
        int state;
        if (index < limit) {
            while (index < limit) {
                int next = index + 1;
                // Lead bytes are read as signed values. Below -32 (0x80 to 0xDF) takes the
                // two-byte path, -32 to -17 (0xE0 to 0xEF) the three-byte path, and -16 upward
                // (0xF0 to 0xFF) the four-byte path. Continuation bytes are -128 to -65 (0x80 to
                // 0xBF).
                state = bytes[index];
                scan: {
                    if (state < 0) {
                        if (state < -32) {
                            if (next >= limit) {
                                // A two-byte lead at the end of the range leaves state negative,
                                // so this returns false.
                                return state == 0 ? true : valid;
                            }
                            // Leads 0xC0 and 0xC1 could only encode overlong ASCII, so the lowest
                            // accepted two-byte lead is -62 (0xC2). Stray continuation bytes used
                            // as leads also fail this test.
                            if (state >= -62) {
                                index = next + 1;
                                if (bytes[next] <= -65) {
                                    continue;
                                }
                            }
                        } else if (state < -16) {
                            // When fewer than two bytes follow a three-byte lead, the tail is
                            // handed to Utf8.incompleteStateFor. The result is valid only if that call returns 0.
                            if (next >= limit - 1) {
                                state = Utf8.incompleteStateFor(bytes, next, limit);
                                return state == 0 ? true : valid;
                            }
                            int second = next + 1;
                            byte b = bytes[next];
                            // The second byte must be a continuation byte. After lead 0xE0 it must
                            // be at least 0xA0, which rules out overlong forms. After 0xED it must
                            // be below 0xA0, which rules out UTF-16 surrogate code points.
                            if (b <= -65 && (state != -32 || b >= -96) && (state != -19 || b < -96)) {
                                index = second + 1;
                                if (bytes[second] <= -65) {
                                    continue;
                                }
                            }
                        } else {
                            // When fewer than three bytes follow a four-byte lead, the tail is
                            // handed to Utf8.incompleteStateFor in the same way.
                            if (next >= limit - 2) {
                                state = Utf8.incompleteStateFor(bytes, next, limit);
                                return state == 0 ? true : valid;
                            }
                            int second = next + 1;
                            int continuation = bytes[next];
                            if (continuation <= -65) {
                                // Adding 112 and shifting the lead into the top four bits folds
                                // the lead and second-byte checks into one. F0 90 gives (0 + 0) >>
                                // 30 = 0 and passes; F0 8F gives -1 >> 30 = -1 (overlong); F4 8F
                                // gives (-1 + 2^30) >> 30 = 0; F4 90 gives 2^30 >> 30 = 1 (above
                                // U+10FFFF). Any nonzero result fails.
                                continuation += 112;
                                if (continuation + (state << 28) >> 30 == 0) {
                                    int third = second + 1;
                                    if (bytes[second] <= -65) {
                                        next = third + 1;
                                        if (bytes[third] <= -65) {
                                            // All four bytes are valid, and next already points
                                            // past the fourth, so the loop resumes there.
                                            break scan;
                                        }
                                    }
                                }
                            }
                        }
                        // Every failed check ends here and reports the input as invalid.
                        state = -1;
                        return state == 0 ? true : valid;
                    }
                }
                index = next;
            }
        }
        // Reaching the end of the range with each sequence complete means the bytes are valid.
        state = 0;
        return state == 0 ? true : valid;
    }

    @Override
    public Task then(Object o) {
        BaseBundle bundle = (Bundle) o;
        return bundle != null && bundle.containsKey("google.messenger") ? Tasks.forResult(null)
                : Tasks.forResult(bundle);
    }

    @Override
    public void serialize(SentryEnvelope envelope, OutputStream stream) {}

    @Override
    public void close(long timeout) {}

    @Override
    public boolean isMainThread(Thread thread) {
        // Threads are matched by their Java id against the main looper's thread, not by object
        // identity.
        return isMainThread(thread.getId());
    }

    @Override
    public SentryEnvelope read(InputStream stream) {
        return null;
    }

    @Override
    public SentryEnvelope deserializeEnvelope(InputStream stream) {
        return null;
    }

    @Override
    public int getCryptoType(Format format) {
        // Any format carrying DRM init data is reported as unsupported, so protected content is
        // refused. Clear formats need no crypto.
        return format.drmInitData != null ? C.CRYPTO_TYPE_UNSUPPORTED : C.CRYPTO_TYPE_NONE;
    }

    @Override
    public void serialize(Object o, Writer writer) {}

    @Override
    public DrmSessionManager.DrmSessionReference preacquireSession(DrmSessionEventListener.EventDispatcher dispatcher, Format format) {
        // Nothing is acquired ahead of time, and the empty reference has nothing to release.
        return DrmSessionManager.DrmSessionReference.EMPTY;
    }

    @Override
    public void start(ITransaction transaction) {}

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public boolean isMainThread(long threadId) {
        return Looper.getMainLooper().getThread().getId() == threadId;
    }

    @Override
    public void maybeThrowError() {}

    @Override
    public boolean isReady() {
        // Reports ready at all times, so readers call readData at once, and that call ends the
        // stream.
        return true;
    }

    @Override
    public ViewModel create(Class modelClass) {
        try {
            // Class.newInstance needs an accessible no-argument constructor. Without one it raises
            // one of the two exceptions caught below, which are rewrapped with the class in the
            // message. A class that is not a ViewModel fails the cast with ClassCastException.
            Object o = modelClass.newInstance();
            java.util.Objects.requireNonNull(o, "{\n                modelC\u2026wInstance()\n            }");
            return (ViewModel) o;
        } catch (InstantiationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }

    @Override
    public void close() {}

    @Override
    public Object deserialize(Reader reader, Class type) {
        return null;
    }

    @Override
    public boolean isEnabled(SentryLevel level) {
        // Every level is enabled, so each log call prints.
        return true;
    }

    @Override
    public String serialize(Map map) {
        // Maps serialize to an empty string whatever they hold.
        return "";
    }

    @Override
    public boolean isConnected() {
        // The gate reports connected in every case, so it never holds sending back on
        // connectivity.
        return true;
    }

    @Override
    public Object deserializeCollection(Reader reader, Class type, io.sentry.JsonDeserializer deserializer) {
        return null;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public DrmSession acquireSession(DrmSessionEventListener.EventDispatcher dispatcher, Format format) {
        // Formats without DRM data need no session. For every protected format the method returns
        // a session already in the error state with an unsupported-scheme error.
        if (format.drmInitData == null) {
            return null;
        }
        return new ErrorStateDrmSession(new DrmSession.DrmSessionException(new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME), PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED));
    }

    @Override
    public int readData(FormatHolder holder, DecoderInputBuffer buffer, int readFlags) {
        // Marks the buffer as end of stream and reports a buffer read, without filling the holder
        // or writing sample data. A reader therefore sees the stream end on its first read.
        buffer.setFlags(C.BUFFER_FLAG_END_OF_STREAM);
        return C.RESULT_BUFFER_READ;
    }

    @Override
    public boolean isMainThread() {
        return isMainThread(Thread.currentThread());
    }

    @Override
    public void log(SentryLevel level, Throwable throwable, String message, Object... args) {
        // Without a throwable this falls back to the plain varargs form. Otherwise one line holds
        // the level, the message formatted with args, the throwable's toString and its full stack
        // trace. For example, ERROR with 'code %d', 5 and an IOException prints 'ERROR: code 5'
        // followed by the exception and then the trace.
        if (throwable == null) {
            log(level, message, args);
        } else {
            PrintStream out = System.out;
            Object[] parts = new Object[4];
            parts[0] = level;
            // String.format throws an IllegalFormatException when message and args do not match.
            parts[1] = String.format(message, args);
            parts[2] = throwable.toString();
            StringWriter writer = new StringWriter();
            throwable.printStackTrace(new PrintWriter(writer));
            parts[3] = writer.toString();
            out.println(String.format("%s: %s \n %s\n%s", parts));
        }
    }

    @Override
    public long uptimeMillis() {
        // Counts time since boot without deep sleep, so it does not jump when the wall clock
        // changes.
        return SystemClock.uptimeMillis();
    }

    @Override
    public Future schedule(Runnable runnable, long delayMillis) {
        // The runnable and delay are ignored. The returned future wraps a callable that returns
        // null and is not started here.
        return new FutureTask<>(() -> null);
    }

    @Override
    public void setPlayer(Looper looper, PlayerId player) {}

    /** Returns 0 for right-to-left, 1 for left-to-right and 2 when no strong character was found. */
    @Override
    public int checkDirection(CharSequence sequence, int count) {
        // count is an end index counted from 0, and a count past the sequence length makes charAt
        // throw.
        int end = count;
        int state = 2;
        // Stops at the first character whose directionality sets a result. Weak and neutral
        // characters keep state 2 and scanning goes on: in '12a' the two digits fall to the
        // default case, then 'a' gives 1.
        for (int index = 0; index < end && state == 2; index++) {
            byte directionality = Character.getDirectionality(sequence.charAt(index));
            // 0 is left-to-right; 1 and 2 are right-to-left and Arabic letters; 14 and 15 are the
            // left-to-right embedding and override; 16 and 17 are the right-to-left ones. Case 14
            // and 15 break out of the switch to set 1, and undefined characters (-1) take the
            // default.
            if (directionality != 0) {
                if (directionality == 1 || directionality == 2) {
                    state = 0;
                    continue;
                }
                switch (directionality) {
                    case 14:
                    case 15:
                        break;
                    case 16:
                    case 17:
                        state = 0;
                        continue;
                    default:
                        state = 2;
                        continue;
                }
            }
            state = 1;
        }
        return state;
    }

    @Override
    public void log(SentryLevel level, String message, Throwable throwable) {
        if (throwable == null) {
            // With no throwable this calls the varargs log with no arguments, so message still
            // passes through String.format and must be a valid format string.
            log(level, message);
        } else {
            PrintStream out = System.out;
            Object[] parts = new Object[3];
            parts[0] = level;
            // The throwable's toString is the only format argument, so a %s in message receives
            // it, and the stack trace follows on the next line.
            parts[1] = String.format(message, throwable.toString());
            StringWriter writer = new StringWriter();
            throwable.printStackTrace(new PrintWriter(writer));
            parts[2] = writer.toString();
            out.println(String.format("%s: %s\n%s", parts));
        }
    }

    @Override
    public Object then(Task task) {
        try {
            if (task.isSuccessful()) {
                // A successful task's result is returned as a Bundle, and a non-Bundle result
                // fails the cast.
                return (Bundle) task.getResult();
            }
            // 3 is Log.DEBUG. The capacity length + 22 makes room for the 22-character prefix plus
            // the error text.
            if (Log.isLoggable("Rpc", 3)) {
                String error = String.valueOf(task.getException());
                int length = error.length();
                Log.d("Rpc", new StringBuilder(length + 22).append("Error making request: ").append(error).toString());
            }
            // A failure surfaces as SERVICE_NOT_AVAILABLE, keeping the task's exception as the
            // cause.
            throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
        } catch (Throwable thrown) {
            // sneakyThrow lets the checked IOException leave this method, which declares none. It
            // also rethrows a ClassCastException from the cast unchanged.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Future submit(Runnable runnable) {
        // Works like schedule without the delay: the runnable is not run.
        return new FutureTask<>(() -> null);
    }

    @Override
    public Object create(ComponentContainer container) {
        // Building is left entirely to AnalyticsConnectorRegistrar.createConnector with the given
        // container.
        return AnalyticsConnectorRegistrar.createConnector(container);
    }

    @Override
    public void clearDebugImages() {}

    @Override
    public int skipData(long position) {
        // Skips nothing and reports zero samples skipped.
        return 0;
    }

    @Override
    public List stop(ITransaction transaction) {
        // No profiling data is gathered, so stop returns null rather than a list, and callers must
        // handle null.
        return null;
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        // The extras are ignored, and creation follows the same path as create(Class).
        return create(modelClass);
    }

    @Override
    public void log(SentryLevel level, String message, Object... args) {
        // Mismatched format specifiers and args throw from String.format before anything prints.
        System.out.println(String.format("%s: %s", level, String.format(message, args)));
    }

    @Override
    public void start() {}

    public SentryLogger(SentryAndroidOptions options, NativeModuleListLoader loader) {
        // Only checks that options is non-null. Neither argument is kept, so this instance acts
        // like the no-argument one.
        io.sentry.util.Objects.requireNonNull(options, "The SentryAndroidOptions is required.");
    }

    public SentryLogger(NotificationParams payload) {
        // Reads the notification fields in a fixed order. Title and body each fetch a string, a
        // localization resource and optional arguments.
        payload.getString("gcm.n.title");
        payload.getLocalizationResourceForKey("gcm.n.title");
        Object[] titleArgs = payload.getLocalizationArgsForKey("gcm.n.title");
        int index = 0;
        if (titleArgs != null) {
            // Each localization argument becomes text through String.valueOf, so a null argument
            // becomes the text null.
            String[] titleStrings = new String[titleArgs.length];
            for (int titleIndex = 0; titleIndex < titleArgs.length; titleIndex++) {
                titleStrings[titleIndex] = String.valueOf(titleArgs[titleIndex]);
            }
        }
        payload.getString("gcm.n.body");
        payload.getLocalizationResourceForKey("gcm.n.body");
        Object[] bodyArgs = payload.getLocalizationArgsForKey("gcm.n.body");
        if (bodyArgs != null) {
            String[] bodyStrings = new String[bodyArgs.length];
            for (; index < bodyArgs.length; index++) {
                bodyStrings[index] = String.valueOf(bodyArgs[index]);
            }
        }
        payload.getString("gcm.n.icon");
        // TextUtils.isEmpty treats null and empty alike, and only then is the older sound key
        // read.
        if (TextUtils.isEmpty(payload.getString("gcm.n.sound2"))) {
            payload.getString("gcm.n.sound");
        }
        payload.getString("gcm.n.tag");
        payload.getString("gcm.n.color");
        payload.getString("gcm.n.click_action");
        payload.getString("gcm.n.android_channel_id");
        payload.getLink();
        payload.getString("gcm.n.image");
        payload.getString("gcm.n.ticker");
        payload.getInteger("gcm.n.notification_priority");
        payload.getInteger("gcm.n.visibility");
        payload.getInteger("gcm.n.notification_count");
        payload.getBoolean("gcm.n.sticky");
        payload.getBoolean("gcm.n.local_only");
        payload.getBoolean("gcm.n.default_sound");
        payload.getBoolean("gcm.n.default_vibrate_timings");
        payload.getBoolean("gcm.n.default_light_settings");
        payload.getLong("gcm.n.event_time");
        payload.getVibrateTimings();
    }

    @Override
    public Future submit(Callable callable) {
        // The callable is not invoked, and the future yields null once something runs it.
        return new FutureTask<>(() -> null);
    }

    @Override
    public void start(String profilerId) {}

    @Override
    public List stop(String profilerId) {
        return null;
    }

    @Override
    public void onSpanStarted(ISpan span) {}

    @Override
    public void onSpanFinished(ISpan span) {}

    @Override
    public boolean isRunning() {
        // Profiling never runs in this class, matching the empty start and stop methods.
        return false;
    }

    @Override
    public void bindTransaction(ITransaction transaction) {}

    @Override
    public ProfilingTraceData onTransactionFinish(ITransaction transaction, List performanceCollectionData, SentryOptions options) {
        // No trace data is produced, so callers must handle a null result.
        return null;
    }

    @Override
    public boolean isMainThread(SentryThread thread) {
        // SentryThread ids are boxed and may be null, and a missing id counts as not the main
        // thread.
        Long threadId = thread.getId();
        return threadId != null && isMainThread(threadId.longValue());
    }

    @Override
    public String getCurrentThreadName() {
        return Thread.currentThread().getName();
    }

    @Override
    public long currentThreadSystemId() {
        // This is the Java thread id from getId, not an operating-system thread id.
        return Thread.currentThread().getId();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler asks for no throws
        // clause. The RuntimeException return type lets callers write throw sneakyThrow(x), though
        // it never returns normally.
        throw (T) thrown;
    }
}
