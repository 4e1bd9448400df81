/*
 * Sets up a level with one house and one labelled hunter whose root zone is emptied, and shows a
 * single hint for the first 100 moves. setUp fills the main world list through onStart and hides
 * most tile ids. isGoalReached waits for the house to have a hunter, while isLost watches that
 * hunter through a weak reference.
 */
package app.level;

import com.zaldelia.lifecode.R;

import app.engine.GameEngine;
import app.engine.Level;
import app.engine.Actor;
import app.entity.House;
import app.entity.Hunter;
import app.level.objects.TalkingHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Level with a house and one hunter. It is won as soon as the house has a hunter.
 */
public class Level19 extends Level {

    /**
     * Held weakly, so a collected hunter reads as null. isLost treats a null here as lost.
     */
    private WeakReference<Hunter> hunterRef;
    /**
     * Strong reference set in onStart; a null here means setUp never ran, and isLost counts that
     * as lost.
     */
    private House house;

    public Level19() {
        super(R.string.lvl19task);
    }

    @Override
    public boolean isLost() {

         // Lost when the level was never set up, when the hunter is gone or collected, or when the
         // hunter is depleted.
         return house == null || hunterRef == null || hunterRef.get() == null || hunterRef.get().isDepleted();
     }

    @Override
    public boolean isGoalReached() {

        // Won as soon as the house has a hunter.
        return house != null && house.getHunter() != null;
    }

    @Override
    public void onStart(CopyOnWriteArrayList<Actor> objects) {

        // -10.8 for the secondary world list, else 0.
        float offsetX = (game.world.secondaryObjects == objects ? -10.8f : 0);

        // The house goes at (offsetX, 0); the hunter is placed 2.0 left of it and 1.0 below.
        house = House.createInList(offsetX , 0, objects);

        Hunter petr = Hunter.spawnHunterInList(offsetX - 2.0f, -1.0f, objects);
        // The level keeps only a weak reference to the hunter.
        hunterRef = new WeakReference<>(petr);
        petr.setLabel("Петр");
        petr.getRootZone().clearItems();
    }

    @Override
    public int getCounter(int key) {
        // Same value for every key.
        return 11111111;
    }

    @Override
    public int[] getGoalTiles() {
        return new int[]{R.string.eat, R.string.move, R.string.sleep, R.string.ifsee, R.string.find, R.string.approach, R.string.ifintouch, R.string.attack,  R.string.use};
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        // Returns null; the hidden ids for this level are added in setUp.
        return null;
    }


    @Override
    protected int[] getLayout() {
        return new int[]{R.string.dom};
    }

    @Override
    public int getTipId()
    {
        return 0;
    }

    @Override
    protected void onTick(int elapsed) {

    }

    @Override
    public void onMove(int stepCount) {
        int text = 0;

        // For moves 0 to 99 the hint sprite is activated and lvl19_1 is chosen; from move 100 on,
        // 0 is chosen.
        if (stepCount < 100)
        {
            game.hintSprite.activate();
            text = R.string.lvl19_1;
        }

        // Written with no zero check, so from move 100 on this clears any text on every move.
        TalkingHelper.selectedTextId = text;

    }

    @Override
    public boolean setUp() {
        GameEngine.tutorialMode = true;

        // Main world list, so offsetX is 0.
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
        hiddenIds.add(R.string.dom);
        hiddenIds.add(R.string.tree);
        hiddenIds.add(R.string.noknown);
        hiddenIds.add(R.string.lowknown);
        hiddenIds.add(R.string.allknown);
        hiddenIds.add(R.string.fortalk);
        hiddenIds.add(R.string.forbarter);
        hiddenIds.add(R.string.mushroomitem);
        hiddenIds.add(R.string.milk);
        hiddenIds.add(R.string.meatitem);
        hiddenIds.add(R.string.treewood);
        hiddenIds.add(R.string.axitem);
        hiddenIds.add(R.string.anything);
        hiddenIds.add(R.string.constructionsite);

        game.timerIcon.visible = false;

        // The view stays fixed for this level.
        game.fixedView = true;

        game.dayLength = 1000;
        game.nightLength = 1000;

        game.hungerIcon.visible = false;
        game.eatIcon.visible = true;
        game.growthIcon.visible = true;
        game.huntIcon.visible = true;


        return true;

    }
}
