/*
 * Defines an abstract quest whose progress is current out of target. startQuest picks a quest by
 * index, resets it through begin, and activates the game's progress bar. The phase field acts as a
 * state: begin sets it to 2, and advance calls onAdvance unless the phase is 4. Once current
 * reaches target, resetPhase sets the phase to 3, after which advance returns true at once. begin
 * also unlocks the quest's required set and queues its required ids on the current level.
 */
package app.engine;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashSet;

import app.level.objects.TalkingHelper;

public abstract class Quest {
    public static ArrayList<Quest> quests;
    public static GameEngine game;
    public int rewardId;
    public boolean finished;
    protected int phase, stepIndex, current;
    private int progressStep, target;

    private void resetPhase() {
        phase = 3;
        TalkingHelper.selectedTextId = 0;
    }

    public static Quest startQuest(int id) {
        // Returns null without starting anything when the index is out of range or the quest has
        // an icon map.
        if (id >= quests.size() || quests.get(id).getIcon() != null) {
            return null;
        }
        var quest = quests.get(id);
        quest.begin();
        game.questProgress.activate();

        return quest;
    }

    public boolean advance() {
        if (phase == 3) {
            return true;
        }
        if (phase != 4) {
            onAdvance();
        }
        if (current >= target) {
            resetPhase();
            return true;
        }
        return false;
    }

    public abstract int[] requiredIds();

    public abstract HashSet<Integer> requiredSet();

    public int getTarget() {
        return target;
    }

    public boolean setProgress(int step) {
        current = step;
        // Uses float division, so step 3 of target 4 fills 0.75; the return is true only on an
        // exact match.
        game.questProgress.setFill((float) current / (float) target);
        return current == target;
    }

    protected void begin() {
        current = 0;
        phase = 2;
        stepIndex = 0;
        game.hintPanel.visible = false;
        finished = false;

        game.questProgress.setFill((float) current / (float) target);

        game.level.unlockAll(requiredSet());
        game.level.addPendingAll(requiredIds());
    }

    protected abstract void onAdvance();

    public abstract SparseIntArray getIcon();
}
