/*
 * Builds a level around a construction site for R.string.dom, two labelled hunters with axes and
 * wood, and three enlarged trees, then narrates progress by move count. setUp fills the main world
 * list through onStart and hides a long list of tile ids. onStart spawns every actor first and
 * then overrides each position with one based on offsetX. onMove reads the site through a weak
 * reference to switch to a completion line, while isLost and isGoalReached watch the two hunters
 * and any dom unit.
 */
package app.level;

import com.zaldelia.lifecode.R;

import app.engine.GameEngine;
import app.engine.Level;
import app.engine.Actor;
import app.entity.ConstructionSite;
import app.entity.Hunter;
import app.entity.Tree;
import app.items.AxItem;
import app.items.TreeWoodItem;
import app.level.objects.TalkingHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Level with a construction site and two hunters with axes and wood. Won once a R.string.dom
 * unit exists.
 */
public class Level18 extends Level {

    /**
     * Both hunters are held by strong references, and isLost reads them directly.
     */
    private Hunter nikolai, petr;
    /**
     * Weak, so a collected site reads as null and onMove falls back to the timed lines.
     */
    private WeakReference<ConstructionSite> siteRef;

    public Level18() {
        super(R.string.lvl18task);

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

         // Lost when both hunters are unset, or when either one reports that it was removed.
         return (petr == null && nikolai == null) || (petr.isRemoved() || nikolai.isRemoved());
     }

    @Override
    public boolean isGoalReached() {

        // Won as soon as game.findUnit returns any unit for R.string.dom.
        return game.findUnit(R.string.dom) != null;
    }

    @Override
    public void onStart(CopyOnWriteArrayList<Actor> objects) {

        // -10.8 for the secondary world list, else 0; every position set below is relative to it.
        float offsetX = (game.world.secondaryObjects == objects ? -10.8f : 0);


        // These spawn coordinates are replaced by the setPosX and setPosY calls further down.
        final ConstructionSite site = ConstructionSite.spawnAt(4.7f, 2.0f, R.string.dom, objects);

        siteRef = new WeakReference<>(site);

        nikolai = Hunter.spawnHunterInList(2.0f, 3.0f, objects);
        nikolai.addItem(new AxItem());
        nikolai.setLabel("Николай");
        nikolai.getRootZone().clearItems();

        // Wood is added after the root zone is cleared. nikolai starts with one piece and petr
        // with three.
        nikolai.addItem(new TreeWoodItem());

        petr = Hunter.spawnHunterInList(3.0f, 2.0f, objects);
        petr.addItem(new AxItem());
        petr.setLabel("Петр");
        petr.getRootZone().clearItems();
        petr.addItem(new TreeWoodItem());
        petr.addItem(new TreeWoodItem());
        petr.addItem(new TreeWoodItem());


        // Trees are scaled to 1.9 and later placed left of the hunters: with offsetX 0 they land
        // at x -4.0, -3.5 and -4.5.
        Actor tree1 = Tree.spawnInto(0.3f, 1.1f, objects);
        tree1.setScale(1.9f);

        Actor tree2 = Tree.spawnInto(1.0f, 0.7f, objects);
        tree2.setScale(1.9f);

        Actor tree3 = Tree.spawnInto(1.4f, 0.3f, objects);
        tree3.setScale(1.9f);

        site.setPosX(offsetX + 3.5f);
        site.setPosY(-0.3f);

        nikolai.setPosX(offsetX);
        nikolai.setPosY(-0.5f);

        petr.setPosX(offsetX + 1.0f);
        petr.setPosY(-0.7f);

        tree1.setPosX(offsetX - 4.0f);
        tree1.setPosY(-0.5f);

        tree2.setPosX(offsetX - 3.5f);
        tree2.setPosY(-0.0f);

        tree3.setPosX(offsetX - 4.5f);
        tree3.setPosY(-0.3f);
    }

    @Override
    public int getCounter(int key) {
        // Same value for every key.
        return 11111111;
    }

    @Override
    public int[] getGoalTiles() {
        return new int[]{R.string.eat, R.string.move, R.string.sleep, R.string.ifsee, R.string.find, R.string.approach, R.string.ifintouch,
                R.string.attack,  R.string.use, R.string.giveawayitem, R.string.ifhaveitem, R.string.puzzlefunc};
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        // A fresh set on each call, holding only giveawayitem, which is also listed among the goal
        // tiles.
        HashSet<Integer> hiddenIds = new HashSet<Integer>();
        hiddenIds.add(R.string.giveawayitem);

        return hiddenIds;
    }


    @Override
    protected int[] getLayout() {
        return new int[]{R.string.constructionsite};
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

        // Once the site is complete, the completion line is chosen on every move and the timed
        // lines are skipped.
        if (siteRef != null && siteRef.get() != null &&  siteRef.get().isComplete() )
        {
            text = R.string.lvl18_4;
        }
        else {


            // Timed lines at moves 3, 43 and 93; other moves give 0 and leave the current text.
            switch (stepCount) {

                case 3:
                    text = R.string.lvl18_1;
                    break;
                case 43:
                    text = R.string.lvl18_2;
                    break;
                case 93:
                    text = R.string.lvl18_3;
                    break;
            }
        }

        if (text > 0)
        {
            TalkingHelper.selectedTextId = text;
        }

        // Past move 250 the text is cleared on every move, even after completion, because this
        // runs after the assignment above.
        if (stepCount > 250) {TalkingHelper.selectedTextId = 0; }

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

        // The view is free to move here, while Levels 19 and 20 set it fixed.
        game.fixedView = false;

        game.dayLength = 1000;
        game.nightLength = 1000;

        game.hungerIcon.visible = false;
        game.eatIcon.visible = false;
        game.growthIcon.visible = true;
        game.huntIcon.visible = true;
        game.wanderIcon.visible = true;
        game.timerIcon.visible = false;
        game.brainIcon.visible = true;
        // The brain icon is both shown and activated at start.
        game.brainIcon.activate();

        return true;

    }
}
