/*
 * Models a planting bed. A Hunter holding potatoes plants them, onTick counts a timer down while
 * draw scales the plant image up, and once the timer reaches zero a Creature interacting with the
 * bed harvests the product and the bed removes itself. Grow time and plant texture are read by
 * reflection from the planted item's class. Static counters track live and removed beds: remove
 * adjusts both, while onDeath calls the parent removal directly and leaves them unchanged.
 */
package app.entity;

import app.engine.GameEngine;
import app.engine.Item;
import app.engine.Actor;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

/**
 * A bed that grows a planted item until it ripens. plantCount tracks live beds and is returned by
 * getCount.
 */
public class GardenBed extends WorldObject {
	/**
	 * Shared by all beds. Each constructor increments plantCount, remove decrements it and counts
	 * the removal, and resetCount and onRelease zero the two counters.
	 */
	private static int plantCount = 0, removedCount = 0;
	private static Animation[] sprites = new Animation[2];
	private int plantId, growTimer, growTime, productId;
	private float growFraction;
	private Integer plantImage;
	private boolean ripe;
	public GardenBed() {
		super(300, 1f, 1f, R.string.gryadka);
		setScale(.5f);
		setDepth(getDepth() - .01f);
		plantCount++;
	}
	@Override
	public int getCount() {
		return plantCount;
	}
	public static int getPlantCount() {
		return plantCount;
	}
	public GardenBed(int zoom, float x, float y) {
		super(zoom, x, y, R.string.gryadka);
		// Unlike the no-argument constructor, this one leaves the depth unchanged.
		setScale(.5f);
		plantCount++;
	}
	public static void registerPlant() {
		game.knownIds.add(R.string.gryadka);
		game.costs.put(game.getString(R.string.gryadka), 500f);
		game.drawableMap.put(R.string.gryadka, R.drawable.gryadka_head);
		game.renderer.loadTexture(R.drawable.gryadka_head);
		game.typeRegistry.put(R.string.gryadka, GardenBed.class);
		// Only slot 0 is filled here, and that same array is cached under the type id.
		sprites[0] = new Animation(1, game.renderer.loadTexture(R.drawable.gryadka));
		GameRenderer.spriteCache.put(R.string.gryadka , sprites);
	}
	// Reads the grow time and plant texture from the planted item's class fields
	private void loadPlant(int itemId) {
		plantId = itemId;
		Class<?> plantClass = Item.classRegistry.get(itemId);
		try {
			// The fields are read as static ints, hence the null receiver. If a lookup fails, the
			// stack trace is printed and growTimer keeps its previous value.
			growTimer = plantClass.getField("growtime").getInt(null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		// growTime keeps the starting length so onTick can turn the remaining count into progress.
		growTime = growTimer;
		int plantTex = 0;
		try {
			plantTex = plantClass.getField("plantdrawable").getInt(null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		plantImage = GameRenderer.textureCache.get(plantTex);
	}
	private void harvest(Creature user) {
		Item product = Item.create(plantId);
		// Potatoes yield 5 to 10: random()*5 lies in [0,5), rounds to 0..5, and then 5 is added.
		if (plantId == R.string.potatoes) product.amount = (int)Math.round(Math.random() * 5) + 5;
		plantId = 0;
		productId = 0;
		ripe = false;
		growTimer = 0;
		if (product != null) user.addItem(product);
		user.setParent(null);
		remove();
	}
	@Override
	public int getUseTime(Actor s, int itemId) {
		// A ripe bed takes 10 ticks for any Creature, and an empty bed takes 10 only for a Hunter
		// planting potatoes. Everything else takes 0.
		if (s == null) return 0;
		if (plantId != 0) {
			if (ripe && s instanceof Creature) return 10;
		} else {
			if (s instanceof Hunter && itemId == R.string.potatoes) return 10;
		}
		return 0;
	}
	@Override
	public void remove() {
		super.remove();
		plantCount--;
		removedCount++;
	}
	@Override
	public Animation getSprite() {
		return sprites[animIndex];
	}
	@Override
	public void onTick() {
		if (growTimer > 0) {
			if (--growTimer == 0) {
				ripe = true;
				showBubble(R.drawable.cloudtimer);
			}
			// The fraction grows from 0 to .5. With growTime 100 and 50 ticks left, it is (1 - .5)
			// * .5 = .25.
			growFraction = (1 - ((float)growTimer / growTime)) * .5f;
		}
	}
	@Override
	public void onDeath() {
		super.remove();
	}
	@Override
	public void releaseReferences() {
	}
	@Override
	public void resetCount() {
		plantCount = 0;
	}
	@Override
	public void onRelease() {
		removedCount = 0;
	}
	@Override
	public boolean isFullHealth() {
		return ripe;
	}
	@Override
	public float onAttacked(Actor s, float damage) {
		baseScale -= damage;
		return 0;
	}
	@Override
	public int onHit(Actor s, int itemId) {
		return 0;
	}
	@Override
	public int onEaten(Creature s) {
		return 0;
	}
	@Override
	public int getIconId() {
		return productId;
	}
	@Override
	public void draw() {
		super.draw();
		if (plantId != 0) {
			// Outside the game screen, unless forceDraw is set, the plant is drawn with drawOrbit.
			// Otherwise it is drawn as a quad scaled by growFraction on both axes.
			if (game.screen != GameEngine.Screen.scGame && !forceDraw) GameRenderer.drawOrbit(plantImage, getPosX(), getPosY(), growFraction, depth, getRotation());
			else GameRenderer.drawQuad(plantImage, GameRenderer.ambientMvpLocation, getPosX(), getPosY(), growFraction, growFraction, 6, depth);
		}
	}
	@Override
	public int interact(Actor s, Item i) {
		if (plantId == 0 && s instanceof Hunter && i != null && i.getItemId() == R.string.potatoes) {
			// One potato is taken from the held stack, and -1 is returned once the stack is used
			// up.
			i.amount--;
			productId = R.drawable.potatoes;
			loadPlant(R.string.potatoes);
			if (i.amount == 0) return -1;
		}
		// This check also runs right after planting, but loadPlant leaves ripe false, so a fresh
		// planting is never harvested in the same call.
		if (ripe && plantId != 0 && s instanceof Creature) harvest((Creature) s);
		return 0;
	}
}
