/*
 * Shows every item class registered in Item.classRegistry as a four-column grid of icons and lets
 * the player buy one with power. draw lays the icons out in GL units. updateCollision hit-tests
 * the touch against a matching grid in touch units, and both walk the registry keys in turn, so a
 * touched cell maps to the right item only while the key order stays the same. The samples map
 * holds one lazily built instance per key, which both methods read for level and kind.
 * scrollOffset shifts both grids; activate resets it and scroll clamps it.
 */
package app.level.objects;

import android.opengl.GLES20;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.TextRenderer;

import java.util.HashMap;

import app.engine.Item;
import app.engine.Sprite;
import app.entity.Creature;
import app.items.KeyHolder;

public class ItemWindow extends Sprite {
	
	/**
	 * Added straight to GL y in draw; in updateCollision it is scaled by 20 and truncated, so 0.5
	 * moves the first touch row from 28 to 18.
	 */
	private float scrollOffset = 0;
	private String label;
	/**
	 * Built on first use by draw or updateCollision and kept for the window's life; the item
	 * handed to the hero is always a separate fresh instance.
	 */
	private final HashMap<Integer, Item> samples = new HashMap<>();
	
	public ItemWindow() {
		super(R.drawable.window, R.string.window_newitem);
		label = game.getString(R.string.createitem);
		visible = true;
		scaleX = 5f;
		scaleY = 5f;
		boxCollision = false;
		opacity = 0f;
		hasShadow = true;
		setPosition(0, 0);
	}
	
	@Override
	public void draw() {
		super.draw();
		if (!active || !visible) return;
		
		// TextRenderer.color is static and shared, so it is set to opaque black before the title
		// is drawn.
		TextRenderer.color[0] = 0;
		TextRenderer.color[1] = 0;
		TextRenderer.color[2] = 0;
		TextRenderer.color[3] = 1;
        renderer.textRenderer.drawText(posX, posY + 2.12f, 2f, label);
        GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);
        GLES20.glUniform4f(GameRenderer.fadeLocation, 1, 1, 1, 1);
		
		// The draw grid has columns at -1.85, -0.75, 0.35 and 1.45 and rows 1.1 apart going down
		// from 1.1.
		float y = 1.1f;
		float x = -1.85f;
		int col = 0;
		int texture;
		int keyKind;
		for (Integer key : Item.classRegistry.keySet()) {
			// The icon is the one the item registered in drawableMap; keys and doors take their
			// kind's colour, as they do in the world.
			texture = GameRenderer.textureCache.get(game.drawableMap.get(key));
			Item sample = samples.computeIfAbsent(key, Item::create);
			keyKind = sample instanceof KeyHolder ? ((KeyHolder) sample).getKind() : -1;
			
			// Icons shifted to 1.4 or above are above the window and are skipped, but they still
			// advance col so later icons keep their cells.
			if (scrollOffset + y < 1.4f) {
				if (keyKind != -1) GameRenderer.setColorForType(keyKind, GameRenderer.fadeLocation);
				GameRenderer.drawSprite(GameRenderer.mvpLocation, x, scrollOffset + y, texture);
				if (keyKind != -1) GameRenderer.setColorForType(0, GameRenderer.fadeLocation);
			}
			col++;
			// After the fourth column a new row starts; once that row sits below -2, every
			// remaining icon is out of view and drawing stops.
			if (col > 3) { y -= 1.1f; col = 0; x = -1.85f; 
				if (scrollOffset + y < -2) return;
			}
			else {
				x += 1.1f; 
			}
		}
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
	}
	
	@Override
	public boolean updateCollision() {
		if (!super.updateCollision()) return false;		
		// Without a hero nothing can be given, so the window warns and closes.
		if (game.hero == null) {
			game.showToastRes(R.string.isdead);
			deactivate();
			return true;
		}
		
		// Respond to input
		float inputX = game.touchX;
		float inputY = game.touchY;
		
		// The touch grid has columns at 26, 41, 56 and 71 and rows 24 apart from 28, and each cell
		// accepts touches within 6 across and 4 down of its centre.
		float x = 26;
		float y = 28 - (int) (scrollOffset * 20);

		int col = 0;
		Class<?> type;
		float cost;
		Item item;
		for (Integer key : Item.classRegistry.keySet()) {
			if (Math.abs(inputX - x) < 6 && Math.abs(inputY - y) < 4) {
				game.needsSave = true;
				type = Item.classRegistry.get(key);
				// The power an item costs is its level, the second argument of its constructor.
				cost = samples.computeIfAbsent(key, Item::create).level;
				// Power must strictly exceed the level; with power 3 and level 5 the toast reports
				// 2 more needed. The touch is consumed either way.
				if (game.getPower() > cost) {
					item = null; 
					try {
						// If the no-argument constructor fails, item stays null, nothing is added
						// and the window stays open.
						item = (Item) type.newInstance();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					if (item != null) {
						((Creature) game.hero).addItem(item);
						deactivate();
					}
				}
				else {
					game.showToast(game.getString(R.string.needpower) + " " + String.valueOf((int) (cost - game.getPower())));
				}
				return true;
			}
			col++;
			// Hit-testing stops once a new row's centre passes 78.
			if (col == 4) { y += 24; col = 0; x = 26; if (y > 78) break; }
			else {
				x += 15; 
			}
		}
		
		// A touch near the top-right corner or at the bottom centre closes the window.
		if ((inputX > 74 && inputX < 85 && inputY < 15)
		|| (inputX > 40 && inputX < 60 && inputY > 76)) {
			deactivate();
		}
		
		return true;
	}
	
	@Override
	public void activate() {
		super.activate();
		// Every opening starts at the top of the list.
		scrollOffset = 0f;
	}

	public void scroll(float d) {
		// With 11 or fewer keys there is nothing to scroll. The upper bound uses integer division:
		// 18 keys give 18 / 4 = 4, so the cap is 3.6.
		int c = Item.classRegistry.keySet().size();
		if (c <= 11) return;
		scrollOffset += d;
		if (scrollOffset < 0) scrollOffset = 0f;
		else if (scrollOffset > c / 4 - 0.4f) scrollOffset = c / 4 - 0.4f;
	}
	
}
