package objectwrap;

import android.os.IBinder;
import android.os.IInterface;

import binderstub.BaseStub;
import ipc.BaseProxy;

public abstract class WrappedObjectStub extends BaseStub implements WrappedObject {
    public static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    public WrappedObjectStub() {
        super(DESCRIPTOR, 0);
    }

    /** The local object behind the binder, or a proxy for a remote one. */
    public static WrappedObject asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof WrappedObject) {
            return (WrappedObject) local;
        }
        return new Proxy(binder);
    }

    static final class Proxy extends BaseProxy implements WrappedObject {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR, 1);
        }
    }
}
