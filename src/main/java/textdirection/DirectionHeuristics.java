package textdirection;

public final class DirectionHeuristics {
    public static final DirectionHeuristic DEFAULT = new DirectionHeuristic();

    private DirectionHeuristics() {
    }
}
