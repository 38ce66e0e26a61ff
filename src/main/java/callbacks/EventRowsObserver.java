package callbacks;

import androidx.lifecycle.Observer;

import app.db.Event;

import java.util.Collections;
import java.util.List;

import pl.beltavia.babymonitor.EventListItem;
import pl.beltavia.babymonitor.EventsActivity;
import pl.beltavia.babymonitor.EventsViewModel;
import pl.beltavia.babymonitor.SleepItem;

/**
 * Kind 6: turns the events of the shown session into the rows of EventsActivity, one row per event
 * and a sleep row for the quiet time between two events, in the order the user chose.
 */
public final class EventRowsObserver implements Observer {
    public final int kind;
    public final EventsActivity activity;

    public EventRowsObserver(int kind, EventsActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onChanged(Object value) {
        EventsViewModel viewModel = activity.viewModel;
        viewModel.events.clear();
        Event previous = null;
        for (Object each : (List) value) {
            Event event = (Event) each;
            if (previous != null && event.timestamp > previous.timestamp) {
                SleepItem sleep = new SleepItem();
                sleep.viewType = 2;
                sleep.durationMs = event.timestamp - previous.timestamp;
                viewModel.events.add(sleep);
            }
            viewModel.events.add(new EventListItem(event));
            previous = event;
        }
        if (viewModel.newestFirst) {
            Collections.reverse(viewModel.events);
        }
        activity.adapter.notifyDataSetChanged();
        activity.invalidateOptionsMenu();
    }
}
