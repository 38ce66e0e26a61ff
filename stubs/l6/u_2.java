/* Stand-in: Firebase components type (R8 name) used only by the dead component-container role of app.db.ComponentContainer; nothing in the app calls that role. It is the publisher handed out in place of the delegate's: it keeps the event types allowed and the delegate that publishes them. */
package l6;

import java.util.Set;

public final class u_2 implements s6.b_2 {
    public final Set allowed;
    public final s6.b_2 delegate;

    public u_2(Set allowed, s6.b_2 delegate) {
        this.allowed = allowed;
        this.delegate = delegate;
    }
}
