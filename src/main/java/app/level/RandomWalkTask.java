/*
 * A hunter is placed in a walled map and the player must steer it with a program that has no
 * direction words. setUp hides every id from game.getKnownIds() plus up, down, left and right,
 * adds the walker and turns on the timer, score and done mark. isLost clears walker when it is
 * missing or depleted, which turns isGoalReached and onMove into no-ops. onMove shows one hint at
 * move 4 and clears the text once more than 60 moves have passed.
 */
package app.level;

import com.zaldelia.lifecode.R;

import java.util.HashSet;

import app.engine.GameEngine;
import app.engine.Level;
import app.entity.Hunter;
import app.level.objects.TalkingHelper;

/**
 * Maze level where a hunter starts at (12, 8). The 140 map entries match 14 × 10 cells, and
 * reaching the corner with x < 2 and y < 2 completes the level.
 */
public class RandomWalkTask extends Level
{
    private Hunter walker;

    /**
     * Passed to goalTiles in the constructor. Its 140 entries are read as 14 columns by 10 rows,
     * the width and height given to the superclass.
     */
    private int[] tileMap = new int[] {
            3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
            3, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 3,
            3, 0, 3, 0, 3, 0, 0, 0, 3, 3, 3, 3, 0, 3,
            3, 0, 3, 3, 3, 0, 3, 0, 0, 3, 0, 0, 0, 3,
            3, 0, 0, 0, 3, 3, 3, 3, 0, 3, 0, 3, 3, 3,
            3, 3, 3, 0, 3, 0, 3, 0, 0, 3, 0, 0, 3, 3,
            3, 0, 0, 0, 3, 0, 3, 0, 3, 3, 3, 0, 0, 3,
            3, 3, 0, 3, 3, 0, 0, 0, 0, 3, 3, 3, 0, 3,
            3, 0, 0, 0, 0, 0, 3, 3, 0, 0, 0, 1, 1, 1,
            3, 3, 3, 3, 3, 3, 3, 3, 0, 3, 3, 1, 2, 2
    };

    public RandomWalkTask()
    {
        super(R.string.lvl9task, 14, 10);
        goalTiles = tileMap;
        isEnabled = false;
    }

    @Override
    public boolean isLost()
    {
        // A missing or depleted walker counts as a loss. Clearing the field also makes isGoalReached and
        // onMove do nothing afterwards.
        if (walker == null || walker.isDepleted()) {
            walker = null;
            return true;
        }
        return false;
    }

    @Override
    public boolean isGoalReached()
    {
        if (walker == null) return false;
        // Both coordinates must be under 2, so touching only the left edge or only the bottom edge
        // does not reach the goal.
        return walker.getPosX() < 2.0f && walker.getPosY() < 2.0f;
    }

    @Override
    public int getCounter(int counterId)
    {
        return 11111111;
    }

    @Override
    public int[] getGoalTiles()
    {
        return new int[] { R.string.eat, R.string.move, R.string.sleep, R.string.ifsee, R.string.find, R.string.approach,
        R.string.runaway, R.string.ifintouch, R.string.attack, R.string.random, R.string.drink};
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        HashSet<Integer> hidden = new HashSet<>();
        hidden.add(R.string.random);
        return hidden;
    }

    @Override
    protected int[] getLayout()
    {
        return new int[] {R.string.hunter};
    }

    @Override
    public int getTipId()
    {
        return R.string.tip_random;
    }

    @Override
    public void onMove(int moves)
    {
        // After a loss the walker is null and no hint is touched.
        if (walker == null) return;
        if (moves == 4) {
            TalkingHelper.selectedTextId = R.string.lvl9_say1;
        }
        // Every call past 60 moves clears the text. Between moves 5 and 60 the move-4 hint stays
        // up.
        if (moves > 60) {
            TalkingHelper.selectedTextId = 0;
        }
    }

    @Override
    public boolean setUp()
    {
        // The constructor sets isEnabled to false, so this level normally runs with taskLevel off.
        GameEngine.taskLevel = isEnabled;
        // The known-id set from the game becomes hiddenIds, and the four directions are added to
        // that same set.
        hiddenIds = game.getKnownIds();
        hiddenIds.add(R.string.up);
        hiddenIds.add(R.string.down);
        hiddenIds.add(R.string.left);
        hiddenIds.add(R.string.right);
        walker = new Hunter();
        walker.setPosX(12.0f);
        walker.setPosY(8.0f);
        game.world.add(walker);
        game.timeLimit = 300000;
        game.scoreGoal = 100000;
        game.panel.visible = true;
        game.cursor.visible = false;
        game.heroPanel.visible = true;
        game.banner.visible = false;
        game.extraIcon.visible = false;
        game.sideIcon.visible = false;
        game.timerEnabled.enabled = true;
        game.scoreEnabled = true;
        game.hintBox.visible = false;
        game.doneMark.visible = true;
        game.doneMark.activate();
        return true;
    }

    @Override
    public void resetMoves()
    {
        // The view covers the full 14 × 10 map, unlike the fixed 0.5 view height used elsewhere.
        game.setView(width, height);
    }
}
