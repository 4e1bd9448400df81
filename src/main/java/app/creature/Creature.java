/*
 * Adds talk and barter between two creatures on top of LearningCreature. In a talk, creatures pass
 * labelled observations from their Knowledge. In a barter, they swap inventory items weighed
 * against each other. tick drives both: talkWait and tradeCooldown count down, and at zero
 * advanceTalk or performTrade runs against the parent actor cast to Creature. Partners write each
 * other's fields directly (wantedKinds, counterOfferId, tradeStage, cooldowns, moodIcon), so read
 * both sides' state together. Speech bubbles are redrawn after each step from the stage just left
 * and the stage now reached.
 */
package app.creature;

import com.zaldelia.lifecode.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import app.engine.Actor;
import app.engine.Item;
import app.engine.Tile;

public abstract class Creature extends LearningCreature {
    /**
     * Ticks left before performTrade may run again; getMoveDelay returns 0 while it is above zero.
     */
    private int tradeCooldown;
    private volatile int prevTradeStage;
    /**
     * 0 looks for a deal, 1 holds an agreed offer, and 2 is set by canBarter on a match.
     * performTrade returns at once in stage 2, and setAction or a finished exchange resets it to
     * 0.
     */
    private volatile int tradeStage;
    private Integer moodIcon;
    /**
     * Item id this creature gives in the current barter.
     */
    private int offerId;
    /**
     * Item id this creature gives back, written by canBarter when it is called on this creature.
     */
    private int counterOfferId;
    private int talkStage;
    private int prevStage;
    /**
     * Label asked for in the current talk step; 0 when none.
     */
    private int lastRequest;
    /**
     * True on the creature that opened the talk or an export barter; it flips the sign of both
     * bubble offsets so the partners' bubbles sit on opposite sides.
     */
    private boolean initiated;
    /**
     * Ticks before the next talk step; reloaded from talkDelay after each step that does not skip
     * the wait.
     */
    private int talkWait;
    private int talkDelay = 60;
    private int cooldownTime = 60;

    /**
     * Labels this creature may still ask for. The partner's buildWantList replaces the list, and
     * advanceTalk removes one entry per request. It stays null until the first build.
     */
    ArrayList<Integer> wantedKinds;

    /** Labels still wanted from the talk partner. */
    public int getPendingCount() {
        // Returns 0 before any want list has been built.
        return wantedKinds == null ? 0 : wantedKinds.size();
    }

    /**
     * Runs on the barter partner. It scans items (the asker's inventory) for one that is not item
     * itself, not refused, and accepted by canBarter with offset 1, and returns the first such id
     * in set order. It returns 0 for a null item or when nothing fits. canBarter's side effects
     * land on this creature, so a match also sets its counterOfferId to item's id.
     */
    private int findBarterTarget(Set<Item> items, Item item) {
        if (item != null) {
            for (Item i : items) {
                if (i == item) {
                    continue;
                }
                if (isBlocked(i.getItemId())) {
                    continue;
                }
                if (canBarter(i, item, 1)) {
                    return i.getItemId();
                }
            }
        }
        return 0;
    }

    /**
     * With offset 1, counterOfferId records the item's id; otherwise it records the offer's id. A match
     * also moves the trade to stage 2 and starts the cooldown, so even a probing call changes
     * state.
     */
    private boolean canBarter(Item offer, Item item, int offset) {
        int code = offset == 1 ? item.getItemId() : offer.getItemId();
        int offerWeight = Actor.game.getWeight(offer.getItemId());
        int itemWeight = Actor.game.getWeight(item.getItemId());
        // The weights are ints, so the quotient is truncated before it becomes a float: weights 5
        // and 3 give div 1, which counts as one for one.
        float div = itemWeight / offerWeight;
        boolean optimal = div == 1.f;
        // Equal weights trade one for one. Otherwise the lighter side must hold about the ratio
        // of the weights in units: div 3 needs (int)(3.7) = 3.
        if (optimal ||
                (div > 1.f ? offer.amount >= (int)(div + .7f) : item.amount >= (int)(offerWeight / itemWeight + .7f))) {
            prevTradeStage = 0;
            tradeStage = 2;
            tradeCooldown = cooldownTime;
            animIndex = 0;
            counterOfferId = code;
            return true;
        }
        return false;
    }


    /**
     * Expires the current bubble if bubbleRef still returns one.
     */
    private void clearBubble() {
        if (bubbleRef != null && bubbleRef.get() != null) {
            bubbleRef.get().expire();
        }
    }

    /**
     * Called on the answering creature as partner.negotiateTalk(asker, label). It returns code 3
     * while this creature is still waiting, code 0 when no talk opens, and code 1 when the talk
     * opens or knowledge is shared. It returns null in stage 1 or 3, and in stage 2 when no type
     * holds the label.
     */
    private Outcome negotiateTalk(Creature partner, int requestId) {
        Outcome outcome = null;

        // Code 3 makes the asker retry next tick in stage 3 without starting its own wait.
        if (talkWait > 0) {
            return new Outcome(3, null);
        }

        prevStage = talkStage;
        if (talkStage == 0) {
            // Gives the asker the labels this creature has that the asker lacks.
            buildWantList(partner, requestId);
            outcome = new Outcome(0, null);
            if (partner.wantedKinds.size() > 0) {
                Actor parent = getParent();
                if (actionId == R.string.talk || getCurrentTask() == null) {
                    setAction(R.string.waitingfortalk, partner, R.string.anything, -1);
                } else {
                    Tile tile = getCurrentTask().findByType(R.string.talk);
                    if (tile != null) {
                        setAction(tile.typeInfo.id, parent, tile.value, tile.slot);
                    }
                }
                // Builds the reverse list, so this creature also learns what it could ask the
                // asker for, using its own direction as the request.
                partner.buildWantList(this, this.direction);

                // A talk opens only when both sides want something; otherwise the asker's list is
                // emptied and a refusal bubble is shown.
                if (wantedKinds.size() > 0) {
                    // Stage 2 makes later calls answer the asker's requests.
                    talkStage = 2;
                    startTalk(partner);
                    initiated = false;
                    moodIcon = R.drawable.cloudok;
                    outcome.code = 1;
                } else {
                    partner.wantedKinds.clear();
                    moodIcon = R.drawable.cloudno;
                }
                showBubble(moodIcon);
            }
        } else if (talkStage == 2) {
            // Each type that has a group labelled requestId copies all that group's observations
            // into the asker. With several matches, the outcome carries the last matching
            // Knowledge and the bubble shows the last type's drawable.
            for (Map.Entry<Integer, Knowledge> entry : knowledge.entrySet()) {
                int typeId = entry.getKey();
                Knowledge localKnowledge = entry.getValue();
                int typeKey = localKnowledge.findKeyByLabel(requestId);
                if (typeKey > 0) {
                    ArrayList<Observation> observations = localKnowledge.getObservations(typeKey);
                    if (observations != null) {
                        for (Observation observation : observations) {
                            partner.addObservation(typeKey, observation.kind, observation.strength, typeId);
                        }
                        moodIcon = Actor.game.drawableMap.get(typeId);
                        showBubble(moodIcon);
                        outcome = new Outcome(1, localKnowledge);
                    }
                }
            }
            if (outcome != null) {
                // After answering, the responder returns to stage 1 until the next request.
                talkStage = 1;
            }
        }
        if (outcome != null) {
            // Codes 0 and 1 both start this creature's wait, so it answers with code 3 until
            // talkWait runs out.
            talkWait = talkDelay;
        }
        return outcome;
    }

    /**
     * Always replaces partner.wantedKinds with a fresh list, so earlier wants are lost. Types with
     * no groups are skipped.
     */
    private void buildWantList(Creature partner, int requestId) {
        partner.wantedKinds = new ArrayList<>();
        for (Map.Entry<Integer, Knowledge> entry : knowledge.entrySet()) {
            int typeId = entry.getKey();
            Knowledge localKnowledge = entry.getValue();
            if (localKnowledge.groupCount() == 0) {
                continue;
            }
            boolean hasEntry = partner.knowledge.containsKey(typeId);
            if (requestId == 0 || requestId == R.string.anything) {
                // With 0, fillWantedKinds offers every label, since the partner has nothing to compare
                // against. It also never looks up a type the partner lacks.
                typeId = hasEntry ? typeId : 0;
                localKnowledge.fillWantedKinds(partner, typeId);
            } else {
                // A specific label is added once per type where this creature has it and the
                // partner's same type does not, so a label known under two types is added twice.
                if (localKnowledge.findKeyByLabel(requestId) > 0) {
                    if (!hasEntry || partner.knowledge.get(typeId).findKeyByLabel(requestId) == 0) {
                        partner.wantedKinds.add(requestId);
                    }
                }
            }
        }
    }

    /**
     * Called on the barter partner during an export. It searches this creature's inventory for
     * something other than the wanted item that the exporter has not refused and that canBarter
     * accepts with offset 0. A match stores the offered item's id in this creature's
     * counterOfferId.
     */
    private boolean hasTradeOffer(Creature partner, Item item) {
        for (Item offer : inventory) {
            int code = offer.getItemId();
            if (code == item.getItemId()) continue;
            if (partner.isBlocked(code)) continue;
            if (canBarter(offer, item, 0)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Linear search; each Integer is unboxed before the comparison. After a request's entry is
     * removed, this finds only a remaining duplicate.
     */
    private boolean isWanted(int kind) {
        for (Integer wanted : wantedKinds) {
            if (wanted == kind) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the barter bubble from the stage change. The receiving side shows a refusal, an
     * acceptance or the counter-offer item. The initiating side shows its action icon while
     * starting and its offer item after the exchange.
     */
    private void animateMood() {
        float leftOffset = initiated ? -0.15f : 0.15f;
        float topOffset = initiated ? 0.15f : -0.15f;

        if (!initiated) {
            // Once the cooldown reaches zero the receiving side's bubble is cleared, whatever the
            // stages.
            if (tradeCooldown == 0) {
                clearBubble();
            } else if (prevTradeStage == 0 && tradeStage == 0 && counterOfferId == 0) {
                showBubble(R.drawable.cloudno, leftOffset, topOffset, false);
            } else if (prevTradeStage == 0 && tradeStage == 2 && counterOfferId > 0) {
                showBubble(R.drawable.cloudok, leftOffset, topOffset, false);
            } else if (tradeStage == 0 && counterOfferId > 0) {
                setBubble(Actor.game.drawableMap.get(counterOfferId), leftOffset, topOffset, false, true);
            }
        } else {
            if (prevTradeStage == 0 && offerId > 0) {
                if (actionId == 0) {
                    clearBubble();
                } else {
                    showBubble(Actor.game.drawableMap.get(actionId), leftOffset, topOffset, true);
                }
            } else if (prevTradeStage == 1 && tradeStage == 0 && offerId > 0) {
                setBubble(Actor.game.drawableMap.get(offerId), leftOffset, topOffset, false, true);
            }
        }
    }

    /**
     * Picks the talk bubble from direction (what is asked for) and the move from prevStage to
     * talkStage. Cases not listed return without changing the bubble.
     */
    private void updateSpeechIcon() {
        float leftOffset = initiated ? -0.15f : 0.15f;
        float topOffset = initiated ? 0.15f : -0.15f;

        Integer iconId = 0;

        // A general or waiting request shows acceptance on opening, refusal on failure, the shared
        // type's icon after an answer, and the direction's icon after a request.
        if (direction == 0 || direction == R.string.waitingfortalk) {
            if (prevStage == 0 && talkStage == 2) {
                iconId = R.drawable.cloudok;
            } else if (prevStage == 0 && talkStage == 0) {
                iconId = R.drawable.cloudno;
            } else if (prevStage == 2) {
                iconId = moodIcon;
            } else if (prevStage == 1) {
                iconId = Actor.game.drawableMap.get(direction);
            } else return;
            showBubble(iconId, leftOffset, topOffset, false);
        } else if (direction == R.string.anything) {
            // With anything as the request, the opener shows the request or lastRequest. The other
            // side shows acceptance or refusal, then the requested label's icon.
            if (initiated) {
                if (prevStage == 0) {
                    iconId = Actor.game.drawableMap.get(direction);
                } else if (prevStage == 1) {
                    if (lastRequest == 0) {
                        iconId = Actor.game.drawableMap.get(direction);
                    } else {
                        iconId = Actor.game.drawableMap.get(lastRequest);
                    }
                } else if (prevStage == 2) {
                    if (talkStage == 0) {
                        iconId = R.drawable.cloudno;
                    } else {
                        iconId = moodIcon;
                    }
                    showBubble(iconId, leftOffset, topOffset, false);
                    return;
                } else return;
                showBubble(iconId, leftOffset, topOffset, true);
            } else {
                if (prevStage == 0) {
                    if (talkStage == 2) {
                        iconId = R.drawable.cloudok;
                    } else {
                        iconId = R.drawable.cloudno;
                    }
                } else if (prevStage == 1) {
                    showBubble(Actor.game.drawableMap.get(lastRequest), leftOffset, topOffset, true);
                    return;
                } else if (prevStage == 2) {
                    if (talkStage == 0) {
                        iconId = R.drawable.cloudno;
                    } else {
                        iconId = moodIcon;
                    }
                } else return;
                showBubble(iconId, leftOffset, topOffset, false);
            }
        } else if (direction == R.string.prey) {
            if (prevStage == 2) {
                showBubble(moodIcon, leftOffset, topOffset, false);
            } else {
                showBubble(R.drawable.cloudprey, leftOffset, topOffset, prevStage == 0);
            }
        }
    }

    /**
     * Sets mirrored on both creatures so they face opposite ways. Both branches take the x
     * difference: at x 5 against the partner's 3, delta is 2, so this creature is mirrored and the
     * partner is not.
     */
    private void assignLeader(Creature partner) {
        float delta;
        if (Math.abs(getPosX() - partner.getPosX()) <
                Math.abs(getPosY() - partner.getPosY())) {
            delta = getPosX() - partner.getPosX();
        } else {
            delta = getPosX() - partner.getPosX();
        }
        if (delta > 0) {
            mirrored = true;
            partner.mirrored = false;
        } else {
            mirrored = false;
            partner.mirrored = true;
        }
    }

    /**
     * Runs on the partner of the creature that ends the talk. setIdle skips the stage reset in
     * setAction, so the stages and lastRequest are cleared here by hand.
     */
    private void endTalk(Creature partner) {
        sendNotice(partner.spriteId, lastRequest, 0, R.string.fortalk);
        talkStage = 0;
        prevStage = 0;
        lastRequest = 0;

        wantedKinds.clear();
        notifyView();
        setIdle(0);
    }

    /**
     * Reservations older than holdTime ticks are dropped as they are met. An unexpired one for
     * this kind in state 0 makes the kind unavailable.
     */
    private boolean isAvailable(int kind, int count) {

        for (Reservation reservation : reservations) {
            if (reservation.kind == kind) {
                if (reservation.since + holdTime < Actor.game.getTickCount()) {
                    reservations.remove(reservation);
                } else if (reservation.state == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true only for an unexpired refusal in state 0. The first expired refusal of this
     * kind is removed and ends the search with false.
     */
    private boolean isBlocked(int kind) {

        for (Reservation refusal : refusals) {
            if (refusal.kind == kind) {
                if (refusal.since + holdTime < Actor.game.getTickCount()) {
                    refusals.remove(refusal);
                    return false;
                } else if (refusal.state == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getMoveDelay() {
        // While a trade cooldown runs, the move delay is 0; otherwise the inherited value applies.
        return tradeCooldown == 0 ? super.getMoveDelay() : 0;
    }

    @Override
    public void tick() {
        // The parent is cast to Creature, so talking and bartering require a Creature parent. The
        // talk and trade checks are independent and can both run in one tick.
        super.tick();

        Actor parent = getParent();

        if (talkWait > 0) {
            talkWait--;
        } else if (actionId == R.string.talk || talkStage != 0) {
            advanceTalk((Creature) parent);
        }

        if (tradeCooldown > 0) {
            tradeCooldown--;
        } else {
            if (actionId == R.string.barter_import || actionId == R.string.barter_export) {
                performTrade((Creature) parent);
            }
        }
    }

    /**
     * Runs on the creature whose action is a barter, with the parent as partner. Stage 0 looks for
     * a deal and stage 1 carries out the exchange. Both partners' bubbles are redrawn at the end.
     */
    public void performTrade(Creature partner) {
        if (tradeStage == 2)  return;
        prevTradeStage = tradeStage;
        if (tradeStage == 0) {
            int offerWeight = Actor.game.getWeight(direction);
            // Export: direction is the item to give. The partner must have it unreserved and must
            // have something to give back.
            if (actionId == R.string.barter_export) {
                boolean available = partner.isAvailable(direction, offerWeight);
                boolean hasOffer = partner.hasTradeOffer(this, findItem(direction, 1));
                if (!available || !hasOffer) {
                    sendNotice(partner.spriteId, direction, 0, R.string.forbarter);
                    partner.showBubble(R.drawable.cloudno);
                    setIdle(0);
                } else {
                    offerId = direction;
                    tradeStage = 1;
                    partner.tradeCooldown = partner.cooldownTime;
                    partner.setIdle(0);
                    initiated = true;
                }
            } else if (actionId == R.string.barter_import) {
                // Import: direction is the item wanted from the partner. The partner chooses which
                // of this creature's items it will take, and the choice is assigned to offerId
                // inside the condition.
                Item requestItem = partner.findItem(direction, 1);
                if (requestItem == null || (offerId = partner.findBarterTarget(inventory, requestItem)) == 0) {
                    sendNotice(partner.spriteId, direction, 0, R.string.forbarter);
                    setIdle(0);
                } else {
                    tradeStage = 1;
                    partner.tradeCooldown = partner.cooldownTime;
                    partner.setIdle(0);
                }
            }
            // The cooldown restarts whether or not a deal was found, so a failed attempt is not
            // retried at once.
            tradeCooldown = cooldownTime;
        } else if (tradeStage == 1) {
            boolean counterOfferGiven = false;
            boolean offerGiven = false;
            // The heavier item goes as one unit and the lighter one as the truncated ratio:
            // weights 6 and 2 make the lighter side give 3.
            int offerWeight = Actor.game.getWeight(offerId);
            int receiveWeight = Actor.game.getWeight(partner.counterOfferId);
            if (offerWeight == receiveWeight) {
                offerGiven = tryGiveItem(partner, 1, findItem(offerId, 1));
                counterOfferGiven = partner.tryGiveCounterOffer(this, 1);
            } else if (offerWeight > receiveWeight) {
                int multiple = offerWeight / receiveWeight;
                offerGiven = tryGiveItem(partner, 1, findItem(offerId, 1));
                counterOfferGiven = partner.tryGiveCounterOffer(this, multiple);
            } else {
                int multiple = receiveWeight / offerWeight;
                offerGiven = tryGiveItem(partner, multiple, findItem(offerId, 1));
                counterOfferGiven = partner.tryGiveCounterOffer(this, 1);
            }

            // Each side is notified of success (1) or failure (0) separately. A failed side's item
            // id is cleared and both creatures go idle.
            if (counterOfferGiven) {
                sendNotice(partner.spriteId, partner.counterOfferId, 1, R.string.forbarter);
            } else {
                sendNotice(partner.spriteId, partner.counterOfferId, 0, R.string.forbarter);
                partner.counterOfferId = 0;
                partner.setIdle(0);
                setIdle(0);
            }
            if (offerGiven) {
                partner.sendNotice(spriteId, offerId, 1, R.string.forbarter);
            } else {
                partner.sendNotice(spriteId, offerId, 0, R.string.forbarter);
                offerId = 0;
                partner.setIdle(0);
                setIdle(0);
            }

            // Both sides return to stage 0 and restart their cooldowns, so another exchange waits
            // cooldownTime ticks.
            tradeStage = 0;
            partner.tradeStage = 0;
            tradeCooldown = cooldownTime;
            partner.tradeCooldown = partner.cooldownTime;
            partner.setIdle(0);
        }
        animateMood();
        partner.animateMood();
    }

    /**
     * Gives multiple units of the counterOfferId item, looked up through findItem.
     */
    public boolean tryGiveCounterOffer(Creature partner, int multiple) {
        return tryGiveItem(partner, multiple, findItem(counterOfferId, 1));
    }

    /**
     * Expires the current bubble in the same way as clearBubble; being protected, subclasses may
     * override it.
     */
    protected void notifyView() {
        if (bubbleRef != null && bubbleRef.get() != null) {
            bubbleRef.get().expire();
        }
    }

    /**
     * Called on both creatures when negotiateTalk opens a talk with code 1.
     */
    protected abstract void onTalkStarted();

    public Creature(int id) {super(id);}

    /**
     * Runs on the asking creature each tick its wait has ended. The switch on talkStage picks the
     * step, and most steps end by starting talkWait.
     */
    public void advanceTalk(Creature partner) {
        prevStage = talkStage;
        Outcome outcome;
        boolean skipWait = false;
        switch (talkStage) {
            case 0:
                outcome = partner.negotiateTalk(this, direction);
                // A talk opens only on code 1; codes 0 and 3 and null all end the attempt with a
                // notice and idling.
                if (outcome != null && outcome.code == 1) {
                    onTalkStarted();
                    partner.onTalkStarted();
                    talkStage = 1;
                    initiated = true;
                    assignLeader(partner);
                } else {
                    sendNotice(partner.spriteId, direction, 0, R.string.fortalk);
                    setIdle(0);
                }
                break;
            case 1:
                // General requests draw a random label from wantedKinds. An empty list ends the
                // talk on both sides without a wait.
                if (direction == 0 || direction == R.string.waitingfortalk || direction == R.string.anything) {
                    if (wantedKinds.size() == 0) {
                        talkStage = 0;
                        partner.moodIcon = R.drawable.cloudno;
                        partner.endTalk(this);
                        notifyView();
                        setIdle(0);
                        skipWait = true;
                        break;
                    }

                    int relevantIndex = (int) (Math.random() * (wantedKinds.size() - 1));
                    lastRequest = wantedKinds.get(relevantIndex);
                    // The result is ignored: the stage moves to 2 and the label is removed whether
                    // or not the partner could answer.
                    partner.negotiateTalk(this, lastRequest);
                    talkStage = 2;
                    wantedKinds.remove(relevantIndex);
                    if (!isWanted(lastRequest)) {
                        sendNotice(partner.spriteId, lastRequest, 0, R.string.fortalk);
                    }
                    break;
                }
                lastRequest = direction;
                // falls through: a specific request is sent the same way as in stage 3
            case 3:
                // Code 1 moves to stage 2 and code 3 retries without a wait. Code 0 leaves the
                // stage unchanged, and null ends the talk on both sides.
                outcome = partner.negotiateTalk(this, direction);
                if (outcome != null) {
                    if (outcome.code == 1) {
                        talkStage = 2;
                    } else if (outcome.code == 3) {
                        talkStage = 3;
                        skipWait = true;
                    }
                    break;
                }
                sendNotice(partner.spriteId, direction, 0, R.string.fortalk);
                talkStage = 0;
                partner.endTalk(this);
                notifyView();
                setIdle(0);
                break;
            // Stage 2 does nothing and skips the wait.
            default:
                skipWait = true;
                break;
        }
        if (!skipWait) {
            talkWait = talkDelay;
        }
        // The bubble is refreshed only when a step has started a wait.
        if (talkWait > 0) {
            updateSpeechIcon();
        }
    }

    @Override
    public void setIdle(int messageId) {
        super.setAction(messageId, null, 0,0);
    }

    @Override
    public void setAction(int messageId, Actor target, int itemId, float time) {
        // actionId still holds the action being left, so only the stages of that action are reset
        // before switching.
        if (actionId == R.string.talk) {
            talkStage = 0;
            prevStage = 0;
        } else if (actionId == R.string.barter_export || actionId == R.string.barter_import) {
            tradeStage = 0;
            prevTradeStage = 0;
            initiated = false;
        }
        super.setAction(messageId, target, itemId, time);
    }
}
