/* Stand-in: Firebase components type (R8 name) used only by the dead component-container role of app.db.ComponentContainer; nothing in the app calls that role. */
package l6;

public interface b_2 {
    Object a(Class type);

    Object b(t_2 type);

    java.util.Set c(t_2 type);

    v6.a_2 d(Class type);

    v6.a_2 e(t_2 type);
}
