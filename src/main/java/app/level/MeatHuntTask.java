/*
 * Runs a level in which one wolf must eat past a total. onStart places the wolf and two 150-size
 * Meat objects that last one day's worth of ticks. onTick checks the tiles in the wolf's root
 * zone, picks a hint and sets hasBonus once the required tiles are present and linked. onMove then
 * prefers the bonus line over the timed ones. isLost clears the wolf reference once the wolf is
 * missing or depleted, and the other methods test that reference.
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
import app.entity.Meat;
import app.entity.Wolf;
import app.level.objects.RotatingArm;
import app.level.objects.TalkingHelper;

public class MeatHuntTask extends Level {

	/**
	 * secondMeat and firstMeat are written only in onStart.
	 */
	private Meat secondMeat;

	public MeatHuntTask() {
		super(R.string.lvl4task);
		// setUp copies isEnabled into GameEngine.showHints.
		isEnabled = true;
	}

	private Meat firstMeat;
	private Wolf wolf;

	@Override
	public boolean isLost() {
		// A live, non-depleted wolf blocks the loss. Otherwise the reference is cleared, after
		// which isGoalReached returns false and onMove returns early.
		if (wolf != null && !wolf.isDepleted())
			return false;
		wolf = null;
		return true;
	}

	@Override
	public boolean isGoalReached() {
		// Won once the wolf's total eaten passes 2000. Exactly 2000 is not enough, and with no
		// wolf it is never won.
		return wolf != null && wolf.getTotalEaten() > 2000;
	}

	@Override
	public void onStart(final CopyOnWriteArrayList<Actor> objects) {
		float offset = 0;
		if (ObjectManager.secondaryObjects == objects) {
			offset = -10.8f;
		}
		wolf = new Wolf();
		objects.add(wolf);
		wolf.setPosX(offset);
		wolf.setPosY(-0.5f);
		firstMeat = new Meat(150, offset + 1.5f, -1f + 0.5f);
		// Each piece of meat gets game.getTicksPerDay() ticks, so it lasts one in-game day.
		firstMeat.setTicksLeft(game.getTicksPerDay());
		objects.add(firstMeat);
		secondMeat = new Meat(150, offset -2f, -1.1f);
		secondMeat.setTicksLeft(game.getTicksPerDay());
		objects.add(secondMeat);
		wolf.food = wolf.hungerThreshold;
		// The wolf's cooldown is set to a flat 100000, unlike the fractions of maxCooldown used
		// for animals in the other levels.
		wolf.cooldown = 100000;
	}

	@Override
	public int getCounter(final int id) {
		// The same constant is returned for every id, and the id itself is ignored.
		return 11111111;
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
		final HashSet<Integer> hiddens = new HashSet<Integer>();
		// ifsee and approach are hidden even though both are also listed among the goal tiles.
		hiddens.add(R.string.ifsee);
		hiddens.add(R.string.approach);
		return hiddens;
	}

	@Override
	protected int[] getLayout() {
		return new int[] { R.string.wolf, R.string.meat };
	}

	@Override
	public int getTipId() {
		return R.string.tip_cliparrow;
	}

	@Override
	protected void onTick(final int tick) {
		// findById can return null when a tile is absent, and each result is checked below.
		final Herd zone = wolf.getRootZone();
		final Tile ifsee = zone.findById(R.string.ifsee);
		final Tile approach = zone.findById(R.string.approach);
		final Tile eat = zone.findById(R.string.eat);
		final Tile sleep = zone.findById(R.string.sleep);
		int say = 0;
		if (ifsee == null) {
			say = R.string.lvl4_say3;
		} else {
			// say4 is chosen if any of approach, eat or sleep is missing, if eat's value is not
			// meat, if ifsee is unlinked, or if none of the three is linked. For example, with
			// every tile present, eat set to meat, ifsee linked and only sleep linked, the check
			// passes.
			if (approach == null || eat == null || sleep == null || 
					eat.value != R.string.meat || !ifsee.isLinked() 
					|| !(approach.isLinked() || eat.isLinked() || sleep.isLinked())) {
				say = R.string.lvl4_say4;
			} else {
				// Only setUp sets hasBonus back to false, so after the first success onMove keeps
				// choosing the bonus line.
				hasBonus = true;
				say = R.string.gotovo_jmi_galky;
			}
		}
		TalkingHelper.selectedTextId = say;
	}

	@Override
	public void onMove(final int move) {
		if (wolf == null)
			return;
		int say = 0;
		// The bonus line takes precedence over the timed lines unless skipBonus is set.
		if (!game.skipBonus && hasBonus)
			say = R.string.lvl4_say5;
		else
			switch (move) {
			case 4:
				say = R.string.lvl4_say1;
				break;
			case 105:
				say = R.string.lvl4_say2;
				break;
			case 195:
				say = R.string.goinhead;
				break;
			// Other moves leave the current text unchanged.
			default:
				return;
			}
		TalkingHelper.selectedTextId = say;
	}

	@Override
	public boolean setUp() {
		GameEngine.showHints = isEnabled;
		hasBonus = false;
		onStart(game.world.getObjects());
		// Four direction tiles and three food kinds are added to the inherited hiddenIds set after
		// onStart has run.
		hiddenIds.add(R.string.up);
		hiddenIds.add(R.string.down);
		hiddenIds.add(R.string.left);
		hiddenIds.add(R.string.right);
		hiddenIds.add(R.string.grass);
		hiddenIds.add(R.string.mushroom);
		hiddenIds.add(R.string.meat);
		game.timeLimit = 1000;
		RotatingArm.turnEnabled = false;
		game.leftPanel.visible = false;
		game.rightPanel.visible = false;
		game.topPanel.visible = false;
		game.anchorSprite.visible = false;
		game.bottomSprite.visible = true;
		game.extraSprite.visible = false;
		game.overlaySprite.visible = false;
		return true;
	}
}
