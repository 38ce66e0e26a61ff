/*
 * Loads a typeface for a font request from a font provider and caches it per key. fetchTypeface
 * checks the cache, fetches the font family, and maps any provider, status or per-font failure
 * onto a TypefaceResult error code; otherwise it builds and caches the typeface. The executor,
 * lock and pendingRequests map are shared statics, and ResultCallback drains pendingRequests under
 * lock.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.provider.FontsContractCompat.FontFamilyResult;
import androidx.core.provider.FontsContractCompat.FontInfo;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;

import androidx.core.graphics.TypefaceCompat;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class TypefaceLoader {
    /**
     * Holds at most 16 typefaces keyed by the string passed to fetchTypeface, evicting the least
     * recently used.
     */
    public static final LruCache typefaceCache;
    public static final ThreadPoolExecutor executor;
    static {
        typefaceCache = new LruCache(16);
        FontThreadFactory threadFactory = new FontThreadFactory();
        // At most one worker thread; with a core size of 0 and core timeout allowed, it exits
        // after 10 seconds idle, while further tasks wait on the unbounded deque.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(0, 1, 10000, TimeUnit.MILLISECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPool.allowCoreThreadTimeOut(true);
        executor = threadPool;
        lock = new Object();
        pendingRequests = new SimpleArrayMap();
    }

    public static final Object lock;

    public static final SimpleArrayMap pendingRequests;

    public static TypefaceResult fetchTypeface(String authority, Context context, FontRequest request, int style) {
        LruCache cache = typefaceCache;
        // A cache hit skips the provider entirely.
        Typeface cachedTypeface = (Typeface) cache.get(authority);
        if (cachedTypeface != null) {
            return new TypefaceResult(cachedTypeface);
        }
        DataHelper info;
        try {
            info = fetchFonts(context, request);
        } catch (PackageManager.NameNotFoundException e) {
            return new TypefaceResult(FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND);
        }
        // Status 1 maps to -2, any other non-zero status to -3; no fonts at all gives 1
        int statusCode = info.count;
        int result = FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
        if (statusCode != FontFamilyResult.STATUS_OK) {
            if (statusCode == FontFamilyResult.STATUS_WRONG_CERTIFICATES) {
                return new TypefaceResult(FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES);
            }
            return new TypefaceResult(result);
        }
        FontInfo[] fonts = (FontInfo[]) info.data;
        // Scans fonts in order and stops at the first non-OK code; negative codes collapse to a
        // load error while positive ones pass through, e.g. codes {0, 2} give 2 and {0, -5} give
        // -3; if every font is OK, result ends as RESULT_OK.
        if (fonts != null && fonts.length != 0) {
            int len = fonts.length;
            for (int i = 0; i < len; i++) {
                FontInfo font = fonts[i];
                result = font.getResultCode();
                if (result != FontRequestCallback.RESULT_OK) {
                    if (result < 0) {
                        result = FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
                    }
                    break;
                }
            }
        } else {
            result = FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND;
        }
        if (result != FontRequestCallback.RESULT_OK) {
            return new TypefaceResult(result);
        }
        FontInfo[] fontsToLoad = (FontInfo[]) info.data;
        // The null cancellation signal means creation cannot be cancelled; only a non-null
        // typeface is cached.
        Typeface typeface = TypefaceCompat.createFromFontInfo(context, null, fontsToLoad, style);
        if (typeface != null) {
            cache.put(authority, typeface);
            return new TypefaceResult(typeface);
        }
        return new TypefaceResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
    }

    // Fetches the font family of the request: its status in count, its fonts in data.
    private static DataHelper fetchFonts(Context context, FontRequest request) throws PackageManager.NameNotFoundException {
        FontFamilyResult result = FontsContractCompat.fetchFonts(context, null, request);
        return new DataHelper(result.getStatusCode(), result.getFonts());
    }
}
