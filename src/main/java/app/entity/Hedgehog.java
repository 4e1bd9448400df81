/*
 * Defines a hedgehog creature whose behaviour comes from one static behaviour tree, built by the
 * first constructor call and copied into each new animal by spawn. Its vital stats are sized from
 * the ticks per day, update breeds it once it has eaten enough and its cooldown is zero, and
 * removal leaves a Meat object behind. Hitting, attacking or eating it costs the other actor size.
 * register fills the static sprite array that getSprite indexes by animIndex.
 */
package app.entity;

import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Item;
import app.engine.Actor;
import app.engine.Tile;
import app.condition.ConditionNode;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;
import java.util.concurrent.CopyOnWriteArrayList;

public class Hedgehog extends Creature {
	private static int hedgehogCount = 0, counter = 0;
	private static final Integer hedgehogId = R.string.hedgehog;
	private static Animation[] sprites = new Animation[2];
	private static Herd aiTree = new Herd(R.string.survival, game.getString(hedgehogId) + "-" + game.getString(R.string.survival));
	private static CopyOnWriteArrayList<Tile> instances = new CopyOnWriteArrayList<>();
	@Override
	protected void onAttackStart() {}
	@Override
	public int getUseTime(Actor s, int itemId) {
		return 1;
	}
	@Override
	protected void onMoveStart() {}
	@Override
	protected void onUseStart() {}
	@Override
	protected void learnFood() {
		knownFoodTypes.add(R.string.mushroom);
		knownFoodTypes.add(R.string.meat);
		knownFoodTypes.add(R.string.poormeat);
		super.learnFood();
	}
	@Override
	protected void onEatEnd() {}
	@Override
	protected void onMoveEnd() {}
	@Override
	public void remove() {
		// The Meat is placed at the hedgehog's current position before the parent removal runs.
		game.world.add(new Meat((int)getZoom(), getPosX(), getPosY()));
		hedgehogCount--;
		super.remove();
	}
	@Override
	public void resetCount() {
		hedgehogCount = 0;
	}
	@Override
	public int getMaxChildren() {
		return 2;
	}
	public boolean canBreed() {
		// If getZoom() returns 80, eatProgress must exceed 104. update then resets eatProgress, so
		// each breeding needs a fresh round of eating.
		return eatProgress > getZoom() * 1.3f && cooldown == 0;
	}
	@Override
	public void onRelease() {
		counter = 0;
	}
	@Override
	public int getDelay() {
		return game.getTicksPerDay();
	}
	@Override
	public void update(float deltaTime) {
		if (canBreed()) {
			eatProgress = 0;
			breed();
		}
	}
	public Hedgehog() {
		super(hedgehogId);
		hedgehogCount++;
		tags.add(R.string.eat);
		tags.add(R.string.drink);
		// Both tolerances come from the scale before the setScale(.2f) call below, and toleranceY
		// is half of toleranceX.
		toleranceY = (toleranceX = scale) * .5f;
		eatDuration = 20;
		drinkDuration = 20;
		sleepRate = 9f;
		speed = .005f;
		baseScale = setZoom(80f);
		health = getDelay();
		// With 1000 ticks per day, the cooldown is 200, water, energy and food are 500 each, and
		// the sleep and hunger thresholds are 150 each.
		maxCooldown = game.getTicksPerDay() / 5;
		cooldown = maxCooldown;
		thinkInterval = 100;
		minReach = attackRange = .2f;
		viewRange = 1.9f;
		setLabel("ёж" + spriteId);
		maxScale = GameEngine.compactLayout ? .4f : .6f;
		setScale(.2f);
		growthRate = .0015f;
		water = maxWater = game.getTicksPerDay() / 2;
		learnFood();
		energy = maxEnergy = game.getTicksPerDay() / 2;
		sleepThreshold = (int)(maxEnergy * .3f);
		food = maxFood = game.getTicksPerDay() / 2;
		hungerThreshold = (int)(maxFood * .3f);
		// Only the first hedgehog finds the shared tree empty and builds it. Later ones reuse the
		// same items.
		if (aiTree.getItems().size() == 0) buildTree();
	}
	@Override
	public Animation getSprite() {
		return sprites[animIndex];
	}
	// Builds the default behaviour tree shared by all hedgehogs
	private static void buildTree() {
		// The if-see-food node sits at the origin and is marked as the exit. Its false branch
		// leads to find above at posY .8, and its true branch to if-in-touch at posX .8. That
		// node's true branch is eat at 1.6, followed by sleep at 2.4, and its false branch is
		// approach below at (.8, -.8).
		ConditionNode con = new ConditionNode(R.string.ifsee);
		con.value = R.string.food;
		aiTree.addItem(con);
		con.isExit = true;
		Tile find = new Tile(R.string.find);
		find.parent = con;
		find.downNeighbor = con;
		con.upNeighbor = find;
		con.falseNext = find;
		find.posY = .8f;
		aiTree.addItem(find);
		ConditionNode touch = new ConditionNode(R.string.ifintouch);
		touch.parent = con;
		touch.leftNeighbor = con;
		con.rightNeighbor = touch;
		con.trueNext = touch;
		touch.posX = .8f;
		aiTree.addItem(touch);
		Tile eat = new Tile(R.string.eat);
		eat.parent = touch;
		eat.leftNeighbor = touch;
		touch.rightNeighbor = eat;
		touch.trueNext = eat;
		eat.posX = 1.6f;
		aiTree.addItem(eat);
		Tile sleep = new Tile(R.string.sleep);
		sleep.parent = eat;
		sleep.leftNeighbor = eat;
		eat.rightNeighbor = sleep;
		sleep.posX = 2.4f;
		aiTree.addItem(sleep);
		Tile appr = new Tile(R.string.approach);
		appr.parent = touch;
		appr.upNeighbor = touch;
		touch.downNeighbor = appr;
		touch.falseNext = appr;
		appr.posX = .8f;
		appr.posY = -.8f;
		aiTree.addItem(appr);
	}
	@Override
	public int[] getFrameIds() {
		return null;
	}
	public static Hedgehog spawn(float x, float y, CopyOnWriteArrayList<Actor> list) {
		// Constructing the hedgehog first ensures the shared tree exists before its items are
		// copied into this animal's main zone and attached.
		Hedgehog h = new Hedgehog();
		list.add(h);
		h.setPosX(x);
		h.setPosY(y);
		h.mainZone.copyItems(aiTree.getItems());
		h.mainZone.attach(h);
		return h;
	}
	public static void register() {
		game.knownIds.add(hedgehogId);
		game.costs.put(game.getString(hedgehogId), 1200f);
		game.typeRegistry.put(hedgehogId, Hedgehog.class);
		sprites[0] = new Animation(1, game.renderer.loadTexture(R.drawable.hedgehog_stay));
		sprites[1] = new Animation(1, game.renderer.loadTexture(R.drawable.hedgehog_head));
		GameRenderer.spriteCache.put(hedgehogId, sprites);
	}
	@Override
	protected void onUseEnd() {}
	@Override
	protected void onIdleStart() {}
	@Override
	protected void onChildBorn(Creature parent) {}
	@Override
	public float onAttacked(Actor s, float damage) {
		baseScale -= damage;
		return 15f;
	}
	@Override
	public int onHit(Actor s, int itemId) {
		// An actor that hits it loses 5 of its own base scale, and an eater loses 10 before the
		// normal eaten handling runs.
		s.baseScale -= 5f;
		return 0;
	}
	@Override
	public int onEaten(Creature s) {
		s.baseScale -= 10f;
		return super.onEaten(s);
	}
	@Override
	public int getCount() {
		return hedgehogCount;
	}
	@Override
	public int interact(Actor s, Item i) {
		return 0;
	}
	@Override
	public void onSleepStep() {}
}
