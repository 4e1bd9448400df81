/*
 * Lets the player pick a value and a slot for game.selectedTile through two horizontal rows that
 * scroll independently. activate reads the tile's choices, scrolls each row to the tile's current
 * entry (or gives the tile the first entry if it has none), and closes the window when neither row
 * has choices. scroll moves whichever row sits under the touch and writes the entry nearest the
 * centre back to the tile. draw places each entry at its index plus the row's scroll offset and
 * pulses the selected one.
 */
package app.level.objects;

import android.opengl.GLES20;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.TextRenderer;

import app.engine.Sprite;
import app.engine.Tile;

import java.util.Set;

public class PuzzleParamsWindow extends Sprite {
	String topLabel;
	String bottomLabel;
	private String title;
	/**
	 * Scroll offsets are zero or negative, down to -(count-1); the entry at index i is drawn at x
	 * = scroll + i.
	 */
	private float topScroll = 0;
	private float bottomScroll = 0;
	private Set<Integer> topItems;
	private int[] bottomItems;
	int selectedTop;
	private int selectedBottom;
	/**
	 * Pulse factor for the selected entry, moved by pulseStep once per draw.
	 */
	private float pulseScale = 1;
	private float pulseStep = 0.04f;
	
	public PuzzleParamsWindow(){
		super(R.drawable.window, R.string.window_parampzl);
		visible = true;
		scaleX = 5;
		scaleY = 5;
		boxCollision = false;
		opacity = 0;
		hasShadow = true;
		setPosition(0, 0);
	}
	
	/**
	 * The step flips sign on reaching 1.2 or dropping below 0.6, so starting at 1 the scale climbs
	 * by 0.04 to about 1.2, falls to about 0.6, and then rises again.
	 */
	private void pulse(){
		if (pulseScale >= 1.2f || pulseScale < 0.6f)
			pulseStep = -pulseStep;
		pulseScale += pulseStep;
	}
	
	/**
	 * Sets the shader tint before an item sprite is drawn: red, green or blue for the three
	 * lock-door and key items, and white for everything else, so one item's tint does not carry
	 * over to the next.
	 */
	private void setItemColor(int resourceId){
		switch (resourceId) {
		case R.string.lockdooritem1:
			GLES20.glUniform4f(GameRenderer.fadeLocation, 1, 0, 0, 1);
			return;
		case R.string.lockdooritem2:
			GLES20.glUniform4f(GameRenderer.fadeLocation, 0, 1, 0, 1);
			return;
		case R.string.lockdooritem3:
			GLES20.glUniform4f(GameRenderer.fadeLocation, 0, 0, 1, 1);
			return;
		case R.string.keyitem1:
			GLES20.glUniform4f(GameRenderer.fadeLocation, 1, 0, 0, 1);
			return;
		case R.string.keyitem2:
			GLES20.glUniform4f(GameRenderer.fadeLocation, 0, 1, 0, 1);
			return;
		case R.string.keyitem3:
			GLES20.glUniform4f(GameRenderer.fadeLocation, 0, 0, 1, 1);
			return;
		default:
			GLES20.glUniform4f(GameRenderer.fadeLocation, 1, 1, 1, 1);
		}
		
	}
	
	@Override
	public void draw() {
		super.draw();
		if (active && visible){
			TextRenderer.color[0] = 0;
			TextRenderer.color[1] = 0;
			TextRenderer.color[2] = 0;
			TextRenderer.color[3] = 1;
			
			renderer.textRenderer.drawText(posX, posY+2.12f, 2, title);
			try {
				pulse();
				// Reset the tint to white so the row background sprite is not colored by the last
				// item of the previous frame.
				GLES20.glUniform4f(GameRenderer.fadeLocation, 1, 1, 1, 1);
				int spriteId = GameRenderer.getTexture(R.drawable.parappuzzlethis);
				if (topItems != null){
					renderer.textRenderer.drawText(posX, posY+1.71f, 1, topLabel);
					
					GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);
					GameRenderer.drawSprite(GameRenderer.mvpLocation, 0, 1, spriteId);
					
					float i = 0;
					// Entries are placed in the set's iteration order, and activate and scroll
					// index the same set through toArray, so all three depend on that order
					// staying the same.
					for (Integer p : topItems){
						// only items inside the visible strip are drawn
						if ((i + topScroll < -2.5f) || (i + topScroll >= 2.5f)){
							i+=1;
							continue;
						}
						Integer drawableId = game.drawableMap.get(p);
						if (drawableId != null){
							int itemSpriteId = GameRenderer.getTexture(drawableId);
							setItemColor(p);
							float xShift = 0;
							float yShift = 0;
							// Direction arrow sprites are shifted so they line up with the other
							// item sprites.
							if (p == R.string.left || p == R.string.right){
								yShift = -0.3f;
							} else if (p == R.string.up || p == R.string.down){
								xShift = -0.2f;
								yShift = -0.1f;
							}
							GameRenderer.drawScaledSprite(GameRenderer.mvpLocation, topScroll + i+xShift, 1.1f+yShift, itemSpriteId, selectedTop==p ? pulseScale : 1);
							// Ids below 10000 are printed as numbers; any larger id is looked up
							// as a string resource.
							renderer.textRenderer.drawText(topScroll+i, 0.5f, 1, p < 10000 ? String.valueOf(p) : game.getString(p));
						} else {
							// Entries without a sprite are drawn as larger text, and R.string.f0
							// is shown as the "max" string.
							if (p == R.string.f0){
								renderer.textRenderer.drawText(topScroll+i, 1.2f, selectedTop==p ? 1.5f*pulseScale : 1.5f, game.getString(R.string.max));
							} else {
								renderer.textRenderer.drawText(topScroll+i, 1.2f, selectedTop==p ? 1.5f*pulseScale : 1.5f, p < 10000 ? String.valueOf(p) : game.getString(p));
							}
						}
						// The sprite position and texture attributes are bound again after each
						// entry, before the next sprite is drawn.
						GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);
						i+=1;
					}
				}
				
				if (bottomItems != null){
					// A function tile's row holds zone indices; the label names the zone it calls.
					renderer.textRenderer.drawText(posX, posY-0.1f, 1, game.selectedTile.kind != null ? game.selectedTile.kind.name : bottomLabel);
					
					GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);
					GameRenderer.drawSprite(GameRenderer.mvpLocation, 0, -0.79999995f, spriteId);
					
					float i = 0;
					for (int p : bottomItems){
						if ((i + bottomScroll < -2.5f) || (i + bottomScroll >= 2.5f)){
							i+=1;
							continue;
						}
						Integer drawableId = game.drawableMap.get(p);
						if (drawableId != null){
							int itemSpriteId = GameRenderer.getTexture(drawableId);
							GameRenderer.drawScaledSprite(GameRenderer.mvpLocation, bottomScroll + i, -1, itemSpriteId, selectedBottom==p ? pulseScale : 1);
						} else {
							if (p == R.string.f0){
								renderer.textRenderer.drawText(bottomScroll+i, -0.79999995f, selectedBottom==p ? 1.5f*pulseScale : 1.5f, game.getString(R.string.max));
							} else {
								renderer.textRenderer.drawText(bottomScroll+i, -0.7f, selectedBottom==p ? 1.5f*pulseScale : 1.5f, p < 10000 ? String.valueOf(p) : game.getString(p));
							}
						}
						GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);
						i+=1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void onStart() {}

	@Override
	public boolean updateCollision(){
		if (super.updateCollision()){
			// A touch near (75, 7), or one in the bottom-centre band, closes the window. Any touch
			// that hits the window still returns true, so it counts as handled.
			if ((Math.abs(game.touchX - 75) < 6 && Math.abs(game.touchY - 7) < 5) ||
				(game.touchX > 40 && game.touchX < 60 && game.touchY > 82)){
				deactivate();
			}
			return true;
		}
		return false;
	}

	@Override
	public void activate() {
		super.activate();
		// Reset both rows to their first entry before looking up the tile's current choices.
		bottomScroll = 0;
		topScroll = 0;
		
		Tile selectedTile = game.selectedTile;
		if (selectedTile != null){
			title = selectedTile.typeInfo.description;
			
			topItems = selectedTile.typeInfo.valueChoices(selectedTile);
			// Choices that the level marks as hidden are dropped before they are shown.
			topItems = game.level.filterHidden(topItems);
			
			// A label id of 0 leaves the label from the previous activation in place.
			if (game.selectedTile.typeInfo.targetLabel != 0)
				topLabel = game.getString(game.selectedTile.typeInfo.targetLabel);
			if (game.selectedTile.typeInfo.valueLabel != 0)
				bottomLabel = game.getString(game.selectedTile.typeInfo.valueLabel);
			if (topItems != null && topItems.size() > 0){
				if (selectedTile.value > 0){
					// scroll to the tile's current value
					int i = 0;
					for (Integer p : topItems){
						if (game.selectedTile.value == p){
							topScroll = -i;
							break;
						}
						i++;
					}
				} else {
					// A tile with no positive value is given the first choice, so the top row
					// always starts on an actual entry.
					selectedTile.assignValue((Integer) topItems.toArray()[0]);
				}
			}
			// The rows start from this tile's own choices, not the previous tile's.
			selectedTop = selectedTile.value;
			
			bottomItems = selectedTile.typeInfo.slotChoices(selectedTile);
			if (bottomItems != null && bottomItems.length > 0){
				// As with the top row, a slot of 0 or less takes the first choice; otherwise the
				// row scrolls to the matching position.
				if (selectedTile.slot > 0){
					for (int i=0; i<bottomItems.length; i++){
						if (selectedTile.slot == bottomItems[i]){
							bottomScroll = -i;
							break;
						}
					}
				} else {
					selectedTile.setSlot(bottomItems[0]);
				}
			}
			selectedBottom = selectedTile.slot;
		}
		
		// With neither row available there is nothing to edit, so the window closes right away.
		if (topItems == null && bottomItems == null)
			deactivate();
	}
	
	public void scroll(float shift){
		// upper half of the screen scrolls the top row, lower half the bottom row
		if (game.touchY < 50){
			if (topItems != null && topItems.size() > 1){
				// Dragging by shift moves the row the other way by the same amount, and the offset
				// is then clamped so the first and last entries cannot be scrolled past the
				// centre.
				topScroll += -shift;
				if (topScroll < -topItems.size()+1)
					topScroll = -topItems.size()+1;
				else if (topScroll > 0)
					topScroll = 0;
				
				// Rounds to the nearest entry. topScroll -2.3 gives |-2.8|, so index 2, while -2.6
				// gives 3.1, so index 3; the clamp keeps the index between 0 and count-1.
				int index = (int) Math.abs(topScroll-0.5f);
				int selectedId = (Integer) topItems.toArray()[index];
				// The tile is written only when the centred entry changes, not on every scroll
				// step.
				if (selectedTop != selectedId){
					game.selectedTile.assignValue(selectedId);
					selectedTop = selectedId;
				}
			}
		} else {
			// A row with only one entry does not scroll at all.
			if (bottomItems != null && bottomItems.length > 1){
				bottomScroll += -shift;
				if (bottomScroll < -bottomItems.length+1)
					bottomScroll = -bottomItems.length+1;
				else if (bottomScroll > 0)
					bottomScroll = 0;
				
				int index = (int) Math.abs(bottomScroll-0.5f);
				int selectedId = bottomItems[index];
				if (selectedBottom != selectedId){
					game.selectedTile.setSlot(selectedId);
					selectedBottom = selectedId;
				}
			}
		}
	}
}
