package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.core.provider.FontRequest;

import collection.BoundedCache;
import collection.SmallMap;

import com.google.android.gms.internal.measurement.n3_2;

import font.TypefaceFactory;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class TypefaceLoader {
    public static final BoundedCache typefaceCache;
    public static final ThreadPoolExecutor executor;
    static {
        // At most 16 typefaces are held, keyed by authority.
        typefaceCache = new BoundedCache(16);
        ConnectionInfo threadFactory = new ConnectionInfo();
        // With no core threads and at most one worker on an unbounded queue, tasks run one at a
        // time. The worker ends after 10 seconds idle.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(0, 1, 10000, TimeUnit.MILLISECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPool.allowCoreThreadTimeOut(true);
        executor = threadPool;
        lock = new Object();
        pendingRequests = new SmallMap();
    }

    public static final Object lock;

    public static final SmallMap pendingRequests;

    /**
     * A cached typeface is returned without a query. Otherwise -1 means the package was not found,
     * -2 and -3 mean the query failed, and a positive code comes from a font entry.
     */
    public static TypefaceResult fetchTypeface(String authority, Context context, FontRequest request, int style) {
        BoundedCache cache = typefaceCache;
        Typeface cachedTypeface = (Typeface) cache.get(authority);
        if (cachedTypeface != null) {
            return new TypefaceResult(cachedTypeface);
        }
        DataHelper info;
        try {
            info = n3_2.w(context, request);
        } catch (PackageManager.NameNotFoundException e) {
            return new TypefaceResult(-1);
        }
        // Status 1 maps to -2, any other non-zero status to -3; no fonts at all gives 1
        int resultCode = info.count;
        int result = -3;
        if (resultCode != 0) {
            if (resultCode == 1) {
                return new TypefaceResult(-2);
            }
            return new TypefaceResult(result);
        }
        FontFile[] fonts = (FontFile[]) info.data;
        if (fonts != null && fonts.length != 0) {
            int len = fonts.length;
            for (int i = 0; i < len; i++) {
                FontFile font = fonts[i];
                // The first non-zero font code wins. Negative codes collapse to -3 and positive
                // ones pass through. For example, codes {0, 2, -5} give 2, and {0, -5, 2} give -3.
                result = font.resultCode;
                if (result != 0) {
                    if (result < 0) {
                        result = -3;
                    }
                    break;
                }
            }
        } else {
            result = 1;
        }
        if (result != 0) {
            return new TypefaceResult(result);
        }
        FontFile[] fonts2 = (FontFile[]) info.data;
        TypefaceFactory factory = TypefaceFactory.instance;
        Typeface cachedTypeface2 = factory.createTypeface(context, fonts2, style);
        if (cachedTypeface2 != null) {
            // Only successful typefaces are cached, so a failure is retried on the next call.
            cache.put(authority, cachedTypeface2);
            return new TypefaceResult(cachedTypeface2);
        }
        return new TypefaceResult(-3);
    }
}
