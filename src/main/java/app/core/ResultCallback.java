/*
 * Routes a typeface result to its listeners: kind 0 hands it to a single handler, while any other
 * kind uses payload as a request key and hands it to every callback pending for that key in
 * TypefaceLoader.
 */
package app.core;

import androidx.collection.SimpleArrayMap;

import androidx.core.provider.FontsContractCompat;

import androidx.core.util.Consumer;

import java.util.ArrayList;

public final class ResultCallback implements Consumer {
    public final int kind;
    public final Object payload;

    public ResultCallback(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public final void deliver(TypefaceResult result) {
        switch (this.kind) {
            case 0: {
                TypefaceResult typefaceResult = result;
                // A null result is replaced by a font load failure, so the handler always receives
                // a result.
                if (typefaceResult == null) {
                    typefaceResult = new TypefaceResult(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
                }
                ((CallbackWithHandler) this.payload).onTypefaceResult(typefaceResult);
                return;
            }
            default: {
                ArrayList callbacks;
                // The list is looked up and removed under the shared lock, and the callbacks then
                // run outside it.
                synchronized (TypefaceLoader.lock) {
                    SimpleArrayMap pending = TypefaceLoader.pendingRequests;
                    callbacks = (ArrayList) pending.getOrDefault((String) this.payload, null);
                    // Nothing is pending for this key, so the result goes nowhere.
                    if (callbacks == null) {
                        return;
                    }
                    pending.remove((String) this.payload);
                }
                for (int i = 0; i < callbacks.size(); i++) {
                    ((Consumer) callbacks.get(i)).accept(result);
                }
                return;
            }
        }
    }

    @Override // androidx.core.util.Consumer
    public final void accept(Object value) {
        // Both branches are the same; deliver does the dispatch on kind.
        switch (this.kind) {
            case 0:
                deliver((TypefaceResult) value);
                return;
            default:
                deliver((TypefaceResult) value);
                return;
        }
    }
}
