/* Stand-in: the Firebase components container as its newer releases declare it, with Qualified lookups (firebase-components 17.0.0 on the class path has none); used only by the dead component-container role of app.db.ComponentContainer; nothing in the app calls that role. */
package components;

import com.google.firebase.inject.Provider;

public interface DependencyContainer {
    Object get(Class type);

    Object get(Qualified type);

    java.util.Set setOf(Qualified type);

    Provider getProvider(Class type);

    Provider getProvider(Qualified type);
}
