/*
 * Kinds of app launch: unknown, first run, after an update, or a normal run.
 */
package pl.beltavia.babymonitor;

public enum LaunchState {
    Unknown,
    FirstRun,
    Updated,
    NormalRun
}
