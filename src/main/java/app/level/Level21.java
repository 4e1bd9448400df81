/*
 * Sets up a dog-and-wolf level. onStart spawns a weakened wolf and a dog into the given list and
 * keeps both in fields. setUp runs onStart on the world list, hides every creature, item and
 * direction tile, and sets game flags. isLost and isGoalReached use the dog and wolf fields with
 * no null check, so onStart must run before either is called. onMove shows three timed lines and
 * plays ambient sound up to move 300.
 */
package app.level;

import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import app.engine.GameEngine;
import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Actor;
import app.entity.Dog;
import app.entity.Wolf;
import app.level.objects.TalkingHelper;

/**
 * The dog and wolf are spawned by onStart. The level is won once the dog's program contains a
 * voice tile while no wolf is in range.
 */
public class Level21 extends Level {
    /**
     * Assigned only in onStart.
     */
    private Dog dog;
    private Wolf wolf;

    public Level21() {
        super(R.string.lvl21task);
    }

    @Override
    public boolean isLost() {
        // Either creature running out counts as a loss, so the level can end through the dog or
        // through the wolf.
        return dog.isDepleted()||wolf.isDepleted();
    }

    @Override
    public boolean isGoalReached() {
        // The scan runs on every goal check, ahead of the findTarget call below.
        dog.scanNearby();
        // Both conditions are needed to win: a voice tile in the dog's root zone and no wolf
        // found within 4f.
        return dog.getRootZone().findById(R.string.voice)!= null
                && null == dog.findTarget(R.string.wolf,4f);
    }

    @Override
    public void onStart(CopyOnWriteArrayList<Actor> objects) {

        float offset = (ObjectManager.secondaryObjects==objects)?-10.8f:0;

        // With offset 0 the wolf is at x 1.8 and the dog at x -1.2. That 3.0 gap on x is under the
        // 4f radius that isGoalReached checks.
        wolf = Wolf.spawnWolf(1.8f+offset,-0.3f,objects);
        wolf.refreshRootZone();
        // Cuts the wolf's energy to a quarter; 100 becomes 25.
        wolf.energy =  wolf.energy/4f;
        wolf.getRootZone().findById(R.string.sleep);
        dog = Dog.createInList(offset-1.2f,-0.5f,objects);
        dog.refreshRootZone();
    }

    @Override
    public int getCounter(int task) {
        // The same constant is returned whatever task is passed.
        return 11111111;
    }

    @Override
    public int[] getGoalTiles() {
        int[] tiles = {R.string.eat,R.string.move,R.string.sleep,R.string.ifsee,R.string.find,R.string.approach,
                R.string.ifintouch,R.string.attack,R.string.use,R.string.giveawayitem,R.string.ifhaveitem,
                R.string.puzzlefunc,R.string.voice,R.string.runaway,R.string.ifheard};


        return tiles;
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        HashSet<Integer> prohib = new HashSet<>();

        // voice, the tile isGoalReached looks for in the dog's root zone, is the only id in this
        // set.
        prohib.add(R.string.voice);

        return prohib;
    }

    @Override
    protected int[] getLayout() {

        return new int[]{R.string.dog};

    }

    @Override
    public int getTipId() {

        return 0;
    }

    @Override
    protected void onTick(int time){
    }
    @Override
    public void onMove(int numMoves){

        // Lines appear at moves 3, 90 and 180. The check below runs afterwards but never clears
        // them, since all three counts are at most 300. At move 90, lvl21_2 is set and ambient
        // sound plays.
        if(numMoves==3){
            TalkingHelper.selectedTextId = R.string.lvl21_1;
        }
        else if(numMoves==90){
            TalkingHelper.selectedTextId = R.string.lvl21_2;
        }
        else if(numMoves==180){
            TalkingHelper.selectedTextId = R.string.lvl21_3;
        }

        // From move 301 on, the text is cleared on every move and no ambient sound is played.
        if(numMoves>300){
            TalkingHelper.selectedTextId = 0;
        }
        else{
            game.playAmbient();
        }




    }

    @Override
    public boolean setUp() {
        // The tutorial is on whatever isEnabled holds.
        GameEngine.tutorialEnabled = true;

        // The dog and wolf exist before any hidden ids or game flags are set.
        onStart(game.world.getObjects());


        hiddenIds.add(R.string.up);
        hiddenIds.add(R.string.down);
        hiddenIds.add(R.string.left);
        hiddenIds.add(R.string.right);
        hiddenIds.add(R.string.grass);

        hiddenIds.add(R.string.mushroom);
        hiddenIds.add(R.string.meat);
        hiddenIds.add(R.string.cow);
        hiddenIds.add(R.string.wolf);
        hiddenIds.add(R.string.dog);
        hiddenIds.add(R.string.hedgehog);
        hiddenIds.add(R.string.sheep);
        hiddenIds.add(R.string.dom);
        hiddenIds.add(R.string.tree);
        hiddenIds.add(R.string.noknown);
        hiddenIds.add(R.string.lowknown);
        hiddenIds.add(R.string.allknown);
        hiddenIds.add(R.string.fortalk);
        hiddenIds.add(R.string.forbarter);

        hiddenIds.add(R.string.woman);
        hiddenIds.add(R.string.hunter);

        hiddenIds.add(R.string.mushroomitem);
        hiddenIds.add(R.string.milk);
        hiddenIds.add(R.string.meatitem);
        hiddenIds.add(R.string.treewood);
        hiddenIds.add(R.string.axitem);
        hiddenIds.add(R.string.anything);

        game.rainEnabled.enabled = false;
        game.showTasks = true;
        // dayLength is 200 here, with dynamicSpawn off so no new units are added.
        game.dayLength = 200;
        game.dynamicSpawn = false;

        game.nightEnabled.enabled = false;
        game.hungerEnabled.enabled = false;
        game.clockEnabled.enabled = true;
        game.hudEnabled.enabled = true;
        return true;
    }
}
