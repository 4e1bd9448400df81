/*
 * One observed kind and its strength, averaged in place by Knowledge.observe.
 */
package app.creature;

public class Observation {
    public int kind;
    public float strength;

    public Observation(int kind, float strength) {
        this.kind = kind;
        this.strength = strength;
    }
}
