package pl.beltavia.babymonitor;

import android.app.Application;

import java.util.ArrayList;

import app.db.SessionRepository;
import transform.MappingObserver;

/**
 * Holds the repository, the event list and the sort preference. displayedEvents is derived from
 * eventsLiveData.
 */
public final class EventsViewModel extends androidx.lifecycle.a_2 {
    public final SessionRepository repository;
    public final androidx.lifecycle.c0_2 eventsLiveData;
    public final androidx.lifecycle.a0_2 displayedEvents;
    public final ArrayList events;
    public boolean newestFirst;
    public boolean showNewestFirst;

    public EventsViewModel(Application application) {
        super(application);
        eventsLiveData = new androidx.lifecycle.c0_2();
        events = new ArrayList();
        // The value is read once at construction. It is false when the preference was never saved.
        newestFirst = io.sentry.instrumentation.file.d_2.I().getBoolean("events_newest_first", false);

        repository = SessionRepository.getDatabase(application);

        // displayedEvents follows eventsLiveData through a mapping observer
        androidx.lifecycle.a0_2 displayedData = new androidx.lifecycle.a0_2();
        PurchaseCallbackHandler observer;
        observer = new PurchaseCallbackHandler(8, this);
        displayedData.l(this.eventsLiveData, new MappingObserver(observer, displayedData));

        this.displayedEvents = displayedData;
    }
}
