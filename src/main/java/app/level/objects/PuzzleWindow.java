/*
 * Lets the player pick one Animal id from a grid five wide and place it as a tile. activate
 * refreshes availability, loads the ordered ids and sizes maxScroll, so draw depends on it having
 * run first. draw paints a translucent backdrop, the scroll buttons, each tile and the selected
 * animal's name. updateCollision handles the up and down buttons, selects a touched tile and, on
 * confirm, creates the tile in the hero's zone at the selector. clearCollision releases the held
 * flags that draw uses to highlight the buttons.
 */
package app.level.objects;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.TextRenderer;

import java.util.Set;

import app.engine.Animal;
import app.engine.Herd;
import app.engine.Sprite;
import app.engine.Tile;
import app.entity.Creature;

public class PuzzleWindow extends Sprite {

	/**
	 * Set in activate as itemIds.length / itemsPerRow (integer division) minus rowSpacing; 23 ids
	 * give 4 - 1 = 3.
	 */
	private float maxScroll;
	/**
	 * In GL units it is added to each tile's y; the touch grid scales it by 20 and truncates it.
	 */
	private float scrollPos = 0;
	private final int itemsPerRow = 5;
	private float rowSpacing = 1f;
	private int[] itemIds;
	/**
	 * Zero means no selection, and confirm acts only when it is non-zero. activate does not reset
	 * it, so a pick survives reopening the window.
	 */
	private int selectedId;
	/**
	 * Steps by pulseStep and flips direction once it reaches 1 or drops below -0.5. It is added to
	 * the selected tile's colour channels and advances only on frames when that tile is visible.
	 */
	private float pulseValue = 1f;
	private float pulseStep = 0.12f;
	/**
	 * Set on a button touch and cleared in clearCollision; while set, the button tint rises from
	 * 0.4 to 0.5.
	 */
	private boolean upHeld, downHeld;
	/**
	 * A fixed model matrix for the backdrop panel, built once in the constructor.
	 */
	protected float[] transform = new float[16];
	private String hint;
	
	public PuzzleWindow() {
		super(R.drawable.window, R.string.window_newpzl);
		hint = game.getString(R.string.choisecommand);
		visible = true;
		scaleX = 5f;
		scaleY = 5f;
		boxCollision = false;
		opacity = 0f;
		hasShadow = true;
        Matrix.setIdentityM(transform, 0);
        Matrix.translateM(transform, 0, -0.04f, -1.15f, -2.5f);
        Matrix.scaleM(transform, 0, 4.5f, 3.3f, 1f);
		setPosition(0, 0);
	}
	
	@Override
	public void draw() {
		super.draw();
		if (!active || !visible) return;
		
		TextRenderer.color[0] = 0;
		TextRenderer.color[1] = 0;
		TextRenderer.color[2] = 0;
		TextRenderer.color[3] = 1;
        renderer.textRenderer.drawText(posX, posY + 2.12f, 1.7f, hint);

		float x = -1.7f;
		float y = 1.1f;
		int col = 0;
		GLES20.glUniform4f(GameRenderer.fadeLocation, 0.9f, 0.9f, 0.9f, 1);

		if (itemIds != null) GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);	

        // The backdrop is the talkpanel texture drawn at 0.3 alpha under the fixed transform,
        // beneath the tiles.
        Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.projectionMatrix, 0, transform, 0);
    	GLES20.glUniformMatrix4fv(GameRenderer.mvpLocation, 1, false, GameRenderer.mvpMatrix, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GameRenderer.textureCache.get(R.drawable.talkpanel));
		GLES20.glUniform4f(GameRenderer.fadeLocation, 0.8f, 0.8f, 0.8f, 0.3f);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

		//Up button
		if (scrollPos > rowSpacing / 2) {
			GameRenderer.drawTintedSprite(GameRenderer.mvpLocation, posX + 1.8f, y, GameRenderer.buttonUpTexture, upHeld ? 0.5f : 0.4f, 0.2f, 0.2f, 0.2f, 0.8f);
		}
		//Down button
		if (scrollPos < maxScroll - rowSpacing / 2) {
			GameRenderer.drawTintedSprite(GameRenderer.mvpLocation, posX + 1.8f, y - rowSpacing, GameRenderer.buttonDownTexture, downHeld ? 0.5f : 0.4f, 0.2f, 0.2f, 0.2f, 0.8f);			
		}

		for (Integer itemId : itemIds) {	
			GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);
			Animal animal = Animal.byId(itemId);
			if (animal == null) continue;
			
			// Tiles shifted to 1.7 or above are off the top and are skipped, but they still count
			// toward their column.
			if (scrollPos + y < 1.7f) {			
				// Special ids are tinted blue first, and the selection pulse then adds on top of
				// that tint.
				if (Herd.specialIds.contains(itemId)) {
					GameRenderer.colorR = 0.2f;
					GameRenderer.colorG = 0.6f;
					GameRenderer.colorB = 1f;
				}
				if (itemId == selectedId) {
    				GameRenderer.colorG = 1f;
    				if (pulseValue >= 1 || pulseValue < -0.5f) pulseStep = -1 * pulseStep;
					pulseValue += pulseStep;
    				GameRenderer.colorR += pulseValue;
    				GameRenderer.colorG += pulseValue;
    				GameRenderer.colorB += pulseValue;
				}
	        	// colorA (1 when hidden, 0.2 otherwise) applies to the frame, to the animal image
	        	// drawn next through the fade uniform, and to the description text. It is reset to
	        	// 1 afterwards.
	        	GameRenderer.colorA = animal.hidden ? 1f : 0.2f;
				GameRenderer.drawScaledSprite(GameRenderer.mvpLocation, x, scrollPos + y, Animal.puzzleTexture, 0.7f);
				GameRenderer.colorR = 1f;
				GameRenderer.colorG = 1f;
				GameRenderer.colorB = 1f;
				GLES20.glUniform4f(GameRenderer.fadeLocation, GameRenderer.colorR, GameRenderer.colorG, GameRenderer.colorB, GameRenderer.colorA);
			
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, animal.imageId);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
				if (animal.hidden) {
					TextRenderer.color[3] = GameRenderer.colorA;
					renderer.textRenderer.drawWrappedText(x-0.5f, scrollPos + y - 0.41f, 0.8f, animal.description);
				}
				GameRenderer.colorA = 1f;
				TextRenderer.color[3] = 1f;

	        	// After the description text, the nolight program and the attributes are restored
	        	// for the next tile.
	        	GameRenderer.useProgram(GameRenderer.nolightProgram);
	        	GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);
			}
			
			// This sits outside the visibility test, so the name still shows while the selected
			// tile is scrolled out of view.
			if (selectedId == itemId) {
				String name = animal.name;
				if (name != null) {
					renderer.textRenderer.drawWrappedText(posX - (scaleX / 2) + 0.2f, posY - 0.8f, 1f, name);
					GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);
				}
			}
			
			col++; 
			// After the fifth column a new row starts; drawing ends once a row falls below -0.5.
			if (col == itemsPerRow) { 
				y -= rowSpacing; 
				if (scrollPos + y < -0.5f) return;
				col = 0; x = -1.7f; 
			}
			else {
				x += 0.7f; 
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
		
		// Respond to input
		float inputX = game.touchX;
		float inputY = game.touchY;
		float x;
		// The touch grid starts its first column at 28 (22 on narrow screens) with steps of 8
		// (11). Rows are 20 apart from 28, cells accept touches within 7 across and 5.3 down, and
		// rows past 61 are ignored.
		if (!GameRenderer.narrowScreen) x = 28; else x = 22;
		float y = 28 - (int) (scrollPos * 20);

		// up & down
		if (itemIds != null) {
			// The up button sits at (71, 28) and the down button at (71, 47). Each press moves one
			// row and is clamped to the scroll range.
			if (Math.abs(inputX - 71) < 5 && Math.abs(inputY - 28) < 3) {
				upHeld = true;
				if (scrollPos > 0) {
					scrollPos = scrollPos - rowSpacing;
					if (scrollPos < 0) scrollPos = 0f;
				}
			}
			else if (Math.abs(inputX - 71) < 5 && Math.abs(inputY - 47) < 3) { // Down button
				downHeld = true;
				if (scrollPos < maxScroll) {
					scrollPos = scrollPos + rowSpacing;					
				}
				// The clamp never goes below 0: with 4 ids maxScroll is -1, and pressing down
				// leaves scrollPos at 0.
				if (scrollPos > maxScroll) scrollPos = Math.max(maxScroll, 0f);
			}
			else {
				int col = 0;
				float itemX = x;
				for (int itemId : itemIds) {
					// A touch on a tile is consumed, but the selection changes only when the
					// animal is hidden.
					if (Math.abs(inputX - itemX) < 7 && Math.abs(inputY - y) < 5.3f) {
						Animal animal = Animal.byId(itemId);
						if (animal.hidden) selectedId = itemId;
						return true;
					}
					col++;
					if (col == itemsPerRow) { y += 20; if (y > 61) break; col = 0; itemX = x; }
					else {
						if (!GameRenderer.narrowScreen) itemX += 8; else itemX += 11; 
					}
				}
			}
		}
		
		// Confirm is the top-right button or the bottom centre. With nothing selected, it only
		// closes the window.
		if ((Math.abs(inputX - 75) < 5 && Math.abs(inputY - 12) < 7) ||
		    (inputX > 40 && inputX < 60 && inputY > 82)) {
			if (selectedId != 0) {
				game.needsSave = true;
				// The new tile is placed at the selector, the game switches to mode 0, and the
				// tile becomes the selected tile.
				Tile tile = ((Creature) game.hero).currentZone.createItem(selectedId);
				tile.posX = game.selector.posX;
				tile.posY = game.selector.posY;
    		    game.setMode(0);
    		    game.selectedTile = tile;
    		    deactivate();
				if (tile.needsSlot()) {
					// puzzlefunc tiles open the unit list; other tiles get the paramsWindow's active item
					// only if they track it, and the paramsWindow refreshes whenever valueChoices returns a set.
					if (tile.typeInfo.id == R.string.puzzlefunc) {
						game.showUnitList();
					}
					else {
						final Set<Integer> ids = tile.typeInfo.valueChoices(tile);
						if (ids != null && game.paramsWindow.selectedTop != 0) {
		        	        if (ids.contains(game.paramsWindow.selectedTop)) {
								tile.assignValue(game.paramsWindow.selectedTop);
		        	        }
						}
						if (ids != null) {
							game.paramsWindow.activate();
						}
					}
				}
			}
			// Closes the window on every confirm; the placement path has already closed it once.
			deactivate();
		}

		return true;
	}
	
	@Override
	public void activate() {
		Animal.updateAvailability();
		itemIds = Animal.orderedIds();
		maxScroll = itemIds.length / itemsPerRow - rowSpacing;
		super.activate();
		scrollPos = 0f;
	}
	
	@Override
	public void onStart() {
	}

	@Override
	public void clearCollision() {
		super.clearCollision();
		
		// Releases both button highlights whenever collision state is cleared.
		upHeld = false;
		downHeld = false;
	}
	
	public void scroll(float d) {
		if (itemIds == null) return;
		// Lists of 10 or fewer ids never scroll; otherwise scrollPos is kept within 0 and
		// maxScroll.
		if (itemIds.length <= 10) return;
		scrollPos += d;
		if (scrollPos < 0) scrollPos = 0f;
		else if (scrollPos > maxScroll) scrollPos = maxScroll;
	}
	
}
