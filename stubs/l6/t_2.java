/* Stand-in: Firebase components type (R8 name) used only by the dead component-container role of app.db.ComponentContainer; nothing in the app calls that role. */
package l6;

public final class t_2 {
    public final Class type;

    private t_2(Class type) {
        this.type = type;
    }

    public static t_2 a(Class type) {
        return new t_2(type);
    }

    /** Two of the same type are one dependency, as the container's declared sets look them up. */
    @Override
    public boolean equals(Object other) {
        return other instanceof t_2 && ((t_2) other).type.equals(type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
