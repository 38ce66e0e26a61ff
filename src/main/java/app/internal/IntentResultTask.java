/*
 * Redirect action that starts the stored intent for a result through a lifecycle fragment, with
 * request code 2. It does nothing when the intent is null.
 */
package app.internal;

import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleFragment;

public final class IntentResultTask extends RedirectAction {
    public final Intent intent;
    public final LifecycleFragment host;

    public IntentResultTask(Intent intent, LifecycleFragment host) {
        super();
        this.intent = intent;
        this.host = host;
    }

    @Override
    public final void redirect() {
        if (intent != null) {
            this.host.startActivityForResult(intent, 2);
        }
    }
}
