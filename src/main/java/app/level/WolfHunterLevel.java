/*
 * Sets up a tutorial with a hungry wolf whose ifsee tile is aimed at cows, and a cow standing next
 * to grass. While a wolf is focused, onTick steps the player through hints. It sets cowCaught once
 * a puzzlefunc tile sits in the root zone while the root is being viewed. After that, onMove
 * reports whether the wolf is alive and has hit the cow, and isGoalReached applies the same test.
 * Before that, onMove shows an early hint between moves 5 and 99.
 */
package app.level;

import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Actor;
import app.entity.Cow;
import app.entity.Grass;
import app.entity.Wolf;
import app.level.objects.TalkingHelper;
import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class WolfHunterLevel extends Level {

    private Wolf wolf;
    private Cow cow;
    private boolean cowCaught;

    public WolfHunterLevel() {
        super(R.string.lvl10task);
    }

    @Override
    public boolean isLost() {
        // Lost when the wolf or the cow is null, or when the wolf is both removed and depleted.
        if (wolf ==null) return true;
        if (wolf.isRemoved() && wolf.isDepleted()) return true;
        if (cow==null) return true;
        return false;
    }

    @Override
    public boolean isGoalReached() {
        // Won after cowCaught is set if the wolf is still alive and has hit the cow at least
        // once.
        return (cowCaught && !wolf.isDepleted() && wolf.getHitCounts().get(R.string.cow) > 0);
    }

    @Override
    public void onStart(CopyOnWriteArrayList<Actor> objects) {
        float offset = 0;
        if (ObjectManager.secondaryObjects == objects) offset = -10.8f;
        // The cow's eatDuration is cut by 10, its cooldown is set to 160 and its eatProgress to 90
        // before it is moved into place.
        cow = Cow.spawnAt(7.4f, 3.7f, objects);
        cow.eatDuration -= 10;
        cow.cooldown=160;
        cow.eatProgress=90;

        wolf = Wolf.spawnWolf(1.4f, 1.4f, objects);
        // Retargets the wolf's existing ifsee/prey tile to cows.
        wolf.getRootZone().findByIdAndVariant(R.string.ifsee, R.string.prey).value = R.string.cow;
        // Setting food equal to hungerThreshold starts the wolf at its hunger threshold.
        wolf.food=wolf.hungerThreshold;
        wolf.viewRange = 6;

        cow.setPosX(offset-4.1f);
        cow.setPosY(0);

        // Grass is placed relative to the cow's final position. With offset 0 the cow is at (-4.1,
        // 0), the grass at (-3.7, -0.6) and the wolf at (4.1, -0.3).
        Grass grass = new Grass(cow.getPosX()+0.4f, cow.getPosY()-0.6f);
        objects.add(grass);

        wolf.setPosX(offset+4.1f);
        wolf.setPosY(-0.3f);

    }

    @Override
    public int getCounter(int resourceId) {
        // Returns the same value for every resourceId.
        return 11111111;
    }

    @Override
    public int[] getGoalTiles() {
        // Unlike the hedgehog level, the goal tiles include drink.
        return new int[] {R.string.eat, R.string.move, R.string.sleep, R.string.ifsee, R.string.find,
                R.string.approach, R.string.runaway, R.string.ifintouch, R.string.attack, R.string.drink, R.string.random,
                R.string.puzzlefunc};
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        // puzzlefunc is hidden at first, although it is also a goal tile and the onTick check
        // looks for it.
        HashSet<Integer> ids = new HashSet<>();
        ids.add(R.string.puzzlefunc);
        return ids;
    }


    @Override
    protected int[] getLayout() {
        return new int[] {R.string.hunter};
    }

    @Override
    public int getTipId() {
        return R.string.notip;
    }

    @Override
    protected void onTick(int localMove) {
        // This outer test matches any focused sprite with the wolf resource id; the later test
        // requires this exact wolf.
        if (game.focusedSprite.resourceId == R.string.wolf) {
            if (wolf.getZones().size() == 1) {
                // Texts fire only at local moves 9 and 105, and 105 also shows the pointer set up
                // in setUp. If the hint sprite is both active and visible, say4 replaces whatever
                // was chosen.
                switch (localMove) {
                    case 9: TalkingHelper.selectedTextId = R.string.lvl10_say2; break;
                    case 105: TalkingHelper.selectedTextId = R.string.lvl10_say3; game.pointer.activate(); break;
                }
                if (!game.hintSprite.active || !game.hintSprite.visible) return;
                TalkingHelper.selectedTextId = R.string.lvl10_say4;
            } else {
                // Once the wolf has more than one zone, the pointer is hidden on every tick.
                game.pointer.deactivate();
                if (game.focusedSprite==wolf) {
                    Herd zone = wolf.getRootZone();
                    if (zone == wolf.currentZone) {
                        if (wolf.getRootZone().findById(R.string.puzzlefunc) != null) {
                            TalkingHelper.selectedTextId= R.string.lvl10_say7;
                            // Set once puzzlefunc is in the root zone while the root is viewed. It
                            // is never cleared afterwards, and onMove and isGoalReached depend on it.
                            cowCaught = true;
                            return;
                        } else TalkingHelper.selectedTextId = R.string.lvl10_say6;
                    } else TalkingHelper.selectedTextId = R.string.lvl10_say5;
                } else TalkingHelper.selectedTextId = R.string.lvl10_say5;
            }
        }
    }

    @Override
    public void onMove(int move) {
        // After the catch, each move shows say9 when the wolf is depleted or has no recorded cow
        // hits, and say8 otherwise.
        if (cowCaught) {
            if (wolf.isDepleted() || wolf.getHitCounts().get(R.string.cow) <= 0)
                TalkingHelper.selectedTextId = R.string.lvl10_say9;
            else
                TalkingHelper.selectedTextId = R.string.lvl10_say8;
        }
        else {
            // This early hint reuses a lvl6 string and shows only between moves 5 and 99.
            if (move>4 && move<100)
                TalkingHelper.selectedTextId = R.string.lvl6_say3;
        }
    }

    @Override
    public boolean setUp() {
        GameEngine.tutorialActive = true;

        // Spawns into the world's own object list before the hidden ids are added.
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

        game.mainSprite.visible = false;
        game.startPosition=80;
        game.currentPosition = game.defaultPosition;

        // Places the pointer 1.2 left of and 0.6 below the menu panel, rotated -55 degrees; onTick
        // activates it at local move 105.
        game.pointer.setPositionAndRotation(
                game.menuPanel.posX-1.2f, game.menuPanel.posY-0.6f, -55f);

        game.menuPanel.visible = true;
        game.hudSprite.visible = false;
        game.buttonPanel.visible = true;
        game.sidePanel.visible = false;
        game.dayPanel.visible = false;
        game.movable = true;
        game.zoomable = true;
        game.bottomPanel.visible = false;
        // Returns true, like the other tutorial levels.
        return true;
    }
}
