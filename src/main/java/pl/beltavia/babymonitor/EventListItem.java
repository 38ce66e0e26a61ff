/*
 * Wraps a database Event as a list model, tagging it with viewType 1.
 */
package pl.beltavia.babymonitor;

import app.db.Event;

public final class EventListItem extends BaseModel {

    public final Event event;

    public EventListItem(Event event) {
        viewType = 1;
        this.event = event;
    }
}
