package objectwrap;

import android.os.IInterface;

/** An object passed across a binder as an opaque handle. */
public interface WrappedObject extends IInterface {
}
