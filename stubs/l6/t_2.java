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
}
