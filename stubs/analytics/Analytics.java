package analytics;

/** Stand-in for the analytics client under this name: the one recorder in l1.a_2. */
public class Analytics extends l1.a_2 {

    private Analytics() {
    }
}
