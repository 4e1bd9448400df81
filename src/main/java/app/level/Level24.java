/*
 * Sets up a potato-growing level. onStart spawns a hunter as the farmer, empties its root zone,
 * and gives it a shovel and five potato items. The goal is findItem finding 15 potatoes; the loss
 * is the farmer depleted or removed. onTick calls onMove(90) every tick, so hints then come from
 * the branch that reads the potato count and GardenBed.getPlantCount(). potatoesReady latches once
 * 15 are found. setUp calls onStart first, then hides tiles and sets flags.
 */
package app.level;

import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import app.engine.GameEngine;
import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Actor;
import app.entity.GardenBed;
import app.entity.Hunter;
import app.items.PotatoesItem;
import app.items.ShovelItem;
import app.level.objects.TalkingHelper;

public class Level24 extends Level {

    /**
     * Set only in onStart. isLost, isGoalReached and onMove dereference it, so onStart must run first.
     */
    Hunter farmer;

    public Level24() {
        super(R.string.lvl24task);
    }

    @Override
    public boolean isLost() {
        // The loss (GameEngine.tick reads isLost so): the hunter depleted or removed.
        return farmer.isDepleted()||farmer.isRemoved();
    }

    @Override
    public boolean isGoalReached() {
        // The goal (GameEngine.tick reads isGoalReached so): the hunter holds 15 potatoes.
        return null!=farmer.findItem(R.string.potatoes,15);
    }

    @Override
    public void onStart(CopyOnWriteArrayList<Actor> objects) {

        // Shifts the farmer left by 10.8 for ObjectManager.secondaryObjects. With offset 0 it
        // stands at (-1.7, -0.5).
        float offset = (ObjectManager.secondaryObjects==objects)?-10.8f:0;
        float x = offset -1.7f;
        float y =  -0.5f;
        farmer = Hunter.spawnHunterInList(x,y,objects);
        // The farmer's root zone is emptied right after spawning, so it starts with no tiles.
        farmer.getRootZone().getItems().clear();
        farmer.addItem(new ShovelItem());
        // Five PotatoesItem are added here, while isGoalReached and onMove ask findItem for 15.
        farmer.addItem(new PotatoesItem());
        farmer.addItem(new PotatoesItem());
        farmer.addItem(new PotatoesItem());
        farmer.addItem(new PotatoesItem());
        farmer.addItem(new PotatoesItem());

    }

    @Override
    public int getCounter(int task) {
        // The same constant is returned whatever task is passed.
        return 11111111;
    }

    @Override
    public int[] getGoalTiles() {
        int[] tiles = {R.string.eat,R.string.move,R.string.sleep,R.string.ifsee,
                R.string.find,R.string.approach,R.string.ifintouch,R.string.attack,
                R.string.use,R.string.giveawayitem,R.string.ifhaveitem,R.string.puzzlefunc,
                R.string.voice,R.string.runaway,R.string.ifheard,R.string.useitem,
                R.string.ifsozrel, R.string.iffatigue, R.string.ifhungry};

        return tiles;
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        HashSet<Integer> prohib = new HashSet<>();
        // ifsozrel, one of the goal tiles, is the only id in this set.
        prohib.add(R.string.ifsozrel);

        return prohib;
    }


    @Override
    protected int[] getLayout() {

        return null;

    }

    @Override
    public int getTipId() {

        return R.string.idea_kartoshka;
    }

    @Override
    protected void onTick(int time){
        // Passing 90 always skips the numMoves < 80 branch, so every tick shows the
        // potato-progress hints.
        onMove(90);
    }

    /**
     * Once set true it skips the findItem check. Nothing in this class sets it back to false.
     */
    private boolean potatoesReady;


    @Override
    public void onMove(int numMoves){


        // Below move 80 the opening line shows, whatever the farmer holds.
        if(numMoves<80){
            TalkingHelper.selectedTextId = R.string.lvl24_1;
        }
        else{
            // The latched flag short-circuits before findItem is called again.
            if(potatoesReady || null!=farmer.findItem(R.string.potatoes,15)){
                potatoesReady = true;
                TalkingHelper.selectedTextId = 0;
                return;
            }
            else {
                // With more than one plant, the text depends on whether any potato is left. With
                // two plants and none held, lvl24_4 shows; with one held, lvl24_3 shows. With one
                // plant or none, lvl24_2 shows.
                if(GardenBed.getPlantCount()>1){
                    boolean detect = null==farmer.findItem(R.string.potatoes,1);
                    TalkingHelper.selectedTextId = detect?R.string.lvl24_4:R.string.lvl24_3;
                }
                else{
                    TalkingHelper.selectedTextId = R.string.lvl24_2;
                }
            }

        }

    }



    @Override
    public boolean setUp() {
        // The tutorial is on whatever isEnabled holds.
        GameEngine.tutorialEnabled = true;

        // The farmer must exist before isLost, isGoalReached or onMove run, and this call sets it.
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
        hiddenIds.add(R.string.chiken);
        hiddenIds.add(R.string.zomby);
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
        hiddenIds.add(R.string.eggitem);
        hiddenIds.add(R.string.egg);
        hiddenIds.add(R.string.anything);
        hiddenIds.add(R.string.potatoes);
        // Besides the creature and item ids, the potatoes, gryadka and shovel tiles are hidden.
        hiddenIds.add(R.string.gryadka);

        hiddenIds.add(R.string.shovel);
        game.rainEnabled.enabled = false;
        game.showTasks = true;
        game.dayLength = 200;
        game.nightLength = 600;
        // Dynamic spawn is on, and nightLength is 600 against dayLength 200.
        game.dynamicSpawn = true;

        game.timerEnabled.enabled = true;
        game.nightEnabled.enabled = false;
        game.hungerEnabled.enabled = false;
        game.clockEnabled.enabled = true;
        game.hudEnabled.enabled = true;
        return true;
    }
}
