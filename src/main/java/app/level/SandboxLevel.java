/*
 * Implements free play on top of MenuLevel's counters and a 12 by 6 grid, unlocking every unlocked
 * id as soon as the level is built. setUp does not call MenuLevel's setUp. Instead it hides the
 * known ids, the direction ids and a fixed list of item, tool, door and key ids, and queues the
 * unlocked ids and sandbox items. It then switches on sandbox mode, cheats, the weather bars and
 * every panel. onMove runs a one-time cow hint after move 50 and clears it 200 moves later.
 */
package app.level;

import app.engine.Actor;
import app.level.objects.TalkingHelper;
import com.zaldelia.lifecode.R;

public class SandboxLevel extends MenuLevel {

    public SandboxLevel() {
        // The title is sandboxtext, on a grid 12 wide and 6 high.
        super(R.string.sandboxtext, 12, 6);
        for (Integer id : game.getUnlockedIds()) {
            unlock(id);
        }
    }

    /**
     * Zero means the cow hint has not been shown yet; otherwise it holds the move at which it
     * appeared. For example, a hint shown at move 73 is cleared at move 273.
     */
    int growthTick=0;
    @Override
    public void onMove(int move) {
        if (growthTick==0 && move>50) {
            int current = game.countUnits(R.string.cow);
            int cowLimit = getCounter(R.string.cow);
            // The hint fires only when exactly one cow exists and the cow counter is 2.
            if (current==1 && cowLimit==2) {
                growthTick=move;
                game.dayIndicator.activate();
                TalkingHelper.selectedTextId = R.string.growpopulation;
                Actor unit = game.findUnit(R.string.cow);
                game.selectTarget(unit);
                game.setView(unit.posX, unit.posY);
                // The pointer is placed 0.5 left of and 0.7 below the main sprite and rotated -45
                // degrees, after the view has moved to the cow.
                game.pointer.setPositionAndRotation(game.mainSprite.posX-0.5f, game.mainSprite.posY-0.7f, -45f);
                game.pointer.activate();
            }
        }
        else if (growthTick+200==move) {

            game.dayIndicator.deactivate();
            game.pointer.deactivate();
        }
    }

    @Override
    public boolean setUp() {

        // Hides the game's known ids together with the direction ids, then the listed items,
        // tools, doors, keys and none.
        hiddenIds = game.getKnownIds();
        hiddenIds.add(R.string.up);
        hiddenIds.add(R.string.down);
        hiddenIds.add(R.string.left);
        hiddenIds.add(R.string.right);

        hiddenIds.add(R.string.mushroomitem);
        hiddenIds.add(R.string.eggitem);
        hiddenIds.add(R.string.milk);
        hiddenIds.add(R.string.treewood);
        hiddenIds.add(R.string.meatitem);

        hiddenIds.add(R.string.rifle);
        hiddenIds.add(R.string.axitem);
        hiddenIds.add(R.string.shovel);

        hiddenIds.add(R.string.potatoes);

        hiddenIds.add(R.string.lockdooritem);
        hiddenIds.add(R.string.lockdooritem1);
        hiddenIds.add(R.string.lockdooritem2);
        hiddenIds.add(R.string.lockdooritem3);

        hiddenIds.add(R.string.keyitem);
        hiddenIds.add(R.string.keyitem1);
        hiddenIds.add(R.string.keyitem2);
        hiddenIds.add(R.string.keyitem3);
        hiddenIds.add(R.string.none);

        game.sandboxPanel.activate();

        for (Integer id: game.getUnlockedIds()) {
            pendingIds.add(id);
        }

        // Sandbox items are queued after the unlocked ids.
        addPendingAll(game.getSandboxItems());

        game.sandboxMode = true;

        // The view starts at position 250 and the current position is set to 430, rather than to
        // the default position.
        game.startPosition = 250;
        game.currentPosition = 430;

        game.mainSprite.visible = true;
        // Cheats and both weather bars, with their left and right controls, are enabled only in
        // this level.
        game.cheatsOn = true;
        game.sunIcon.enabled=true;
        game.sidePanel.visible = true;
        game.settingsWindow.wetnessBar.visible = true;
        game.settingsWindow.wetnessBar.leftEnabled = true;
        game.settingsWindow.wetnessBar.rightEnabled = true;
        game.settingsWindow.sunBar.visible = true;
        game.settingsWindow.sunBar.leftEnabled = true;
        game.settingsWindow.sunBar.rightEnabled = true;
        game.hudSprite.visible = true;
        game.sandboxPanel.visible = true;
        game.buttonPanel.visible = true;
        game.helpPanel.visible = true;
        game.dayPanel.visible = true;
        game.menuPanel.visible = true;
        game.movable = true;
        game.zoomable = true;
        game.limitsOn = true;
        // Returns true, while MenuLevel's setUp returns false.
        return true;
    }

    @Override
    public String toString() {
        return game.getString(R.string.sandbox);
    }
}
