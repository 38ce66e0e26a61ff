/* Stand-in: Firebase components type used only by the dead component-container role of app.db.ComponentContainer; nothing in the app calls that role. */
package components;

public abstract class AbstractDependencyContainer implements DependencyContainer {
}
