/*
 * Records what a creature has learned: one ObservationGroup per key, each a list of kind and
 * strength pairs. observe merges a new value into its group and then relabels the group from its
 * stored kinds and its key. Creature reads these labels through findKeyByLabel and fillWantedKinds
 * to ask for and share knowledge. A label of 0 means unlabelled, and findKeyByLabel also returns 0
 * when nothing matches.
 */
package app.creature;

import com.zaldelia.lifecode.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.engine.Actor;

public class Knowledge {
    private Map<Integer, ObservationGroup > groups = new HashMap<Integer, ObservationGroup>();
    private Actor owner;

    public Knowledge(Actor owner) {
        this.owner = owner;
    }

    public int groupCount() {return groups.size();}

    public ArrayList<Observation> getObservations(int key) {
        ObservationGroup group = groups.get(key);
        if (group != null) {
            return group.observations;
        }
        return null;
    }

    public void observe(int key, int metric, float value) {
        boolean hp = false;
        boolean targetHp = false;
        ObservationGroup group;
        if (groups.containsKey(key)) {
            group = groups.get(key);

            // A same-kind observation with positive strength is averaged in place (4 and 2 give
            // 3). If none has positive strength, the value is appended as a new observation.
            int unmatched = 1;
            for (Observation observation : group.observations) {
                if (observation.kind == metric) {
                    float prev = observation.strength;
                    if (prev > 0) {
                        observation.strength = (prev + value) / 2;
                        unmatched = 0;
                    }
                }
            }
            if (unmatched == 1) {
                group.observations.add(new Observation(metric, value));
            }
        } else {
            group = new ObservationGroup();
            group.observations.add(new Observation(metric, value));
            groups.put(key, group);
        }
        // Any positive hp observation labels the group warning. The checks below may then
        // overwrite that label, and no path resets a label to 0.
        for (Observation observation : group.observations) {
            if (observation.kind == R.string.hp && observation.strength > 0)
                hp = true;
        }
        if (hp) {
            group.label = R.string.warning;
        }
        if (key == R.string.attack) {
            for (Observation observation : group.observations) {
                if (observation.kind == R.string.targethp && observation.strength > 0)
                    targetHp = true;
            }
            // Attack groups become prey only with positive targethp and no positive hp.
            if (!hp && targetHp)
                group.label = R.string.prey;
        } else if (key == R.string.eat) {
            // Eat groups take the label of the last positive hungry or hp observation in list
            // order: hungry and then hp gives poison.
            for (Observation observation : group.observations) {
                if (observation.kind == R.string.hungry && observation.strength > 0) {
                    group.label = R.string.food;
                    continue;
                }
                if (observation.kind == R.string.hp && observation.strength > 0) {
                    group.label = R.string.poison;
                }
            }
        } else if (key == R.string.drink) {
            for (Observation observation : group.observations) {
                if (observation.kind == R.string.dehydrated && observation.strength > 0) {
                    group.label = R.string.drinkable;

                }
            }
        }
    }


    /**
     * Returns the first key in hash-map order whose group has this label, or 0.
     */
    public int findKeyByLabel(int label) {
        for (Map.Entry<Integer, ObservationGroup> entry : groups.entrySet()) {
            if (entry.getValue().label == label) return entry.getKey();
        }
        return 0;
    }

    public boolean hasKey(Integer key) {
        return groups.containsKey(key);
    }

    /**
     * Adds every nonzero label. With a type id, it adds only labels the partner's Knowledge of
     * that type lacks. Labels repeated across groups are added once per group.
     */
    public void fillWantedKinds(Creature partner, int typeId) {
        for (Map.Entry<Integer, ObservationGroup> entry : groups.entrySet()) {
            ObservationGroup group = entry.getValue();
            if (group.label > 0) {
                if (typeId > 0) {
                    if (partner.knowledge.get(typeId).findKeyByLabel(group.label) == 0) {
                        partner.wantedKinds.add(group.label);
                    }
                } else {
                    partner.wantedKinds.add(group.label);
                }
            }
        }
    }


}
