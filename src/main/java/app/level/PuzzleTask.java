/*
 * Places a wolf, a cow and one grass patch, then coaches the player through two programs by
 * setting TalkingHelper.selectedTextId each tick. setUp calls onStart on the world's object list,
 * which fills the cow and wolf fields that isLost, isGoalReached and onTick all read, so onStart
 * must run before any of them. onTick first inspects the wolf's program while puzzleDone is false,
 * then the cow's while finished is false, and after that leaves the text alone. onMove picks a
 * fallback text from the same two flags, and setUp clears both flags so each run starts in the
 * wolf phase.
 */
package app.level;

import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import app.condition.ConditionNode;
import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import app.entity.Cow;
import app.entity.Grass;
import app.entity.Wolf;
import app.level.objects.RotatingArm;
import app.level.objects.TalkingHelper;

/**
 * Two-phase puzzle: the wolf's program is coached tile by tile first, then the cow's.
 */
public class PuzzleTask extends Level
{
    private Cow cow;
    private Wolf wolf;
    /**
     * Together with stepCount, this times the say7/say8 pair for a one-tile program. At tick 1000
     * it flips to true, stepCount becomes 1075 and say7 shows. Ticks 1001 to 1075 keep say7, and
     * ticks 1076 to 1200 show say8. At tick 1201, 1075 + 125 < 1201 resets it, so the cycle starts
     * over.
     */
    private boolean warned;
    private int stepCount;
    private boolean puzzleDone;
    private boolean finished;
    /**
     * Counts onTick calls while the wolf program is in the 5 to 8 tile stage. It returns to 0 each
     * time it passes 85, so the hint alternates on every 86th tick.
     */
    private int idleTicks;

    public PuzzleTask()
    {
        super(R.string.lvl6task);
    }

    @Override
    public boolean isLost()
    {
        // Lost when the Wolf is absent or depleted, or when the field holding the Cow is null.
        return (this.wolf == null || this.wolf.isDepleted()) || this.cow == null;
    }

    @Override
    public boolean isGoalReached()
    {
        // Won while the Wolf is alive and has at least one hit recorded under the cow id.
        return this.wolf != null && !this.wolf.isDepleted() && this.wolf.getHitCounts().get(R.string.cow) > 0;
    }

    @Override
    public void onStart(CopyOnWriteArrayList<Actor> objects)
    {
        // Actors added to ObjectManager.secondaryObjects are shifted 10.8 to the left; any other
        // list uses the base positions.
        float offset = ObjectManager.secondaryObjects == objects ? -10.8f : 0;

        this.cow = new Cow();
        Wolf wolf = new Wolf();
        this.wolf = wolf;
        // The wolf starts with its food exactly at its hunger threshold.
        wolf.food = wolf.hungerThreshold;
        this.cow.setPosX(offset - 3.0f);
        this.cow.setPosY(-0.6f);
        this.wolf.setPosX(offset + 2.0f);
        this.wolf.setPosY(-0.3f);
        // Grass is placed relative to the cow. With offset 0 the cow is at (-3, -0.6) and the
        // grass at (-2.5, -1.2).
        objects.add(new Grass(this.cow.getPosX() + 0.5f, this.cow.getPosY() - 0.6f));
        objects.add(this.wolf);
        objects.add(this.cow);
    }

    @Override
    public int getCounter(int i)
    {
        return 11111111;
    }

    @Override
    public int[] getGoalTiles()
    {
        return new int[] {R.string.eat, R.string.move, R.string.sleep, R.string.ifsee, R.string.find, R.string.approach,
        R.string.runaway, R.string.ifintouch, R.string.attack };
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        // Holds only runaway. setUp adds a further nine ids to the inherited hiddenIds field.
        HashSet<Integer> hidden = new HashSet<>();
        hidden.add(R.string.runaway);
        return hidden;
    }

    @Override
    protected int[] getLayout()
    {
        return new int[] {R.string.meat};
    }

    @Override
    public int getTipId()
    {
        return R.string.tip_ifpuzzle;
    }

    @Override
    protected void onTick(int tick)
    {
        int textId;
        ConditionNode condition;
        Creature learner;
        // Wolf phase. The hint follows the first rule the wolf's program fails, checked from the
        // simplest rule upward.
        if (!this.puzzleDone) {
            Actor target = game.selectedTarget;
            learner = this.wolf;
            // If the cow is selected instead of the wolf, say3 is shown. Any other selection
            // returns and leaves the current text.
            if (target != learner) {
                if (target.resourceId == R.string.cow) {
                    textId = R.string.lvl6_say3;
                } else {
                    return;
                }
            }
            else {
                Herd zone = learner.getRootZone();
                CopyOnWriteArrayList<Tile> tiles = zone.getItems();
                int tileCount = tiles.size();
                if (tileCount == 0) {
                    textId = R.string.lvl6_say6;
                } else {
                    // The first root tile must be an ifsee on meat. Otherwise say11 is shown,
                    // whatever the tile count.
                    if (tiles.get(0).typeInfo.id == R.string.ifsee && tiles.get(0).value == R.string.meat) {
                        if (tileCount == 1) {
                            int savedStepCount = this.stepCount;
                            if (savedStepCount + 125 < tick) {
                                this.warned = false;
                            }
                            if (!this.warned) {
                                this.warned = true;
                                this.stepCount = tick + 75;
                                TalkingHelper.selectedTextId = R.string.lvl6_say7;
                                return;
                            }
                            if (savedStepCount < tick) {
                                textId = R.string.lvl6_say8;
                            } else {
                                textId = R.string.lvl6_say7;
                            }
                            TalkingHelper.selectedTextId = textId;
                            return;
                        }
                        // Two to four tiles only ever get say8.
                        if (tileCount < 5) {
                            textId = R.string.lvl6_say8;
                            TalkingHelper.selectedTextId = textId;
                            return;
                        }
                        // These lookups search currentZone, while tiles and tileCount come from
                        // the root zone. The ifintouch needs both branches set and approach on its
                        // false branch, and eat and sleep must exist; otherwise say9 is shown.
                        Tile ifInTouch = learner.currentZone.findById(R.string.ifintouch);
                        if (ifInTouch != null &&
                            (condition = ((ConditionNode) ifInTouch)).trueNext != null && condition.falseNext != null &&
                            learner.currentZone.findById(R.string.eat) != null &&
                            learner.currentZone.findById(R.string.sleep) != null &&
                            condition.falseNext.typeInfo.id == R.string.approach) {
                            // With 5 to 8 tiles the text changes only through the idle
                            // alternation, and never on the other ticks.
                            if (tileCount < 9) {
                                idleTicks++;
                                if (idleTicks > 85) {
                                    idleTicks = 0;
                                    // alternate between two messages
                                    int newTextId = R.string.lvl6_say10;
                                    if (TalkingHelper.selectedTextId == newTextId) {
                                        newTextId = R.string.lvl6_say10b;
                                    }
                                    TalkingHelper.selectedTextId = newTextId;
                                }
                                return;
                            }
                            else {
                                Tile elseNode;
                                ConditionNode touchNode;
                                // With 9 or more tiles, the root ifsee's false branch must be an
                                // ifsee whose true branch is an ifintouch, with attack on true and
                                // approach on false. Otherwise say12 is shown.
                                if (((ConditionNode) tiles.get(0)).falseNext != null &&
                                    (elseNode = ((ConditionNode) tiles.get(0)).falseNext).typeInfo.id == R.string.ifsee &&
                                    (elseNode = ((ConditionNode)elseNode).trueNext) != null && elseNode.typeInfo.id == R.string.ifintouch &&
                                    (touchNode = (ConditionNode) elseNode).trueNext != null && touchNode.trueNext.typeInfo.id == R.string.attack &&
                                    touchNode.falseNext != null && touchNode.falseNext.typeInfo.id == R.string.approach) {
                                        // Completion needs exactly 10 tiles and an ifsee on cow
                                        // whose false branch is the find tile. It then sets say14
                                        // and ends the wolf phase; any other case shows say13.
                                        if (tileCount == 10) {
                                            ConditionNode cowLooker = (ConditionNode) zone.findByIdAndVariant(R.string.ifsee, R.string.cow);
                                            Tile findTile = zone.findById(R.string.find);
                                            if (findTile != null && cowLooker != null && cowLooker.falseNext == findTile) {
                                                TalkingHelper.selectedTextId = R.string.lvl6_say14;
                                                this.puzzleDone = true;
                                                return;
                                            }
                                        }
                                        textId = R.string.lvl6_say13;
                                } else {
                                    textId = R.string.lvl6_say12;
                                }
                            }
                        } else {
                            textId = R.string.lvl6_say9;
                        }
                    } else {
                        textId = R.string.lvl6_say11;
                    }
                }
            }
        }
        else if (!this.finished) {
            Actor target = game.selectedTarget;
            learner = this.cow;
            if (target != learner) {
                return;
            }
            int tileCount = learner.currentZone.getItems().size();
            // Fewer than four tiles shows say16. From four up, eat, sleep and approach must all be
            // present, or wrongpuzzle is shown.
            if (tileCount >= 4) {
                Tile approach;
                if (this.cow.currentZone.findById(R.string.eat) == null || this.cow.currentZone.findById(R.string.sleep) == null
                        || (approach = this.cow.currentZone.findById(R.string.approach)) == null) {
                    textId = R.string.wrongpuzzle;
                } else {
                    if (approach.parent != null && approach.parent.typeInfo.id == R.string.ifintouch) {
                        TalkingHelper.selectedTextId = R.string.gotovo_jmi_galky;
                        this.finished = true;
                        // Exactly four tiles keeps gotovo_jmi_galky. With more, say18 replaces it
                        // at the shared write below, though finished is already set.
                        if (tileCount <= 4) {
                            return;
                        } else {
                            textId = R.string.lvl6_say18;
                        }
                    }
                    else {
                        textId = R.string.lvl6_say16;
                    }
                }
            }
            else {
                textId = R.string.lvl6_say16;
            }
        }
        else {
            // Once finished, onTick never changes the text again.
            return;
        }
        TalkingHelper.selectedTextId = textId;
    }

    @Override
    public void onMove(int moves)
    {
        int textId;
        // Each move resets the text to one line per phase: say3 for the wolf phase, say15 for the
        // cow phase, ponabludaem after both.
        if (!this.puzzleDone) {
            textId = R.string.lvl6_say3;
        } else {
            if (!this.finished) {
                textId = R.string.lvl6_say15;
            } else {
                textId = R.string.ponabludaem;
            }
        }
        TalkingHelper.selectedTextId = textId;
    }

    @Override
    public boolean setUp()
    {
        GameEngine.taskLevel = true;
        onStart(game.world.getObjects());
        // These ids are added to the inherited hiddenIds set, in addition to what getHiddenIds
        // returns.
        hiddenIds.add(R.string.up);
        hiddenIds.add(R.string.down);
        hiddenIds.add(R.string.left);
        hiddenIds.add(R.string.right);
        hiddenIds.add(R.string.grass);
        hiddenIds.add(R.string.mushroom);
        hiddenIds.add(R.string.meat);
        hiddenIds.add(R.string.cow);
        hiddenIds.add(R.string.wolf);
        this.warned = false;
        this.stepCount = 0;
        this.puzzleDone = false;
        this.finished = false;
        game.cursor.visible = false;
        RotatingArm.turnEnabled = false;
        game.skipIntro = true;
        game.timeLimit = 200;
        game.scoreGoal = 10000;
        game.hintBox.visible = false;
        game.heroPanel.visible = false;
        game.banner.visible = false;
        game.panel.visible = true;
        game.extraIcon.visible = false;
        game.sideIcon.visible = false;

        return true;
    }
}
