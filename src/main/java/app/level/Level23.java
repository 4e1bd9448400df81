/*
 * Sets up a chicken-breeding level. onStart places one chicken with half its cooldown and extra
 * food, plus a grass tuft just below and to the left of it. setUp runs onStart on the world list,
 * hides tiles, and turns on hunger, the timer and dynamic spawn. Winning is three or more chickens
 * and losing is none, both counted through game. onTick and onMove both write
 * TalkingHelper.selectedTextId, onTick by elapsed time and onMove at set move counts.
 */
package app.level;

import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import app.engine.GameEngine;
import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Actor;
import app.entity.Chicken;
import app.entity.Grass;
import app.level.objects.TalkingHelper;

public class Level23 extends Level {

    public Level23() {
        super(R.string.lvl23task);
    }

    @Override
    public boolean isLost() {
        // Lost when no chicken is left.
        return game.countUnits(R.string.chiken)==0;
    }

    @Override
    public boolean isGoalReached() {
        // Won at three or more chickens. dynamicSpawn and hunger are both on here, while the
        // level starts with one chicken.
        return game.countUnits( R.string.chiken)>=3;
    }

    @Override
    public void onStart(CopyOnWriteArrayList<Actor> objects) {

        // Shifts the layout left by 10.8 for ObjectManager.secondaryObjects, so the chicken starts
        // at x -10.8 instead of 0.
        float offset = (ObjectManager.secondaryObjects==objects)?-10.8f:0;

        float x = offset;
        float y =  -0.2f;
        Chicken chicken = Chicken.spawnChickenInList(x,y,true,objects);
        // Starts the cooldown at half of maxCooldown, for example 5 when maxCooldown is 10.
        chicken.cooldown = chicken.maxCooldown/2;
        // Food starts 100 above the hunger threshold.
        chicken.food = chicken.hungerThreshold+100;

        // The grass is built at the chicken's position and then moved by (-0.5, -0.6). With offset
        // 0 the chicken is at (0, -0.2) and the grass at (-0.5, -0.8).
        Grass grass = new Grass(chicken.posX,chicken.posY);
        grass.setPosX(chicken.posX-0.5f);
        grass.setPosY(chicken.posY-0.6f);
        objects.add(grass);

    }

    @Override
    public int getCounter(int task) {
        // The same constant is returned whatever task is passed.
        return 11111111;
    }

    @Override
    public int[] getGoalTiles() {
        int[] tiles = {R.string.eat,R.string.move,R.string.sleep,R.string.ifsee,R.string.find,R.string.approach,R.string.ifintouch,R.string.attack,R.string.use,R.string.giveawayitem,R.string.ifhaveitem,R.string.puzzlefunc,R.string.voice,R.string.runaway,R.string.ifheard};

        return tiles;
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        HashSet<Integer> prohib = null;

        return prohib;
    }

    @Override
    protected int[] getLayout() {

        return null;

    }
    @Override
    public int getTipId() {

        return 0;
    }

    @Override
    protected void onTick(int time){
        // Runs every tick and writes the field either way: lvl23_4 while time is under 100, then 0
        // on every later tick.
        TalkingHelper.selectedTextId = (time<100)?R.string.lvl23_4:0;

    }



    @Override
    public void onMove(int numMoves){

        // Lines appear at moves 3, 80 and 140. The check below never clears them, since all three
        // counts are at most 200.
        if(numMoves==3){
            TalkingHelper.selectedTextId = R.string.lvl23_1;
        }
        else if(numMoves==80){
            TalkingHelper.selectedTextId = R.string.lvl23_2;
        }
        else if(numMoves==140){
            TalkingHelper.selectedTextId = R.string.lvl23_3;
        }

        // From move 201 on, the text is cleared each move and ambient sound stops.
        if(numMoves>200){
            TalkingHelper.selectedTextId = 0;
        }
        else{
            game.playAmbient();
        }

    }

    @Override
    public boolean setUp() {
        // The chicken is placed before the hidden ids and game flags are set.
        GameEngine.tutorialEnabled = true;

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

        game.showTasks = true;
        game.dayLength = 180;
        game.nightLength = 1600;
        // Dynamic spawn and hunger are both on, and the timer is enabled, unlike in several of
        // these levels.
        game.dynamicSpawn = true;

        game.rainEnabled.enabled = false;
        game.nightEnabled.enabled = false;
        game.hungerEnabled.enabled = true;
        game.timerEnabled.enabled = true;
        game.clockEnabled.enabled = true;
        game.hudEnabled.enabled = true;
        return true;
    }
}
