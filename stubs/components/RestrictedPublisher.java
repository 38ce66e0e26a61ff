/* Stand-in: Firebase components type used only by the dead component-container role of app.db.ComponentContainer; nothing in the app calls that role. It is the publisher handed out in place of the delegate's: it keeps the event types allowed and the delegate that publishes them. */
package components;

import com.google.firebase.components.DependencyException;
import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;

import java.util.Set;

public final class RestrictedPublisher implements Publisher {
    public final Set allowed;
    public final Publisher delegate;

    public RestrictedPublisher(Set allowed, Publisher delegate) {
        this.allowed = allowed;
        this.delegate = delegate;
    }

    /** Only event types the component declared pass on to the delegate. */
    @Override
    public void publish(Event<?> event) {
        if (!allowed.contains(event.getType())) {
            throw new DependencyException(String.format("Attempting to publish an undeclared event %s.", event));
        }
        delegate.publish(event);
    }
}
