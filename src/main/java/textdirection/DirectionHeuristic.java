package textdirection;

public class DirectionHeuristic {
}
