/*
 * Sets up a tutorial level with one cow and a patch of grass beneath it, then picks the helper's
 * spoken text from the cow's state and the move count. setUp calls onStart on the main world list,
 * hides most HUD icons and sets a very long night. onTick and onMove both write
 * TalkingHelper.selectedTextId, so the later write wins. isLost clears the cow field once the cow
 * is missing or depleted, so isGoalReached and the body of onMove do nothing from then on.
 */
package app.level;

import com.zaldelia.lifecode.R;

import app.engine.GameEngine;
import app.engine.Level;
import app.engine.Actor;
import app.entity.Cow;
import app.entity.Grass;
import app.level.objects.RotatingArm;
import app.level.objects.TalkingHelper;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class Level1  extends Level {
    /**
     * The only cow this level tracks; it is set in onStart and cleared by isLost once the cow is
     * depleted.
     */
    private Cow cow;

    public Level1() {

        super(R.string.lvl1task);
        state = LockState.sOpen;
        isEnabled = true;

    }

    @Override
    public boolean isLost() {
        // The level goes on only while the cow exists and is not depleted; otherwise the field is
        // dropped, so later checks treat the level as over.
        if (cow != null && !cow.isDepleted()) return false;
        cow = null;
        return true;

    }

    @Override
    public boolean isGoalReached() {
        // Won when the cow is still not depleted after eating more than 60.
        return cow!= null && !cow.isDepleted() && cow.getTotalEaten() > 60;
    }

    @Override
    public void onStart(CopyOnWriteArrayList<Actor> objects) {

        // Objects going into game.world.secondaryObjects are shifted 10.8 units left; the main
        // list gets no shift.
        float offsetX = (game.world.secondaryObjects == objects ? -10.8f : 0);

        objects.add(cow = new Cow());
        cow.setPosX( offsetX +1.0f);
        cow.setPosY( -0.3f);

        // Grass sits 1.0 below the cow, for example at (1.0, -1.3) when offsetX is 0.
        objects.add(new Grass(cow.getPosX(), cow.getPosY()-1.0f));

        // Starts the cow 10% above its hunger threshold, truncated to an int: a threshold of 100
        // gives food 110.
        cow.food = (int)(cow.hungerThreshold * 1.1);
    }

    @Override
    public int getCounter(int key) {
        // Same value for every key.
        return 11111111;
    }
    @Override
    public int[] getGoalTiles() {
        return new int[]{R.string.eat};
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        // A fresh set on each call, holding only the eat tile.
        HashSet<Integer> hiddenIds = new HashSet<>();
        hiddenIds.add(R.string.eat);
        return hiddenIds;
    }


    @Override
    protected int[] getLayout() {
        return new int[]{R.string.cow};
    }

    @Override
    public int getTipId()
    {
        return R.string.notip;
    }

    @Override
    protected void onTick(int elapsed) {

        // The pointer is switched off on every tick.
        game.pointer.deactivate();

        int text =  R.string.lvl1_say11;

        // Text priority: with items in the cow's root zone, a done milk tip picks say13, else
        // gotovo_jmi_galky; with an empty zone, a done cow tip picks say12, else say11.
        int itemCount = cow.getRootZone().getItems().size();

        if (itemCount > 0)
        {
            text = R.string.gotovo_jmi_galky;

            if (game.milkTip.done)
            {
                text = R.string.lvl1_say13;
            }

        }
        else if (game.cowTip.done)
        {
            text = R.string.lvl1_say12;
        }

        TalkingHelper.selectedTextId = text;

    }

    @Override
    public void onMove(int stepCount) {

        if (cow != null) {
            int text = 0;

            // The observe hint wins while hints are not suppressed and the root zone holds an eat
            // tile; the bonus and the timed lines are then skipped.
            if (!game.suppressHint && cow.getRootZone().getItems().size() > 0 && cow.getRootZone().findById(R.string.eat) != null) {
                game.pointer.deactivate();

                text = R.string.ponabludaem;
            } else {

                // Runs once: hasBonus latches true the first time game.focusTarget is the cow, and
                // the pointer is placed 1.2 units below-left of the target at -45 degrees.
                if (!hasBonus && game.focusTarget == cow) {
                    hasBonus = true;

                    TalkingHelper.selectedTextId = R.string.zaidiVmozgCow;
                    game.pointer.activate();
                    game.pointer.setPositionAndRotation(game.targetX-1.2f, game.targetY-1.2f, -45);

                }

                // A timed line at the same move overwrites the bonus text set above.
                switch (stepCount) {

                    // Steps 13 and 15 both show the first line.
                    case 13:
                    case 15:
                        text = R.string.lvl1_say1;
                        break;
                    case 40:
                        text = R.string.lvl1_say2;
                        break;
                    case 65:
                        text = R.string.lvl1_say3;
                        break;
                    case 90:
                        text = R.string.lvl1_say4;
                        // Also plays effect 0 at the cow's position.
                        game.addEffect(0, cow.getPosX(), cow.getPosY());
                        break;

                    case 120:
                        text = R.string.lvl1_say5;
                        break;
                    case 170:
                        text = R.string.lvl1_say6;
                        break;
                    case 370:
                        // Turns off the pointer with no new text, so the previous line stays
                        // shown.
                        game.pointer.deactivate();
                        break;
                }
            }

            // Zero means no change and keeps the last selected text.
            if (text > 0) {
                TalkingHelper.selectedTextId = text;
            }
        }

    }

    @Override
    public boolean setUp() {

        // isEnabled is set true in the constructor, so tutorial mode turns on.
        GameEngine.tutorialMode = isEnabled;

        // Fills the main world list, so offsetX is 0 here.
        onStart(game.world.getObjects());
        hiddenIds.add(R.string.grass);

        game.moveIcon.visible = false;
        game.wanderIcon.visible = false;


        RotatingArm.turnEnabled = false;

        game.hungerIcon.visible = false;
        game.eatIcon.visible = false;
        game.timerIcon.visible = false;
        game.growthIcon.visible = true;

        game.dayLength = 450 ;
        game.nightLength = 100000 ;

        game.huntIcon.visible = false;

        game.showHud = false;
        game.showClock = false;

        return true;
    }


}
