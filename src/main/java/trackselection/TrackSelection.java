package trackselection;

/** A track selection. */
public interface TrackSelection {
}
