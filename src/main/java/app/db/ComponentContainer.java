/*
 * Carries three unrelated setups that share the same untyped fields, chosen by constructor. The
 * RoomDatabase constructor makes it the session DAO: requiredDeps holds the database, providedDeps
 * holds the insert adapter, and the four delete fields hold SessionDeleteStatement kinds 0 to 3,
 * which ClearTablesTask, DbWriteTask and DbCallable cast back. The Component constructor makes it
 * a checking dependency container: get, setOf and getProvider look a request up in the declared
 * sets, then forward it to the delegate. The Context constructor builds a send Intent in
 * providedDeps, which appendExtraStrings edits. Each method works only on an instance built by the
 * matching constructor, because its casts fail otherwise.
 */
package app.db;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.google.firebase.components.DependencyException;
import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import components.AbstractDependencyContainer;
import components.Component;
import components.Dependency;
import components.DependencyContainer;
import components.Qualified;
import components.RestrictedPublisher;

import androidx.room.RoomDatabase;

public final class ComponentContainer implements DependencyContainer {
    /**
     * Holds the RoomDatabase, the set of directly requested types, or the Context, depending on
     * the constructor.
     */
    public Object requiredDeps;
    /**
     * Holds the insert adapter, the set of Provider-requested types, or the send Intent.
     */
    public Object providedDeps;
    public Object optionalDeps;
    /**
     * In the Room setup these four fields hold SessionDeleteStatement kinds 0 to 3. In the
     * dependency setup they hold the Set-requested types, the provider-set types, the published
     * events and the delegate container.
     */
    public Object deleteAllStatement;
    public Object deleteByIdStatement;
    public Object deleteOlderStatement;
    public Object deleteEmptyOlderStatement;

    public ComponentContainer(RoomDatabase database) {
        this.requiredDeps = database;
        // DbCallable kind 0 reads this adapter back from providedDeps to insert a SessionRecord.
        this.providedDeps = new EventInsertAdapter(this, database, 1);
        this.optionalDeps = new EventDeleteAdapter(this, database, 1);
        // The kind picks the SQL in SessionDeleteStatement.createQuery: 0 deletes every session, 1
        // deletes one by id, 2 deletes those started before a bound value, and 3 deletes those
        // that also have no events.
        this.deleteAllStatement = new SessionDeleteStatement(database, 0);
        this.deleteByIdStatement = new SessionDeleteStatement(database, 1);
        this.deleteOlderStatement = new SessionDeleteStatement(database, 2);
        this.deleteEmptyOlderStatement = new SessionDeleteStatement(database, 3);
    }

    /**
     * Needs an instance from the Component constructor, since requiredDeps is read as a Set. A
     * type missing from the direct set throws DependencyException before the delegate is asked.
     */
    public final Object get(Class type) {
        if (!((Set)this.requiredDeps).contains(Qualified.unqualified(type))) {
            String message = String.format("Attempting to request an undeclared dependency %s.", type);
            throw new DependencyException(message);
        } else {
            Object value = ((DependencyContainer)this.deleteEmptyOlderStatement).get(type);
            // The delegate's Publisher is handed out inside a RestrictedPublisher of allowed events.
            if (!type.equals(Publisher.class)) {
                return value;
            } else {
                Publisher typedValue = (Publisher)value;
                return new RestrictedPublisher((Set)this.deleteOlderStatement, typedValue);
            }
        }
    }

    /**
     * Unlike the Class overload, this one returns the delegate's value as it is, with no Publisher
     * wrapping.
     */
    public final Object get(Qualified type) {
        if (!((Set)this.requiredDeps).contains(type)) {
            throw new DependencyException(String.format("Attempting to request an undeclared dependency %s.", type));
        } else {
            return ((DependencyContainer)this.deleteEmptyOlderStatement).get(type);
        }
    }

    public final Set setOf(Qualified type) {
        // Set requests are checked against the set built from entries with injection 0 and kind 2.
        if (!((Set)this.deleteAllStatement).contains(type)) {
            throw new DependencyException(String.format("Attempting to request an undeclared dependency Set<%s>.", type));
        } else {
            return ((DependencyContainer)this.deleteEmptyOlderStatement).setOf(type);
        }
    }

    /**
     * Wraps the class as an unqualified type and applies the same Provider check.
     */
    public final Provider getProvider(Class type) {
        return this.getProvider(Qualified.unqualified(type));
    }

    public final Provider getProvider(Qualified type) {
        // Provider requests are checked against providedDeps, which holds entries whose injection
        // is neither 0 nor 2 and whose kind is not 2.
        if (!((Set)this.providedDeps).contains(type)) {
            throw new DependencyException(String.format("Attempting to request an undeclared dependency Provider<%s>.", type));
        } else {
            return ((DependencyContainer)this.deleteEmptyOlderStatement).getProvider(type);
        }
    }

    /**
     * Example: a dependency with injection 0 and kind 2 lands in directSetDependencies, so setOf
     * accepts its type while get rejects it.
     */
    public ComponentContainer(Component component, AbstractDependencyContainer delegate) {
        Set<Dependency> dependencies = (Set<Dependency>)component.dependencies;
        Set<Qualified> directDependencies = new HashSet<>();
        Set<Qualified> deferredDependencies = new HashSet<>();
        Set<Qualified> providerSetDependencies = new HashSet<>();
        Set<Qualified> directSetDependencies = new HashSet<>();
        Set<Qualified> providerDependencies = new HashSet<>();

        Iterator dependencyIterator = dependencies.iterator();

        // Sort each dependency into a set by its injection and kind
        while(dependencyIterator.hasNext()) {
            Dependency dependency = (Dependency)dependencyIterator.next();
            boolean directInjection;
            // Injection 0 with kind 2 goes to directSetDependencies and other injection 0 entries to
            // directDependencies. Injection 2 goes to deferredDependencies. Others go to
            // providerSetDependencies when the kind is 2, and to providerDependencies otherwise.
            if (dependency.injection == 0) {
                directInjection = true;
            } else {
                directInjection = false;
            }

            int kind = dependency.kind;
            Qualified type = dependency.anInterface;
            boolean isSet;
            if (directInjection) {
                if (kind == 2) {
                    isSet = true;
                } else {
                    isSet = false;
                }

                if (isSet) {
                    directSetDependencies.add(type);
                } else {
                    directDependencies.add(type);
                }
            } else if (dependency.injection == 2) {
                deferredDependencies.add(type);
            } else if (kind == 2) {
                providerSetDependencies.add(type);
            } else {
                providerDependencies.add(type);
            }
        }

        Set publishedEvents = component.publishedEvents;
        // A non-empty publishedEvents set makes Publisher a required type, so a request for
        // Publisher passes the check.
        if (!publishedEvents.isEmpty()) {
            directDependencies.add(Qualified.unqualified(Publisher.class));
        }

        // Each set is wrapped read-only, so lookups cannot change what is declared.
        // publishedEvents is kept as the component's own set, and the delegate answers every
        // request that passes a check.
        this.requiredDeps = Collections.unmodifiableSet(directDependencies);
        this.providedDeps = Collections.unmodifiableSet(providerDependencies);
        this.optionalDeps = Collections.unmodifiableSet(deferredDependencies);
        this.deleteAllStatement = Collections.unmodifiableSet(directSetDependencies);
        this.deleteByIdStatement = Collections.unmodifiableSet(providerSetDependencies);
        this.deleteOlderStatement = publishedEvents;
        this.deleteEmptyOlderStatement = delegate;
    }

    /**
     * Builds a SEND Intent tagged with the caller's package under both the androidx and the
     * support extra keys. A null context throws NullPointerException before any field is set.
     */
    public ComponentContainer(Context context) {
        if (context == null) {
            throw new NullPointerException();
        } else {
            this.requiredDeps = context;
            Intent intent = (new Intent()).setAction("android.intent.action.SEND");
            this.providedDeps = intent;
            ((Intent)providedDeps).putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
            ((Intent)providedDeps).putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
            ((Intent)providedDeps).addFlags(524288);

            // Walk the wrapped contexts to find the calling activity, if any
            Activity activity;
            // Unwraps ContextWrapper layers through getBaseContext until an Activity is found. The
            // loop ends with activity null once it reaches a context that is not a wrapper.
            for(activity = null; context instanceof ContextWrapper; context = ((ContextWrapper)context).getBaseContext()) {
                if (context instanceof Activity) {
                    activity = (Activity)context;
                    break;
                }
            }

            // The calling activity's component name is added only when one was found, under the
            // same two key families.
            if (activity != null) {
                ComponentName componentName = activity.getComponentName();
                ((Intent)this.providedDeps).putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
                ((Intent)this.providedDeps).putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);
            }
        }
    }

    /**
     * This goes through setOf, so it throws for a type not declared as a Set dependency.
     */
    public final Set getDependencySet(Class<?> type) {
        return this.setOf(Qualified.unqualified(type));
    }

    /**
     * Replaces the string-array extra under key with the given strings followed by the ones
     * already stored. Example: stored {"a","b"} and strings ["c"] give {"c","a","b"}; with nothing
     * stored, the result is just the new strings. Needs the Context constructor.
     */
    public final void appendExtraStrings(String key, ArrayList strings) {
        int numArrayItems = 0;
        String[] arrayOfStrings = ((Intent)providedDeps).getStringArrayExtra(key);
        if (arrayOfStrings != null)
            numArrayItems = arrayOfStrings.length;
        String[] result = new String[strings.size() + numArrayItems];
        // toArray fills the front of result and writes a null after its last element. The stored
        // strings are then copied in from index strings.size(), overwriting that null.
        strings.toArray(result);
        if (arrayOfStrings != null)
            System.arraycopy(arrayOfStrings, 0, result, strings.size(), numArrayItems);
        ((Intent)providedDeps).putExtra(key, result);
    }
}
