package access;

import android.view.View;

/** An accessibility action run on a view. */
public interface ByteSource {
    boolean perform(View view);
}
