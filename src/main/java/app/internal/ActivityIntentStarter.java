/*
 * Redirect action that starts the stored intent from the stored activity for a result, with
 * request code 2. A null intent makes redirect do nothing.
 */
package app.internal;

import android.app.Activity;
import android.content.Intent;

public final class ActivityIntentStarter extends RedirectAction {
    public final Intent intent;
    public final Activity activity;
    public final int requestCode;

    public ActivityIntentStarter(Activity activity, Intent intent) {
        super();
        this.intent = intent;
        this.activity = activity;
        this.requestCode = 2;
    }

    @Override
    public final void redirect() {
        if (intent != null) {
            this.activity.startActivityForResult(intent, this.requestCode);
        }
    }
}
