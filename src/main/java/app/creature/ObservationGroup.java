/*
 * Observations stored under one Knowledge key, with the label that observe derives, 0 until set.
 */
package app.creature;

import java.util.ArrayList;

public class ObservationGroup {
    public ArrayList<Observation> observations;
    public int label;

    public ObservationGroup() {
        observations = new ArrayList<>();
    }
}
