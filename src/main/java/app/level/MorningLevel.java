/*
 * Sets up a tutorial with a sleeping dog and a chicken. The player must give the chicken a voice
 * tile in its onmorning zone, and the dog a voice tile in its onheard zone. onMove picks the hint
 * for whichever of those is still missing. Once both are present, it sets completed and shows a
 * progress bar of elapsed daytime. onTick calls onMove(56), so each tick is judged by the
 * post-intro rules. isGoalReached also needs the dog to be out of its sleep state, while isLost
 * ends the level on depletion or when more than a day and a night have passed.
 */
package app.level;

import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Chicken;
import app.entity.Dog;
import app.level.objects.TalkingHelper;
import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class MorningLevel extends Level {

    private Chicken chicken;
    private Dog dog;

    /**
     * Only onMove assigns it, and only ever to true; once set, each onMove refreshes or hides the
     * progress bar.
     */
    private boolean completed;

    public MorningLevel() {
        super(R.string.lvlkykapeky);
        // Only dog, chicken, mushroom, tree, flower and grass get counters here.
        counters.put(game.getString(R.string.dog), 2);
        counters.put(game.getString(R.string.chiken), 1);
        counters.put(game.getString(R.string.mushroom), 5);
        counters.put(game.getString(R.string.tree), 1);
        counters.put(game.getString(R.string.flower), 5);
        counters.put(game.getString(R.string.grass), 10);
    }

    @Override
    public boolean isLost() {
        // Lost once the time of day passes one full day plus one night, or as soon as either animal
        // is depleted.
        boolean dayPassed = game.getTimeOfDay() > (game.dayLength + game.nightLength);
        // Assumes onStart has already assigned dog and chicken.
        return dog.isDepleted() || chicken.isDepleted() || dayPassed;
    }

    @Override
    public boolean isGoalReached() {
        // Won when the chicken has a voice tile in its onmorning zone while the dog is in any
        // state other than sleep.
        Herd zoneAnimal = chicken.findZone(game.getString(R.string.onmorning));
        if (zoneAnimal != null) {
            Tile voiceTile = zoneAnimal.findById(R.string.voice);
            if (voiceTile != null) {
                if (dog.getLabelId() != R.string.sleep)
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onStart(CopyOnWriteArrayList<Actor> objects) {
        float offset = 0;
        // Objects going into the secondary list are shifted 10.8 to the left.
        if (ObjectManager.secondaryObjects == objects) offset = -10.8f;
        dog = Dog.createInList(offset-1f, -1f, objects);
        dog.refreshRootZone();
        // The dog starts with energy 20 and a sleep item in its root zone, so it begins in the
        // state that isGoalReached expects.
        dog.energy =20;
        dog.getRootZone().createItem(R.string.sleep);
        // The chicken is spawned slightly up and left of the dog: with offset 0, the dog is at
        // (-1, -1) and the chicken at (-1.2, -0.1).
        chicken = Chicken.spawnChickenInList(offset-1.2f, -0.1f, false, objects);
        chicken.refreshRootZone();
    }

    @Override
    public int getCounter(int resourceId) {
        // Returns the same value for every resourceId.
        return 11111111;
    }

    @Override
    public int[] getGoalTiles() {
        return new int[] {R.string.eat, R.string.move, R.string.sleep, R.string.ifsee, R.string.find,
                R.string.approach, R.string.runaway, R.string.ifintouch, R.string.attack, R.string.random,
                R.string.puzzlefunc,
                R.string.explore, R.string.iffatigue, R.string.use, R.string.useitem, R.string.talk,
                R.string.barter_export, R.string.barter_import, R.string.voice, R.string.ifheard
        };
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        // No level-specific hidden ids; setUp fills the inherited set directly instead.
        return null;
    }

    @Override
    protected int[] getLayout() {
        return new int[] {R.string.chiken};
    }

    @Override
    public int getTipId() {
        return R.string.idea_reflex;
    }


    @Override
    protected void onTick(int localMove) {
        // Passing 56 skips the move-55 cutoff in onMove, so ticks never show the first intro text
        // (_1) and always check the tiles.
        onMove(56);
    }

    @Override
    public void onMove(int move) {

        // The fill is time of day divided by dayLength, with the cast making the division
        // fractional. For example, a time of 300 with dayLength 600 gives 0.5. Once the time
        // exceeds dayLength, the bar is hidden.
        if (completed) {
            if (game.getTimeOfDay()>game.dayLength)
                game.progressBar.deactivate();
            else {
                game.progressBar.setFill((float) game.getTimeOfDay() / game.dayLength);
                game.progressBar.activate();
            }

        }

        game.dayIndicator.activate();
        // Up to move 55, only the first intro text is shown.
        if (move > 55) {
            // The checks run in order: with no chicken voice the hint is _2, with a chicken voice
            // but no dog reaction it is _3, and with both it is _4. Completion does not test
            // whether the dog is awake, but isGoalReached does.
            Herd zoneAnimal = chicken.findZone(game.getString(R.string.onmorning));
            Tile voiceTile = zoneAnimal != null ? zoneAnimal.findById(R.string.voice) : null;
            if (voiceTile != null) {
                zoneAnimal = dog.findZone(game.getString(R.string.onheard));
                voiceTile = zoneAnimal != null ? zoneAnimal.findById(R.string.voice) : null;
                if (voiceTile != null) {
                    // The completion text and the initial bar fill are set only once; later moves
                    // just update the bar above.
                    if (!completed) {
                        completed = true;
                        TalkingHelper.selectedTextId = R.string.lvlkykapeky_4;
                        game.progressBar.setFill((float) game.getTimeOfDay() / game.dayLength);
                        game.progressBar.activate();
                    }
                } else {
                    TalkingHelper.selectedTextId = R.string.lvlkykapeky_3;
                }
            } else {
                TalkingHelper.selectedTextId = R.string.lvlkykapeky_2;
            }
        } else {
            TalkingHelper.selectedTextId = R.string.lvlkykapeky_1;
        }


    }

    @Override
    public boolean setUp() {

        GameEngine.tutorialActive = true;

        // Spawns into the world's own object list before the panels are configured.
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
        hiddenIds.add(R.string.chiken);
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

        game.mainSprite.visible = false;
        // Sets the game's limit to 500; HedgehogTaskLevel and WolfHunterLevel set no limit.
        game.setLimit(500);
        // Starts the view at position 190 and jumps the current position to the default one.
        game.startPosition=190;
        game.currentPosition = game.defaultPosition;
        game.hudSprite.visible = false;
        game.sidePanel.visible = false;
        game.dayPanel.visible = true;
        game.buttonPanel.visible = true;
        game.helpPanel.visible = true;
        // Returns true, like the other tutorial levels.
        return true;
    }
}
