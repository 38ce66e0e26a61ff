/* Stand-in: ExoPlayer internal type (R8 name) used only by the dead media-source-factory role of app.db.EventStore (createFactory); nothing in the app calls that role. */
package e2;

public final class k0_2 implements c6.l_2 {
    public k0_2(int kind, Class type) {
    }
}
