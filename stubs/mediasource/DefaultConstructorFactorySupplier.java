/* Stand-in: ExoPlayer's supplier of a media source factory built by its no-argument constructor, used only by the dead media-source-factory role of app.db.EventStore (createFactory); nothing in the app calls that role. */
package mediasource;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.common.base.Supplier;

public final class DefaultConstructorFactorySupplier implements Supplier<MediaSource.Factory> {
    public final int kind;
    public final Class type;

    public DefaultConstructorFactorySupplier(int kind, Class type) {
        this.kind = kind;
        this.type = type;
    }

    @Override
    public MediaSource.Factory get() {
        try {
            return (MediaSource.Factory) type.getConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
