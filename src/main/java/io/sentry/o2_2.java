package io.sentry;

import android.os.Handler;

import androidx.core.provider.FontsContractCompat;

import app.core.TypefaceResult;

/** Hands a typeface result to a font request callback on its handler. */
public class o2_2 {
    public final FontsContractCompat.FontRequestCallback callback;
    public final Handler handler;

    public o2_2(FontsContractCompat.FontRequestCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    public void E(TypefaceResult result) {
        if (result.result == 0) {
            handler.post(() -> callback.onTypefaceRetrieved(result.typeface));
        } else {
            handler.post(() -> callback.onTypefaceRequestFailed(result.result));
        }
    }
}
