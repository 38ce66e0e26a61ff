/*
 * Plain mutable holder of one int score, zero until set.
 */
package sample;

public class SampleKey {
    public int score;
}
