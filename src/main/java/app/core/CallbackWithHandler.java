/*
 * Delivers a TypefaceResult to a font request callback by posting to the stored handler, so the
 * callback runs on that handler's thread rather than on the thread that produced the result.
 */
package app.core;

import android.os.Handler;

import androidx.core.provider.FontsContractCompat;

/** Hands a typeface result to a font request callback on its handler. */
public class CallbackWithHandler {
    public final FontsContractCompat.FontRequestCallback callback;
    public final Handler handler;

    public CallbackWithHandler(FontsContractCompat.FontRequestCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    public void onTypefaceResult(TypefaceResult result) {
        // A result code of 0 counts as success; any other value is passed on unchanged as the
        // failure reason.
        if (result.result == 0) {
            handler.post(() -> callback.onTypefaceRetrieved(result.typeface));
        } else {
            handler.post(() -> callback.onTypefaceRequestFailed(result.result));
        }
    }
}
