package app.db;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import l6.t_2;
import l6.u_2;

import androidx.room.RoomDatabase;

/**
 * The fields change meaning by constructor: database plus statements, sorted dependency sets, or a
 * send Intent. Each method is valid only for the constructor that filled the fields it casts.
 */
public final class ComponentContainer implements l6.b_2 {
    public Object requiredDeps;
    public Object providedDeps;
    public Object optionalDeps;
    public Object deleteAllStatement;
    public Object deleteByIdStatement;
    public Object deleteOlderStatement;
    public Object deleteEmptyOlderStatement;

    public ComponentContainer(RoomDatabase database) {
        this.requiredDeps = database;
        this.providedDeps = new EventInsertAdapter(this, database, 1);
        this.optionalDeps = new EventDeleteAdapter(this, database, 1);
        this.deleteAllStatement = new SessionDeleteStatement(database, 0);
        this.deleteByIdStatement = new SessionDeleteStatement(database, 1);
        this.deleteOlderStatement = new SessionDeleteStatement(database, 2);
        this.deleteEmptyOlderStatement = new SessionDeleteStatement(database, 3);
    }

    public final Object a(Class type) {
        if (!((Set)this.requiredDeps).contains(t_2.a(type))) {
            String message = String.format("Attempting to request an undeclared dependency %s.", type);
            throw new androidx.fragment.app.s_2(message);
        } else {
            // Requests are checked against requiredDeps first, then delegated to the object held
            // in deleteEmptyOlderStatement.
            Object value = ((l6.b_2)this.deleteEmptyOlderStatement).a(type);
            // For s6.b_2 the delegate's value is wrapped in a u_2 with the allowed event set.
            if (!type.equals(s6.b_2.class)) {
                return value;
            } else {
                s6.b_2 typedValue = (s6.b_2)value;
                return new u_2((Set)this.deleteOlderStatement, typedValue);
            }
        }
    }

    public final Object b(t_2 type) {
        if (!((Set)this.requiredDeps).contains(type)) {
            throw new androidx.fragment.app.s_2(String.format("Attempting to request an undeclared dependency %s.", type));
        } else {
            return ((l6.b_2)this.deleteEmptyOlderStatement).b(type);
        }
    }

    public final Set c(t_2 type) {
        // Set requests are checked against the set built from entries with mode 0 and kind 2.
        if (!((Set)this.deleteAllStatement).contains(type)) {
            throw new androidx.fragment.app.s_2(String.format("Attempting to request an undeclared dependency Set<%s>.", type));
        } else {
            return ((l6.b_2)this.deleteEmptyOlderStatement).c(type);
        }
    }

    public final v6.a_2 d(Class type) {
        return this.e(t_2.a(type));
    }

    public final v6.a_2 e(t_2 type) {
        // Provider requests are checked against providedDeps, which holds entries whose mode is
        // neither 0 nor 2 and whose kind is not 2.
        if (!((Set)this.providedDeps).contains(type)) {
            throw new androidx.fragment.app.s_2(String.format("Attempting to request an undeclared dependency Provider<%s>.", type));
        } else {
            return ((l6.b_2)this.deleteEmptyOlderStatement).e(type);
        }
    }

    public ComponentContainer(l6.a_2 container, l6.h_2 events) {
        Set<l6.k_2> dependencies = (Set<l6.k_2>)container.c;
        Set<t_2> types = new HashSet<>();
        Set<t_2> actions = new HashSet<>();
        Set<t_2> providers = new HashSet<>();
        Set<t_2> categories = new HashSet<>();
        Set<t_2> flags = new HashSet<>();

        Iterator data = dependencies.iterator();

        // Sort each dependency into a set by its mode and kind
        while(data.hasNext()) {
            l6.k_2 dependency = (l6.k_2)data.next();
            boolean modeZero;
            // Mode 0 with kind 2 goes to categories and other mode 0 entries go to types. Mode 2
            // goes to actions. Other modes go to providers when the kind is 2, and to flags
            // otherwise.
            if (dependency.c == 0) {
                modeZero = true;
            } else {
                modeZero = false;
            }

            int kind = dependency.b;
            t_2 type = dependency.a;
            boolean kindTwo;
            if (modeZero) {
                if (kind == 2) {
                    kindTwo = true;
                } else {
                    kindTwo = false;
                }

                if (kindTwo) {
                    categories.add(type);
                } else {
                    types.add(type);
                }
            } else if (dependency.c == 2) {
                actions.add(type);
            } else if (kind == 2) {
                providers.add(type);
            } else {
                flags.add(type);
            }
        }

        Set data2 = container.g;
        // A non-empty g set makes s6.b_2 a required type, so a request for s6.b_2 passes the
        // check.
        if (!data2.isEmpty()) {
            types.add(t_2.a(s6.b_2.class));
        }

        // Unmodifiable views stop callers from changing which types count as declared.
        this.requiredDeps = Collections.unmodifiableSet(types);
        this.providedDeps = Collections.unmodifiableSet(flags);
        this.optionalDeps = Collections.unmodifiableSet(actions);
        this.deleteAllStatement = Collections.unmodifiableSet(categories);
        this.deleteByIdStatement = Collections.unmodifiableSet(providers);
        this.deleteOlderStatement = data2;
        this.deleteEmptyOlderStatement = events;
    }

    public ComponentContainer(Context context) {
        // A null context is rejected before any field is set.
        if (context == null) {
            throw new NullPointerException();
        } else {
            this.requiredDeps = context;
            // Each extra is written under both the androidx key and the support key, so a reader
            // of either one finds it.
            Intent intent = (new Intent()).setAction("android.intent.action.SEND");
            this.providedDeps = intent;
            ((Intent)providedDeps).putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
            ((Intent)providedDeps).putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
            ((Intent)providedDeps).addFlags(524288);

            // Walk the wrapped contexts to find the calling activity, if any
            Activity activity;
            // Unwraps ContextWrapper layers until an Activity is found. A context that is not a
            // wrapper ends the search with no activity.
            for(activity = null; context instanceof ContextWrapper; context = ((ContextWrapper)context).getBaseContext()) {
                if (context instanceof Activity) {
                    activity = (Activity)context;
                    break;
                }
            }

            // Without an activity the calling-activity extras are left out, while the package
            // extras are always set.
            if (activity != null) {
                ComponentName componentName = activity.getComponentName();
                ((Intent)this.providedDeps).putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
                ((Intent)this.providedDeps).putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);
            }
        }
    }

    /**
     * This goes through c, so it throws for a type not declared as a Set dependency.
     */
    public final Set getDependencySet(Class<?> type) {
        return this.c(t_2.a(type));
    }

    public final void appendExtraStrings(String key, ArrayList strings) {
        int numArrayItems = 0;
        String[] arrayOfStrings = ((Intent)providedDeps).getStringArrayExtra(key);
        if (arrayOfStrings != null)
            numArrayItems = arrayOfStrings.length;
        // New strings come first and existing ones follow: existing {a} plus new [b, c] gives {b,
        // c, a}. A missing extra counts as empty.
        String[] result = new String[strings.size() + numArrayItems];
        strings.toArray(result);
        if (arrayOfStrings != null)
            System.arraycopy(arrayOfStrings, 0, result, strings.size(), numArrayItems);
        ((Intent)providedDeps).putExtra(key, result);
    }
}
