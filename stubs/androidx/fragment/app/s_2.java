/* Stand-in: Firebase components type (R8 name) used only by the dead component-container role of app.db.ComponentContainer; nothing in the app calls that role. */
package androidx.fragment.app;

public final class s_2 extends RuntimeException {
    public s_2(String message) {
        super(message);
    }
}
