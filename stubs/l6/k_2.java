/* Stand-in: Firebase components type (R8 name) used only by the dead component-container role of app.db.ComponentContainer; nothing in the app calls that role. */
package l6;

public final class k_2 {
    public t_2 a;
    public int b;
    public int c;
}
