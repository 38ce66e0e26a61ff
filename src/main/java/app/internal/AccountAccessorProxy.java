/*
 * Binder proxy that binds a remote object to the account-accessor descriptor; it defines no calls.
 */
package app.internal;

import android.os.IBinder;

import ipc.BaseProxy;

public final class AccountAccessorProxy extends BaseProxy implements AccountAccessor {
    public AccountAccessorProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.IAccountAccessor");
    }
}
