package pl.beltavia.babymonitor;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;

import app.db.SessionRepository;

/**
 * Holds the repository, the event list and the sort preference. displayedEvents is derived from
 * sessionId.
 */
public final class EventsViewModel extends AndroidViewModel {
    public final SessionRepository repository;
    public final MutableLiveData sessionId;
    public final LiveData displayedEvents;
    public final ArrayList events;
    public boolean newestFirst;
    public boolean liveSession;

    public EventsViewModel(Application application) {
        super(application);
        sessionId = new MutableLiveData();
        events = new ArrayList();
        // The value is read once at construction. It is false when the preference was never saved.
        newestFirst = Utils.getPreferences().getBoolean("events_newest_first", false);

        repository = SessionRepository.getDatabase(application);

        // displayedEvents follows sessionId through a mapping observer
        this.displayedEvents = Transformations.switchMap(this.sessionId, new PurchaseCallbackHandler(8, this));
    }
}
