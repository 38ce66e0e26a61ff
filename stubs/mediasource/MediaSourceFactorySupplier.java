/* Stand-in: ExoPlayer's supplier of a media source factory, used only by the dead media-source-factory role of app.db.EventStore (createFactory); nothing in the app calls that role. Kinds 0 to 2 build the factory class owner from the data source factory; kind 3 builds a progressive factory with the extractors factory of the EventStore owner. */
package mediasource;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.common.base.Supplier;

public final class MediaSourceFactorySupplier implements Supplier<MediaSource.Factory> {
    public final Object owner;
    public final DataSource.Factory dataSourceFactory;
    public final int kind;

    public MediaSourceFactorySupplier(Object owner, DataSource.Factory dataSourceFactory, int kind) {
        this.owner = owner;
        this.dataSourceFactory = dataSourceFactory;
        this.kind = kind;
    }

    @Override
    public MediaSource.Factory get() {
        if (kind == 3) {
            return new ProgressiveMediaSource.Factory(dataSourceFactory, (ExtractorsFactory) ((app.db.EventStore) owner).database);
        }
        try {
            return (MediaSource.Factory) ((Class<?>) owner).getConstructor(DataSource.Factory.class).newInstance(dataSourceFactory);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
