package app.level;

import com.zaldelia.lifecode.R;

import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Item;
import app.engine.Level;
import app.engine.Actor;
import app.entity.Hunter;
import app.items.MeatItem;
import app.items.MilkItem;
import app.items.MushroomItem;
import app.level.objects.TalkingHelper;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Level with one hunter that carries milk, mushrooms and meat. It is lost once the hunter is
 * depleted, and won by the stock rule in isGoalReached.
 */
public class Level16 extends Level {

    private boolean solved;
    private Hunter hunter;
    private int stepCount ;

    public Level16() {
        super(R.string.lvl16task);

        counters.put(game.getString(R.string.cow), 2);
        counters.put(game.getString(R.string.wolf), 2);
        counters.put(game.getString(R.string.dog), 2);
        counters.put(game.getString(R.string.sheep), 2);
        counters.put(game.getString(R.string.hunter), 2);
        counters.put(game.getString(R.string.hedgehog), 2);
        counters.put(game.getString(R.string.chiken),1);
        counters.put(game.getString(R.string.mushroom), 5);
        counters.put(game.getString(R.string.tree),1);
        counters.put(game.getString(R.string.flower), 5);
        counters.put(game.getString(R.string.grass), 10);
    }

    @Override
    public boolean isLost() {

        // hunter is set only in onStart, so this must not run before the level is set up.
        return hunter.isDepleted();
    }

    @Override
    public boolean isGoalReached() {
        // Starts as reached. It turns to "not reached" only when neither milk nor mushrooms show an
        // amount below 2, and a meat item is still found.
        boolean reached = true;

        Item item = hunter.findItem(R.string.milk,1);

        // A missing item or an amount of 2 or more moves on to the next check. A milk item with
        // amount 1 stops the checks here as reached.
        if (item == null || item.amount  >= 2){
            item = hunter.findItem(R.string.mushroomitem,1);
            if (item == null || item.amount  >= 2){
                reached = hunter.findItem(R.string.meatitem,1) == null;
            }
        }

        return reached;
    }

    @Override
    public void onStart(CopyOnWriteArrayList<Actor> objects) {

        float offsetX = (game.world.secondaryObjects == objects ? -10.8f : 0);

        hunter = Hunter.spawnHunter(3.2f,2.1f);
        // Starts the hunter 100 food above its hunger threshold.
        hunter.food = hunter.hungerThreshold + 100;

        hunter.addItem(new MilkItem());
        hunter.addItem(new MilkItem());
        hunter.addItem(new MilkItem());
        hunter.addItem(new MushroomItem());
        hunter.addItem(new MushroomItem());
        hunter.addItem(new MushroomItem());
        hunter.addItem(new MeatItem());

        hunter.setPosX(offsetX);
        hunter.setPosY(-0.4f);
    }

    @Override
    public int getCounter(int key) {
        // Same value for every key; the key is ignored.
        return 11111111;
    }

    @Override
    public int[] getGoalTiles() {
        return new int[]{R.string.eat, R.string.move, R.string.sleep, R.string.ifsee, R.string.find, R.string.approach, R.string.runaway, R.string.ifintouch,
                R.string.attack, R.string.random, R.string.puzzlefunc, R.string.explore, R.string.iffatigue, R.string.use, R.string.useitem, R.string.talk, R.string.barter_export, R.string.barter_import};
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        return null;
    }

    @Override
    protected int[] getLayout() {
        return null;
    }

    @Override
    public int getTipId()
    {
        // Returns the string resource R.string.idea_reflex, where the other levels shown return 0.
        return R.string.idea_reflex;
    }

    @Override
    protected void onTick(int elapsed) {

        int text = R.string.lvl16_say4;

        // Once the hunter's zone found by the onhungry label holds a useitem tile, solved latches
        // true. It stays true until setUp resets it.
        Herd herd = hunter.findZone(game.getString(R.string.onhungry));
        if (herd != null && herd.findById(R.string.useitem) != null)
        {
            solved = true;
            text = R.string.gotovo_jmi_galky;

        }

        TalkingHelper.selectedTextId = text;
    }

    @Override
    public void onMove(int stepCount) {

        int text = 0;

        // After solved, only this line is shown and the timed lines at steps 3, 55 and 120 are
        // skipped.
        if (solved )
        {
            text = R.string.ponabludaem;
        }
        else {

            switch (stepCount) {

                case 3:
                    text = R.string.lvl16_say1;
                    break;
                case 55:
                    text = R.string.lvl16_say2;
                    break;
                case 120:
                    text = R.string.lvl16_say3;
                    break;

            }
        }

        // 0 means no new line on this step, so the helper keeps its current text.
        if (text > 0)
        {
            TalkingHelper.selectedTextId = text;
        }
    }


    @Override
    public boolean setUp() {

        GameEngine.tutorialMode = true;

        // Builds into the main world list, so offsetX is 0 unless that list is secondaryObjects.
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
        hiddenIds.add(R.string.hedgehog);
        hiddenIds.add(R.string.sheep);
        hiddenIds.add(R.string.noknown);
        hiddenIds.add(R.string.lowknown);
        hiddenIds.add(R.string.allknown);
        hiddenIds.add(R.string.fortalk);
        hiddenIds.add(R.string.forbarter);
        hiddenIds.add(R.string.mushroomitem);
        hiddenIds.add(R.string.milk);
        hiddenIds.add(R.string.meatitem);
        hiddenIds.add(R.string.anything);

        solved = false;

        stepCount = 0;

        // 190 ticks of day.
        game.dayLength = 90 + 100;
        game.nightLength = game.defaultNightLength;

        game.hungerIcon.visible = false;
        game.eatIcon.visible = false;
        game.huntIcon.visible = true;
        game.growthIcon.visible = true;
        game.sleepIcon.visible = true;

        game.showHud = true;
        game.showClock = true;
        game.timerIcon.visible = false;

        return true;
    }

}
