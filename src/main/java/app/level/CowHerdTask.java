/*
 * Runs a herding level that is won once the cow count reaches the goal and lost when it reaches
 * zero. The constructor fills the inherited counters. setUp configures the shared game state and
 * then calls onStart to place seven cows and four grass patches. isGoalReached and onMove both
 * read game.countUnits and set the labelSprite fill. onMove chooses a helper line by writing
 * TalkingHelper.selectedTextId, which every level in this package also writes.
 */
package app.level;

import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import app.engine.GameEngine;
import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Actor;
import app.entity.Cow;
import app.entity.Grass;
import app.level.objects.RotatingArm;
import app.level.objects.TalkingHelper;

public class CowHerdTask extends Level {

	/**
	 * Reaching 25 cows completes the level. The label fill is count / 25, so 10 cows gives 0.4.
	 */
	private final int cowGoal = 25;

	public CowHerdTask() {
		super(R.string.lvl5task);
		// Each entry maps a kind's display name, as returned by game.getString, to a number: 30
		// for cows and grass, and 1 or 2 for the other kinds.
		counters.put(game.getString(R.string.cow), 30);
		counters.put(game.getString(R.string.mushroom), 2);
		counters.put(game.getString(R.string.tree), 1);
		counters.put(game.getString(R.string.flower), 2);
		counters.put(game.getString(R.string.water), 2);
		counters.put(game.getString(R.string.grass), 30);
	}

	@Override
	public boolean isLost() {
		// The level is lost only when no cows remain.
		return game.countUnits(R.string.cow) == 0;
	}

	@Override
	public boolean isGoalReached() {
		// The fill is refreshed on every goal check, so the label tracks the count even between
		// moves.
		final float cowCount = game.countUnits(R.string.cow);
		// The count is held as a float, so the division gives a fraction. With an int count,
		// anything under 25 would give 0. Nothing here clamps the fill, so 30 cows gives 1.2.
		game.labelSprite.setFill(cowCount / cowGoal);
		return game.countUnits(R.string.cow) >= cowGoal;
	}

	@Override
	public void onStart(final CopyOnWriteArrayList<Actor> objects) {
		float offset = 0;
		// This is a reference comparison. Only the exact secondaryObjects list shifts the whole
		// layout 10.8 units left, and any other list uses offset 0.
		if (ObjectManager.secondaryObjects == objects) {
			offset = -10.8f;
		}
		// every cow takes its thresholds from the first one
		final Cow first = Cow.spawnAt(offset + 7, 1, objects);
		first.food = first.hungerThreshold;
		// Cooldowns are staggered at 1/2, 1/3 and 1/4 of maxCooldown. For example, a maxCooldown
		// of 120 gives 60, 40 and 30.
		first.cooldown = first.maxCooldown / 2;
		final Cow second = Cow.spawnAt(offset + 6, 4, objects);
		second.food = first.hungerThreshold;
		second.cooldown = first.maxCooldown / 3;
		final Cow third = Cow.spawnAt(offset + 5, 1, objects);
		third.food = first.hungerThreshold;
		third.cooldown = first.maxCooldown / 4;
		final Cow fourth = Cow.spawnAt(offset + 2, 2, objects);
		fourth.food = first.hungerThreshold;
		fourth.cooldown = first.maxCooldown / 2;
		final Cow fifth = Cow.spawnAt(offset + 5, 3, objects);
		fifth.food = first.hungerThreshold;
		fifth.cooldown = first.maxCooldown / 3;
		// The sixth cow keeps its default cooldown. The seventh is held only as an Actor and keeps
		// its default food as well.
		final Cow sixth = Cow.spawnAt(offset + 1, 4, objects);
		sixth.food = first.hungerThreshold;
		final Actor seventh = Cow.spawnAt(offset + 4, 0, objects);

		first.setPosX(offset + -3.5f);
		first.setPosY(-0.5f);
		second.setPosX(offset + 0);
		second.setPosY(-0.5f);
		third.setPosX(offset + 1.5f);
		third.setPosY(-1f);
		fourth.setPosX(offset + -1.2f);
		fourth.setPosY(-0.9f);
		fifth.setPosX(offset + -4.2f);
		fifth.setPosY(-0.3f);
		sixth.setPosX(offset + 4.1f);
		sixth.setPosY(-1.2f);
		seventh.setPosX(offset + 0.3f);
		seventh.setPosY(-1.3f);

		// The four grass patches sit between y -1 and -0.5 and use the same offset as the cows.
		objects.add(new Grass(offset + -2, -1));
		objects.add(new Grass(offset + 2, -0.7f));
		objects.add(new Grass(offset + -1, -0.5f));
		objects.add(new Grass(offset + 1, -0.5f));
	}

	@Override
	public int[] getGoalTiles() {
		return new int[] {
				R.string.eat,
				R.string.move,
				R.string.sleep,
				R.string.ifsee,
				R.string.approach
		};
	}

	@Override
	protected HashSet<Integer> getHiddenIds() {
		return null;
	}

	@Override
	protected int[] getLayout() {
		return new int[] { R.string.wolf };
	}

	@Override
	public int getTipId() {
		return R.string.notip;
	}

	@Override
	public void onMove(final int move) {
		// say stays 0 unless a branch below assigns a line.
		int say = 0;
		// Past move 155 the label is kept active.
		if (move > 155) {
			if (!game.labelSprite.active) {
				game.labelSprite.activate();
			}
		}
		// The first move that finds the settings window active sets hasBonus and hides the
		// pointer. Once hasBonus is set, this check is skipped.
		if (!hasBonus) {
			if (game.settingsWindow.active) {
				hasBonus = true;
				game.pointerSprite.deactivate();
			}
		}
		if (move > 350) {
			// Past move 350, a dayProgress outside 60..120 shows a time hint and skips the
			// scripted lines. For example, 130 gives say7 and 50 gives say8, while 60 and 120 fall
			// through.
			if (game.dayProgress > 60 + 60 || game.dayProgress < 60) {
				game.pointerSprite.deactivate();
				say = 0;
				if (game.dayProgress > 60 + 60) {
					say = R.string.lvl5_say7;
				} else if (game.dayProgress < 60) {
					say = R.string.lvl5_say8;
				}
				TalkingHelper.selectedTextId = say;
				return;
			}
		}
		// Only the exact moves 5, 45, 105 and 155 pick a line. Move 105 also shows the anchor,
		// banner and pointer sprites.
		switch (move) {
		case 5:
			say = R.string.lvl5_say1;
			TalkingHelper.selectedTextId = say;
			break;
		case 45:
			say = R.string.lvl5_say2;
			TalkingHelper.selectedTextId = say;
			break;
		case 105:
			say = R.string.lvl5_say3;
			TalkingHelper.selectedTextId = say;
			game.anchorSprite.activate();
			game.bannerSprite.visible = true;
			game.bannerSprite.activate();
			game.pointerSprite.activate();
			break;
		case 155:
			say = R.string.lvl5_say4;
			TalkingHelper.selectedTextId = say;
			final float value = game.countUnits(R.string.cow);
			// This gives the label its first fill when it is activated. From move 156 onward, the
			// check at the top keeps it active.
			game.labelSprite.setFill(value / cowGoal);
			game.labelSprite.activate();
			break;
		}
		// This runs after the switch, so while cows are below the goal it overrides that move's
		// line.
		if (move > 250) {
			// After move 350 this is reached only while dayProgress is within 60..120, because the
			// early return above fires otherwise. Outside that range, say6 is limited to moves 251
			// through 350.
			if (game.countUnits(R.string.cow) < cowGoal) {
				say = R.string.lvl5_say6;
				TalkingHelper.selectedTextId = say;
			}
		}
	}

	@Override
	public boolean setUp() {
		GameEngine.showHints = true;
		// onStart receives the world's own object list, so it uses offset 0 unless that list is
		// ObjectManager.secondaryObjects.
		onStart(game.world.getObjects());
		game.spawnsEnabled = false;
		game.extraRules = false;
		game.timeLimit = game.defaultTimeLimit;
		// 230 is above 120, so after move 350 the say7 hint shows until dayProgress is lowered.
		game.dayProgress = 230;
		// The pointer is placed 0.5 right of and 1 below anchorSprite, rotated 30. It stays hidden
		// until move 105 activates it.
		game.pointerSprite.setPositionAndRotation(
				game.anchorSprite.posX + 0.5f,
				game.anchorSprite.posY + -1f, 30f);
		RotatingArm.turnEnabled = false;
		game.leftPanel.visible = false;
		game.anchorSprite.visible = true;
		// The sun bar is shown with both arrows enabled, while the wetness bar is hidden.
		game.settingsWindow.sunBar.visible = true;
		game.settingsWindow.sunBar.leftEnabled = true;
		game.settingsWindow.sunBar.rightEnabled = true;
		game.settingsWindow.wetnessBar.visible = false;
		game.extraSprite.visible = false;
		game.spareSprite.visible = false;
		game.topPanel.visible = false;
		game.bottomSprite.visible = true;
		game.timeLimit = game.defaultTimeLimit;
		game.rainEnabled.enabled = false;
		game.windEnabled = false;
		game.overlaySprite.visible = false;
		return true;
	}
}
