/*
 * Provides a side panel that slides between a closed and an open x position and lists the player's
 * unlocked units as icons in a vertical column. Touching the left screen edge opens it, and
 * touching its handle closes it again and reopens the details window if an actor is selected.
 * Touching a unit row records that unit and a world pick position on the game for placement.
 * scroll moves the column within limits set from the unit count when the panel is activated.
 */
package app.level.objects;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

import java.util.HashSet;

import app.engine.GameEngine;
import app.engine.Sprite;
import app.entity.Animation;

public class UnitsPanel extends Sprite {
	/**
	 * Offset of the unit column, kept between 0 and maxScroll by scroll.
	 */
	float scrollOffset;
	float rowSpacing;
	public boolean isOpen;
	private float[] matrix;
	private float openX, closedX;
	private float maxScroll;
	private HashSet<Integer> unitIds;

	public UnitsPanel() {
		super(R.drawable.unitpanel, R.string.panel_units);
		
		// Both positions are offset from the game's panel anchor, with different offsets on narrow
		// screens.
		openX = game.panelAnchorX + (GameRenderer.narrowScreen ? 0.4f : 0.2f);
		closedX = game.panelAnchorX - (GameRenderer.narrowScreen ? 0.5f : 0.7f);
		matrix = new float[16];
		rowSpacing = 0.65f;
		
		visible = false;
		boxCollision = false;
		collidable = false;
		setTransform(closedX, 0, 0, 1.5f, 5f);
	}
	@Override
	public void draw(){
		if (visible && active){
			super.draw();
			GameRenderer.useProgram(GameRenderer.nolightProgram);
			
			// Rows start one spacing below game.viewMin and each following unit drops by another
			// rowSpacing (0.65), with all of them shifted by scrollOffset.
			float row = game.viewMin - rowSpacing;
			if(isOpen){
				for(Integer id : unitIds){
					if ((row+scrollOffset < game.viewMin) || (row+scrollOffset > game.viewMax)){
						GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);
						game.findUnit(id);
						Animation[] animation = GameRenderer.spriteCache.get(id);

						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, animation[0].drawableId);
						// Each icon gets its own model matrix: a translation to its row, a scale
						// of 0.6, and multiplication by the projection, followed by a draw of the
						// 6 vertices of the sprite quad.
						Matrix.setIdentityM(matrix, 0);
						Matrix.translateM(matrix, 0, game.panelAnchorX + (GameRenderer.narrowScreen ? 0.5f : 0.3f), row+scrollOffset, -2.5f);
						if (animation[0].frameCount > 1)
							GameRenderer.drawCloudLayer(animation[0].frameDuration, GameRenderer.texCoordAttrib);

						Matrix.scaleM(matrix, 0, 0.6f, 0.6f, 1);
						Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.projectionMatrix, 0, matrix, 0);
						GLES20.glUniformMatrix4fv(GameRenderer.mvpLocation, 1, false, GameRenderer.mvpMatrix, 0);
						GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
					}
					row -= rowSpacing;
				}
			}
		}
	}
	
	@Override
	public void deactivate(){
		super.deactivate();
		setTransform(closedX, 0, 0, 1.5f, 5f);
		isOpen = false;
	}
	
	@Override
	public boolean updateCollision(){
		// Touches are ignored outside the game screen or while the panel is inactive or hidden.
		if (game.screen != GameEngine.Screen.scGame || !active || !visible)
			return false;
		
		if (game.touchX < 16){
			if (isOpen){
				// tapping the handle closes the panel
				if(game.touchX > 11 && Math.abs(game.touchY - 50) < 5){
					close();
					if (game.selectedActor != null)
						game.detailsWindow.activate();
					return true;
				}
				
				// pick the unit whose row was touched
				float row = 13 - scrollOffset * 21;
				for (int id : unitIds){
					if (Math.abs(game.touchY - row) < 6){
						// The pick position is converted to world space, with y negated and both
						// axes offset by 0.4.
						game.pickX = game.screenToWorldX(game.touchX) - 0.4f;
						game.pickY = -game.screenToWorldY(game.touchY) - 0.4f;
						game.pickedUnitId = id;
						renderer.prepareBackground();
						return true;
					}
					row += 13;
				}
				// While the panel is open, any touch in the left strip is consumed, even if it
				// misses every row.
				return true;
			} else if (game.touchX < 3 && Math.abs(game.touchY - 50) < 5){
				open();
				return true;
			}
		}

		return false;
	}
	
	@Override
	public void activate(){
		unitIds = game.getUnlockedIds();
		// Seven units fit without scrolling, so 10 unlocked units give a maxScroll of 3.
		maxScroll = unitIds.size() > 7 ? unitIds.size() - 7 : 0;
		super.activate();
		setTransform(closedX, 0, 0, 1.5f, 5f);
		isOpen = false;
	}
	
	public void close(){
		setTransform(closedX, 0, 0, 1.5f, 5f);
		isOpen = false;
	}
	
	public void open(){
		setTransform(openX, 0, 0, 1.5f, 5f);
		isOpen = true;
	}
	
	public void scroll(float shift){
		scrollOffset += shift;
		// An offset that goes out of range snaps to the nearer limit, 0 or maxScroll.
		if (scrollOffset < 0 || scrollOffset > maxScroll)
			scrollOffset = scrollOffset < 0 ? 0 : maxScroll;
	}

}
