/* Stand-in: Firebase components type used only by the dead component-container role of app.db.ComponentContainer; nothing in the app calls that role. */
package components;

public final class Qualified {
    public final Class type;

    private Qualified(Class type) {
        this.type = type;
    }

    public static Qualified unqualified(Class type) {
        return new Qualified(type);
    }

    /** Two of the same type are one dependency, as the container's declared sets look them up. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Qualified && ((Qualified) other).type.equals(type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
