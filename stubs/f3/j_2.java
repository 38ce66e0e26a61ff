/* Stand-in: ExoPlayer internal type (R8 name) used only by the dead media-source-factory role of app.db.EventStore (createFactory); nothing in the app calls that role. */
package f3;

public final class j_2 implements c6.l_2 {
    public j_2(Object owner, t3.k_2 dataSourceFactory, int kind) {
    }
}
