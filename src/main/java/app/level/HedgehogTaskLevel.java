/*
 * Builds a tutorial stage with a wolf in the middle, a hedgehog with three mushrooms beside it on
 * the left, and a sheep on the right. While the wolf is focused, onTick picks hint text. It sets
 * taskActive once the wolf's root zone holds a puzzlefunc tile plus attached explore and find
 * tiles. After that, onMove counts the moves during which the wolf holds knowledge of the hedgehog
 * and of the sheep, each capped at threshold, and isGoalReached compares both counters with it.
 * setUp must run first: it resets the flag and counters, spawns everything through onStart and
 * configures the panels.
 */
package app.level;

import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Actor;
import app.engine.Tile;
import app.creature.Knowledge;
import app.entity.Hedgehog;
import app.entity.Mushroom;
import app.entity.Sheep;
import app.entity.Wolf;
import app.level.objects.TalkingHelper;
import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class HedgehogTaskLevel extends Level {

    private Wolf wolf;

    /**
     * False until onTick sees the required tiles in the root zone. Until then onMove only shows
     * the timed intro texts and isGoalReached returns false.
     */
    private boolean taskActive;
    /**
     * Number of onMove calls, after activation, in which the wolf had knowledge of the sheep. It
     * is zeroed in setUp.
     */
    private int sheepKnownMoves;
    /**
     * Same count as sheepKnownMoves, but for knowledge of the hedgehog. The two are counted
     * independently, so one may reach threshold long before the other.
     */
    private int hedgehogKnownMoves;
    /**
     * Both per-move counters stop growing at this value, and isGoalReached compares them against it.
     */
    private int threshold = 55;
    private int extraCount;
    private Hedgehog hedgehog;
    private Sheep sheep;

    public HedgehogTaskLevel() {
        super(R.string.lvl11task);
    }

    @Override
    public boolean isLost() {
        // Lost if the wolf is depleted. It is also lost if a prey of type 0 is present and the wolf
        // has no knowledge of it, checked for the hedgehog and then the sheep.
        if (wolf!=null)
            if (wolf.isDepleted()) return true;
        if (hedgehog!=null)
            if (hedgehog.getCount()==0)
                if (wolf.knowledgeOf(R.string.hedgehog)==null) return true;
        if (sheep!=null)
            if (sheep.getCount()==0)
                if (wolf.knowledgeOf(R.string.sheep)==null)
                    return true;
        return false;
    }

    @Override
    public boolean isGoalReached() {
        if (taskActive)
            if (!wolf.isDepleted()) {
                // Won only while the task is active and the wolf is alive, once it has held
                // knowledge of both the hedgehog and the sheep for 55 counted moves each.
                return hedgehogKnownMoves>=threshold && sheepKnownMoves>=threshold;
            }
        return false;
    }

    @Override
    public void onStart(CopyOnWriteArrayList<Actor> objects) {
        // Objects going into ObjectManager.secondaryObjects are shifted 10.8 to the left; any
        // other list keeps offset 0.
        float offset = 0;
        if (ObjectManager.secondaryObjects == objects) offset = -10.8f;
        // The spawn coordinates used here are overwritten by the setPosX/setPosY calls below, so
        // only those final positions matter.
        hedgehog = Hedgehog.spawn(5,4, objects);

        Actor mushroom1 = Mushroom.spawnInto(5.4f, 3.9f, objects);
        Actor mushroom2 = Mushroom.spawnInto(4.6f, 4.1f, objects);
        Actor mushroom3 = Mushroom.spawnInto(4.9f, 4.3f, objects);

        sheep = Sheep.spawnIn(2.1f, 3f, objects);
        wolf = Wolf.spawnWolf(4.1f, 1.2f, objects);
        hedgehog.setPosX(offset-4f);
        hedgehog.setPosY(-0.7f);

        wolf.setPosX(offset);
        wolf.setPosY(0);

        sheep.setPosX(offset+4f);
        sheep.setPosY(-0.5f);

        // The mushrooms must be placed after the hedgehog is moved, because they read its final
        // position. With offset 0 the hedgehog is at (-4, -0.7), so the mushrooms land at (-3.7,
        // -0.9), (-3.4, -1.3) and (-4.7, -0.7).
        mushroom1.setPosX(hedgehog.getPosX()+0.3f);
        mushroom1.setPosY(hedgehog.getPosY()-0.2f);
        mushroom2.setPosX(hedgehog.getPosX()+0.6f);
        mushroom2.setPosY(hedgehog.getPosY()-0.6f);

        mushroom3.setPosX(hedgehog.getPosX()-0.7f);
        mushroom3.setPosY(hedgehog.getPosY());
    }

    @Override
    public int getCounter(int resourceId) {
        // Returns the same value for every resourceId; the argument is ignored.
        return 11111111;
    }

    @Override
    public int[] getGoalTiles() {
        return new int[] {R.string.eat, R.string.move, R.string.sleep, R.string.ifsee, R.string.find,
                R.string.approach, R.string.runaway, R.string.ifintouch, R.string.attack, R.string.random,
                R.string.puzzlefunc, R.string.explore, R.string.ifhungry};
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        // A new set is built on every call, so callers cannot change what later calls return.
        HashSet<Integer> ids = new HashSet<>();
        ids.add(R.string.explore);
        ids.add(R.string.ifhungry);
        return ids;
    }


    @Override
    protected int[] getLayout() {
        return new int[] {R.string.hedgehog};
    }

    @Override
    public int getTipId() {
        return R.string.notip;
    }

    @Override
    protected void onTick(int localMove) {
        // Hints change only while the player is looking at this wolf; any other focus leaves the
        // current text as it is.
        if (game.focusedSprite==wolf) {
            // With a single zone, nothing is shown before local move 55, and from then on say3 is
            // repeated each tick.
            if (wolf.getZones().size()==1) {
                if (localMove>=55) return;
                TalkingHelper.selectedTextId = R.string.lvl11_say3;
            } else {
                // The tiles are only checked while the player is viewing the root zone; a nested
                // zone gets say4.
                Herd zone = wolf.getRootZone();
                if (game.focusedSprite==wolf) {
                    if (zone == wolf.currentZone) {
                        if (zone.findById(R.string.puzzlefunc) == null) {
                            TalkingHelper.selectedTextId = R.string.lvl11_say5;
                        } else {
                            Tile exploreTile = zone.findById(R.string.explore);
                            Tile findTile = zone.findById(R.string.find);
                            // Both tiles must exist and have a non-null parent. A tile without a
                            // parent does not count, and either kind of miss gives say9.
                            if (exploreTile != null && exploreTile.parent != null) {
                                if (findTile != null && findTile.parent != null) {
                                    TalkingHelper.selectedTextId = R.string.lvl11_say6;
                                    // Only setUp clears this flag again.
                                    taskActive = true;
                                } else TalkingHelper.selectedTextId = R.string.lvl11_say9;
                            } else TalkingHelper.selectedTextId = R.string.lvl11_say9;
                        }
                    } else TalkingHelper.selectedTextId = R.string.lvl11_say4;
                }
            }
        }
    }

    @Override
    public void onMove(int move) {
        // Each counter advances at most once per move and stops at threshold. For example, if
        // knowledge of both animals is held from the first active move, both reach 55 after 55
        // moves and the goal is met. The sheep text is set after the hedgehog text, so in a move
        // where both count, say10 is what stays.
        if (taskActive) {
            if (hedgehogKnownMoves<threshold) {
                Knowledge hedgehogKnowledge = wolf.knowledgeOf(R.string.hedgehog);
                if (hedgehogKnowledge != null) {
                    hedgehogKnownMoves++;
                    // The hedgehog hint depends on whether the wolf's knowledge of it carries an
                    // attack key.
                    boolean attackKnown = hedgehogKnowledge.hasKey(R.string.attack);
                    TalkingHelper.selectedTextId = attackKnown ? R.string.lvl11_say7attack : R.string.lvl11_say7eat;
                }
            }
            if (sheepKnownMoves<threshold) {
                Knowledge sheepKnowledge = wolf.knowledgeOf(R.string.sheep);
                if (sheepKnowledge != null) {
                    sheepKnownMoves++;
                    TalkingHelper.selectedTextId = R.string.lvl11_say10;
                }
            }
        }
        else switch (move) {
            case 4: TalkingHelper.selectedTextId = R.string.lvl11_say1; break;
            case 70: TalkingHelper.selectedTextId = R.string.lvl11_say2; break;
        }
    }

    @Override
    public boolean setUp() {

        GameEngine.tutorialActive = true;

        // Spawns into the world's own object list; onStart uses offset 0 unless that list is the
        // secondary one.
        onStart(game.world.getObjects());

        // Direction, terrain, animal and knowledge-level ids are added to the hidden set inherited
        // from Level.
        hiddenIds.add(R.string.up);
        hiddenIds.add(R.string.down);
        hiddenIds.add(R.string.left);
        hiddenIds.add(R.string.right);
        hiddenIds.add(R.string.grass);
        hiddenIds.add(R.string.mushroom);
        hiddenIds.add(R.string.meat);
        hiddenIds.add(R.string.cow);
        hiddenIds.add(R.string.wolf);
        hiddenIds.add(R.string.hedgehog);
        hiddenIds.add(R.string.sheep);
        hiddenIds.add(R.string.noknown);
        hiddenIds.add(R.string.lowknown);
        hiddenIds.add(R.string.allknown);

        // Resetting here lets a restart begin with the task inactive and both counts at zero.
        taskActive = false;
        hedgehogKnownMoves = 0;
        extraCount = 0;
        sheepKnownMoves = 0;


        game.mainSprite.visible = false;
        game.bottomPanel.visible = false;
        // Starts the view at position 100 and jumps the current position to the default one.
        game.startPosition=100;
        game.currentPosition = game.defaultPosition;
        game.menuPanel.visible = true;

        game.hudSprite.visible = false;
        game.sidePanel.visible = false;

        game.movable = true;
        game.zoomable = true;
        game.limitsOn = true;
        game.autoSave = false;
        game.debugMode = false;
        game.dayPanel.visible = false;
        // Returns true, unlike MenuLevel, which returns false from setUp.
        return true;
    }
}
