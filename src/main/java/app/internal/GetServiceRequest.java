/*
 * Carries the fourteen values of a service-bind request as final fields, assigned in the
 * constructor's parameter order. The scopes and feature arrays, the extras bundle and the callback
 * binder are kept by reference, so a caller that later changes one of them also changes the
 * request.
 */
package app.internal;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;

/** Request to bind a service (ParcelCreator type 7, written by writeServiceRequest). */
public final class GetServiceRequest {
    /**
     * These zero-length arrays have no elements to change, so one shared instance can serve every
     * request that has no scopes or features.
     */
    public static final Scope[] DEFAULT_SCOPES = new Scope[0];
    public static final Feature[] DEFAULT_FEATURES = new Feature[0];
    public final int protocol;
    public final int clientVersion;
    public final int apiLevel;
    public final String packageName;
    public final IBinder callback;
    public final Scope[] scopes;
    public final Bundle extras;
    public final Account account;
    public final Feature[] features;
    public final Feature[] extraFeatures;
    public final boolean autoSignIn;
    public final int maxResults;
    public final boolean requireConsent;
    public final String sessionId;

    /**
     * The constructor does no checks: null strings or arrays are stored as given, and the shared
     * empty arrays are not put in for null.
     */
    public GetServiceRequest(int protocol, int clientVersion, int apiLevel, String packageName, IBinder callback, Scope[] scopes, Bundle extras, Account account, Feature[] features, Feature[] extraFeatures, boolean autoSignIn, int maxResults, boolean requireConsent, String sessionId) {
        this.protocol = protocol;
        this.clientVersion = clientVersion;
        this.apiLevel = apiLevel;
        this.packageName = packageName;
        this.callback = callback;
        this.scopes = scopes;
        this.extras = extras;
        this.account = account;
        this.features = features;
        this.extraFeatures = extraFeatures;
        this.autoSignIn = autoSignIn;
        this.maxResults = maxResults;
        this.requireConsent = requireConsent;
        this.sessionId = sessionId;
    }
}
