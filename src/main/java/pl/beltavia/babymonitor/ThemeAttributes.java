/*
 * Holds six attribute resource ids in a fixed order as one shared static array.
 */
package pl.beltavia.babymonitor;

public abstract class ThemeAttributes {
    public static final int[] attributeIds = new int[] {
            2130969101,
            2130969445,
            2130969512,
            2130969554,
            2130969667,
            2130969776
    };
}
