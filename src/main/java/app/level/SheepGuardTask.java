/*
 * Runs a guarding level that is won once a mirrored wolf records a hit on the sheep. onStart
 * places the sheep, the wolf and two grass patches, and it resets sequenceDone. onTick, only while
 * the wolf is focused, checks how the wolf's tiles are nested and sets sequenceDone once every
 * tile is in place. onMove uses that flag to choose between scripted lines and the lines that
 * follow completion, and it pulls dayProgress back when the time of day passes limitA plus limitB.
 */
package app.level;

import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Grass;
import app.entity.Sheep;
import app.entity.Wolf;
import app.level.objects.RotatingArm;
import app.level.objects.TalkingHelper;

public class SheepGuardTask extends Level {

	private Wolf wolf;

	private Sheep sheep;

	public SheepGuardTask() {
		super(R.string.lvl17task);
		isEnabled = true;
	}

	@Override
	public boolean isLost() {
		// Lost once the wolf or sheep reference is gone, or the wolf is removed or depleted.
		return wolf == null || wolf.isRemoved() || wolf.isDepleted() || sheep == null;
	}

	@Override
	public boolean isGoalReached() {
		// A single recorded hit on a sheep wins the level, unless the wolf is already depleted.
		return wolf != null && !wolf.isDepleted()
				&& wolf.getHitCounts().get(R.string.sheep) >= 1;
	}

	@Override
	public void onStart(final CopyOnWriteArrayList<Actor> objects) {
		float offset = 0;
		if (ObjectManager.secondaryObjects == objects) {
			offset = -10.8f;
		}
		// The sheep starts with energy at sleepThreshold, and its spawn coordinates are replaced
		// by the setPosX and setPosY calls below.
		sheep = Sheep.spawnIn(5.4f, 3.6f, objects);
		sheep.energy = sheep.sleepThreshold;
		// Resetting sequenceDone on every onStart brings the scripted lines back for a new start.
		sequenceDone = false;

		wolf = new Wolf();
		wolf.mirrored = true;
		objects.add(wolf);

		sheep.setPosX(offset - 2.8f);
		sheep.setPosY(-0.3f);
		wolf.setPosX(offset + 2f);
		wolf.setPosY(-0.0f);

		// The first grass is placed 0.7 below the sheep's final position, which is read after the
		// move, so it follows the offset too.
		Grass grass = new Grass(sheep.getPosX(), sheep.getPosY());
		grass.setPosX(sheep.getPosX());
		grass.setPosY(sheep.getPosY() - 0.7f);
		objects.add(grass);

		// The constructor arguments of this second grass are replaced by the setPosX and setPosY
		// calls that follow.
		grass = new Grass(0, -0.7f);
		grass.setPosX(offset + -0.6f);
		grass.setPosY(-0.6f);
		objects.add(grass);
	}

	@Override
	public int getCounter(final int id) {
		return 11111111;
	}

	@Override
	public int[] getGoalTiles() {
		return new int[] { R.string.eat, R.string.move, R.string.sleep,
				R.string.ifsee, R.string.find, R.string.approach,
				R.string.ifintouch, R.string.attack };
	}

	@Override
	protected HashSet<Integer> getHiddenIds() {
		final HashSet<Integer> hiddens = new HashSet<Integer>();
		hiddens.add(R.string.ifintouch);
		hiddens.add(R.string.attack);
		hiddens.add(R.string.find);
		return hiddens;
	}

	@Override
	protected int[] getLayout() {
		return new int[] { R.string.wolf, R.string.sheep };
	}

	@Override
	public int getTipId() {
		return R.string.idea_puzzleclip;
	}

	private boolean sequenceDone;

	@Override
	protected void onTick(final int tick) {
		int say = 0;
		// While another sprite is focused, the method returns before anything is written, and the
		// current text stays.
		if (game.focusedSprite != wolf) {
			return;
		}
		final Herd zone = wolf.getRootZone();
		final Tile ifsee = zone.findById(R.string.ifsee);
		if (ifsee != null) {
			final Tile ifintouch = zone.findById(R.string.ifintouch);
			// The checks require ifintouch inside ifsee, attack and approach inside ifintouch, and
			// find inside ifsee. The first failed check picks the hint: no ifsee gives say4, a
			// misplaced ifintouch gives say5, a misplaced attack or approach gives say6, and a
			// misplaced find gives say7.
			if (ifintouch != null && ifintouch.parent != null
					&& ifintouch.parent.typeInfo.id == R.string.ifsee) {
				final Tile attack = zone.findById(R.string.attack);
				if (attack != null && attack.parent != null
						&& attack.parent.typeInfo.id == R.string.ifintouch) {
					final Tile approach = zone.findById(R.string.approach);
					if (approach != null && approach.parent != null
							&& approach.parent.typeInfo.id == R.string.ifintouch) {
						final Tile find = zone.findById(R.string.find);
						if (find != null && find.parent != null
								&& find.parent.typeInfo.id == R.string.ifsee) {
							// Nothing in onTick sets sequenceDone back to false, so it stays true
							// until onStart runs again.
							sequenceDone = true;
							say = R.string.gotovo_jmi_galky;
						} else {
							say = R.string.lvl17_say7;
						}
					} else {
						say = R.string.lvl17_say6;
					}
				} else {
					say = R.string.lvl17_say6;
				}
			} else {
				say = R.string.lvl17_say5;
			}
		} else {
			say = R.string.lvl17_say4;
		}
		TalkingHelper.selectedTextId = say;
	}

	@Override
	public void onMove(final int move) {
		int say = 0;
		// Before the sequence is done, moves 9, 40, 80 and 138 trigger scripted lines. After it,
		// say8 replaces the default past move 350.
		if (!sequenceDone) {
			switch (move) {
			case 9:
				say = R.string.lvl17_say1;
				TalkingHelper.selectedTextId = say;
				break;
			case 40:
				say = R.string.lvl17_say2;
				TalkingHelper.selectedTextId = say;
				break;
			case 80:
				say = R.string.lvl17_say3;
				TalkingHelper.selectedTextId = say;
				break;
			case 138:
				say = R.string.goinhead;
				TalkingHelper.selectedTextId = say;
				break;
			}
		} else {
			// Once the sequence is done, every move writes a line, not just the scripted moves.
			say = R.string.ponabludaem;
			if (move > 350) {
				say = R.string.lvl17_say8;
			}
			TalkingHelper.selectedTextId = say;
		}
		// This check runs on every move, whatever the sequence state. Each time the time of day
		// exceeds limitA plus limitB, dayProgress is set back to resetProgress.
		if (game.getTimeOfDay() > game.limitA + game.limitB) {
			game.dayProgress = game.resetProgress;
		}
	}

	@Override
	public boolean setUp() {
		GameEngine.showHints = true;
		// setUp adds movement, food and creature kinds to hiddenIds, while getHiddenIds names only
		// ifintouch, attack and find.
		hiddenIds.add(R.string.up);
		hiddenIds.add(R.string.down);
		hiddenIds.add(R.string.left);
		hiddenIds.add(R.string.right);
		hiddenIds.add(R.string.grass);
		hiddenIds.add(R.string.mushroom);
		hiddenIds.add(R.string.meat);
		hiddenIds.add(R.string.cow);
		hiddenIds.add(R.string.wolf);
		hiddenIds.add(R.string.sheep);
		onStart(game.world.getObjects());
		RotatingArm.turnEnabled = false;
		game.bannerSprite.visible = true;
		game.bannerSprite.activate();
		game.leftPanel.visible = false;
		game.rightPanel.visible = false;
		game.spawnsEnabled = false;
		// dayProgress starts at 1000 and the countdown is reset to 0 before the 1000 time limit is
		// applied.
		game.dayProgress = 1000;
		game.resetCountdown(0);
		game.timeLimit = 1000;
		game.topPanel.visible = false;
		game.anchorSprite.visible = false;
		game.bottomSprite.visible = true;
		game.extraSprite.visible = false;
		game.rainEnabled.enabled = false;
		game.windEnabled = false;
		game.overlaySprite.visible = false;
		return true;
	}
}
