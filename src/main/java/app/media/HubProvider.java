package app.media;

public interface HubProvider {

    /**
     * Interface fields are implicitly public static final. AppHub implements this interface, so
     * this is also AppHub.instance2.
     */
    AppHub instance2 = new AppHub();
}
