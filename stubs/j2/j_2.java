/* Stand-in: ExoPlayer internal type (R8 name) used only by the dead media-source-factory role of app.db.EventStore (createFactory); nothing in the app calls that role. */
package j2;

public final class j_2 {
}
