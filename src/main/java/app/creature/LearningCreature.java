package app.creature;

import com.zaldelia.lifecode.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.engine.Actor;
import app.engine.Item;

/**
 * Knowledge per unit type, and the notices partners leave on each other after a talk or barter.
 */
public abstract class LearningCreature extends app.entity.Creature implements Explorer {
    protected Map<Integer, Knowledge> knowledge = new HashMap<>();
    // Entries expire after holdTime and are removed while iterated.
    protected CopyOnWriteArrayList<Reservation> reservations = new CopyOnWriteArrayList<>();
    protected CopyOnWriteArrayList<Reservation> refusals = new CopyOnWriteArrayList<>();
    protected int holdTime = game.getTicksPerDay() / 4;

    public LearningCreature(int res) {
        super(res);
    }

    public void addObservation(int key, int metric, float value, int typeId) {
        Knowledge known = knowledge.get(typeId);
        if (known == null) knowledge.put(typeId, known = new Knowledge(this));
        known.observe(key, metric, value);
    }

    public Knowledge knowledgeOf(int typeId) {
        return knowledge.get(typeId);
    }

    /**
     * True when the type's knowledge holds a group labelled purpose.
     */
    public boolean canUseFor(int typeId, int purpose) {
        Knowledge known = knowledge.get(typeId);
        return known != null && known.findKeyByLabel(purpose) > 0;
    }

    /**
     * How much is known of the type, as the explore tile names it: noknown without knowledge,
     * lowknown while it holds no group (as exploreTo leaves it, nothing to offer in a talk),
     * allknown once it holds one.
     */
    public int knowledgeLevel(int typeId) {
        Knowledge known = knowledge.get(typeId);
        return known == null ? R.string.noknown : known.groupCount() == 0 ? R.string.lowknown : R.string.allknown;
    }

    public void exploreTo(Actor target) {
        if (target != null && !knowledge.containsKey(target.resourceId))
            knowledge.put(target.resourceId, new Knowledge(this));
    }

    /**
     * Leaves the answer on the partner: barter notices as reservations, talk notices as refusals.
     * State 0 means refused.
     */
    protected void sendNotice(int partnerId, int kind, int state, int channel) {
        Actor partner = game.findUnitById(partnerId);
        if (partner instanceof LearningCreature) {
            LearningCreature other = (LearningCreature) partner;
            (channel == R.string.forbarter ? other.reservations : other.refusals)
                    .add(new Reservation(kind, game.getTickCount(), state));
        }
    }

    /**
     * Gives count units of item to the partner; false when the item is missing or short.
     */
    protected boolean tryGiveItem(Creature partner, int count, Item item) {
        return item != null && item.amount >= count && giveItem(partner, count, item);
    }

    protected void startTalk(Creature partner) {
        setParent(partner);
    }

    public int getMoveDelay() {
        return 0;
    }
}
