/*
 * Carries the length of one sleep span, in milliseconds, for display.
 */
package pl.beltavia.babymonitor;

public final class SleepItem extends BaseModel {
  public long durationMs;
}
