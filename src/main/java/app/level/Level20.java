/*
 * Sets up a level with one house and two labelled hunters: the first carries KeyItem1, the second
 * LockDoorItem2 and KeyItem2, each given after its root zone is cleared. setUp fills the main
 * world list through onStart and hides many tile ids, including every key and lock item.
 * isGoalReached needs the house locked and occupied, with the first hunter touching it. isLost
 * ends the level when either hunter or the house is gone or a hunter is depleted. onMove shows
 * timed lines and the hint sprite up to move 300.
 */
package app.level;

import com.zaldelia.lifecode.R;

import app.engine.GameEngine;
import app.engine.Level;
import app.engine.Actor;
import app.entity.House;
import app.entity.Hunter;
import app.items.KeyItem1;
import app.items.KeyItem2;
import app.items.LockDoorItem2;
import app.level.objects.TalkingHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class Level20 extends Level {


    private House house;

    /**
     * Weak references: a collected hunter reads as null, which isLost counts as lost.
     */
    private WeakReference<Hunter> ivanRef, petrRef;

    public Level20() {
        super(R.string.lvl20task);
    }

    @Override
    public boolean isLost() {

        // Returns false only when ivan is present and not depleted, the house is set, and petr is
        // present and not depleted; every other case is lost.
        if (ivanRef != null && ivanRef.get() != null) {
            if ((ivanRef == null || ivanRef.get() == null || !ivanRef.get().isDepleted()) && house != null) {
                if (petrRef != null && petrRef.get() != null) {
                    if (petrRef == null || petrRef.get() == null || !petrRef.get().isDepleted()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean isGoalReached() {

        // Won when the house has a lock and a hunter, and the ivanRef hunter touches it.
        return house != null && house.hasLock() && house.getHunter() != null && ivanRef != null && ivanRef.get() != null && ivanRef.get().isTouching(house);
    }

    @Override
    public void onStart(CopyOnWriteArrayList<Actor> objects) {

        // -10.8 for the secondary world list, else 0.
        float offsetX = (game.world.secondaryObjects == objects ? -10.8f : 0);

        house = House.createInList(offsetX, 0, objects);

        // The local is reused for the second hunter, so afterwards the level reaches each hunter
        // only through its weak reference.
        Hunter hunter = Hunter.spawnHunterInList(offsetX - 2.5f, -0.7f, objects);
        ivanRef = new WeakReference<>(hunter);
        hunter.setLabel("Иван");
        hunter.getRootZone().clearItems();
        // Ivan gets only KeyItem1; the second hunter below gets the lock item and KeyItem2.
        hunter.addItem(new KeyItem1());
        
        hunter = Hunter.spawnHunterInList(offsetX - 2.0f, -1.0f, objects);
        petrRef = new WeakReference<>(hunter);
        hunter.setLabel("Петр");
        hunter.getRootZone().clearItems();
        hunter.addItem(new LockDoorItem2());
        hunter.addItem(new KeyItem2());

    }

    @Override
    public int getCounter(int key) {
        // Same value for every key.
        return 11111111;
    }

    @Override
    public int[] getGoalTiles() {
        return new int[]{R.string.eat, R.string.move, R.string.sleep, R.string.ifsee, R.string.find, R.string.approach, R.string.ifintouch, R.string.attack,
        R.string.use, R.string.giveawayitem, R.string.ifhaveitem,   R.string.puzzlefunc};
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        // Returns null; the hidden ids for this level are added in setUp.
        return null;
    }


    @Override
    protected int[] getLayout() {
        return new int[]{R.string.dom,};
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

        // Lines at moves 3, 53, 123 and 203; other moves give 0 and keep the current text.
        switch (stepCount)
        {

            case 3:
                text = R.string.lvl20_1;
                break;
            case 53:
                text = R.string.lvl20_12;
                break;

            case 123:
                text = R.string.lvl20_2;
                break;
            case 203:
                text = R.string.lvl20_3;
                break;
        }

        if (text > 0)
        {
            TalkingHelper.selectedTextId = text;
        }

        // After move 300 the text is cleared on every move; up to and including move 300 the hint
        // sprite is activated on every move.
        if (stepCount > 300)
        {
            TalkingHelper.selectedTextId = 0;
        }
        else {
            game.hintSprite.activate();
        }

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
        hiddenIds.add(R.string.woman);
        hiddenIds.add(R.string.hunter);
        hiddenIds.add(R.string.keyitem);
        hiddenIds.add(R.string.keyitem1);
        hiddenIds.add(R.string.keyitem2);
        hiddenIds.add(R.string.keyitem3);
        hiddenIds.add(R.string.lockdooritem);
        hiddenIds.add(R.string.lockdooritem1);
        hiddenIds.add(R.string.lockdooritem2);
        hiddenIds.add(R.string.lockdooritem3);
        hiddenIds.add(R.string.none);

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
