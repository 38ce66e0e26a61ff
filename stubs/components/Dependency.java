/* Stand-in: Firebase components type used only by the dead component-container role of app.db.ComponentContainer; nothing in the app calls that role. kind 2 is a set dependency; injection 0 is direct, 2 deferred, any other through a provider. */
package components;

public final class Dependency {
    public Qualified anInterface;
    public int kind;
    public int injection;
}
